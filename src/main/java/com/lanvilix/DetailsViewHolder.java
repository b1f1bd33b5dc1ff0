/*
 * Caches the three text views of one details row, each looked up once when the row is inflated.
 */
package com.lanvilix;

import android.view.View;
import android.widget.TextView;

class DetailsViewHolder{
	 
	 TextView remarksView;
	 TextView reasonView;
	 TextView dateView;
	 
	 public DetailsViewHolder(View base){
		 remarksView = (TextView)base.findViewById(R.id.remarksfh);
		 reasonView = (TextView)base.findViewById(R.id.reasonfh);
		 dateView = (TextView)base.findViewById(R.id.datefh);
	 }
}
