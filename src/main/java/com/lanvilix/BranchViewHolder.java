/*
 * Holds the branch-name and IFSC-code text views of one row, looked up once by id from the row's
 * view.
 */
package com.lanvilix;

import android.view.View;
import android.widget.TextView;

class BranchViewHolder {

	public BranchViewHolder(View itemView) {
		
		branchNameView = (TextView) itemView
				.findViewById(R.id.branchname);
		ifscCodeView = (TextView) itemView
				.findViewById(R.id.ifsccode);

	}

	TextView branchNameView;
	TextView ifscCodeView;
}
