/*
 * Holds references to the seven TextViews of one request row, each found by id in the view given
 * to the constructor and stored in a field named for the value it shows.
 */
package com.lanvilix;

import android.view.View;
import android.widget.TextView;

class UserRequestRowHolder {
	
	TextView requestNoText;
	TextView requestDateText;
	TextView accountNoText;
	TextView referenceNoText;
	TextView currencyText;
	TextView amountText;
	TextView statusText;

	
	/**************************************************************** 
	* Constructor for the UserRequestRowHolder class               *
	* Parameters: View 														 *
	*****************************************************************/

	
	public UserRequestRowHolder(View vu) {

		// Each lookup runs once, here, and is cast to TextView; an id the passed view does not
		// contain leaves its field null.
		requestNoText = (TextView) vu.findViewById(R.id.txtRequestno);
		requestDateText = (TextView) vu.findViewById(R.id.txtRequestDate);
		accountNoText = (TextView) vu.findViewById(R.id.txtAccNo);
		referenceNoText = (TextView) vu.findViewById(R.id.txtRefeNo);
		currencyText = (TextView) vu.findViewById(R.id.txtCurrency);
		amountText = (TextView) vu.findViewById(R.id.txtAmount);
		statusText = (TextView) vu.findViewById(R.id.txtStatus);

	}
}
