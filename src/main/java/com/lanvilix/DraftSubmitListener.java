/*
 * Validates the demand draft form when the submit button is clicked and, if every check passes,
 * copies the inputs into the screen's fields and starts DraftRequestThread. The checks run in a
 * fixed order and stop at the first failure. A failure shows the shared alert, focuses the control
 * at fault and clears the matching screen field. The address checks depend on the send-to mode:
 * typed lines for the other-address mode, a chosen branch for the branch mode, and none for the
 * own-address mode. The listener keeps the form views so that DraftResultHandler can reset them
 * after the reply.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

class DraftSubmitListener implements View.OnClickListener {

	/**
	 * The activity whose fields carry the request data to buildDemandDraftRequest and carry the
	 * reply back to the handler.
	 */
	final demanddraftorder screen;
	final AlertDialog.Builder alertBuilder;
	final Spinner debitAccountSpinner;
	final EditText beneficiaryField;
	final EditText amountField;
	final Spinner stateSpinner;
	final RadioButton otherAddressButton;
	final EditText address1Field;
	final EditText townField;
	final EditText pinField;
	final RadioButton branchAddressButton;
	final EditText applicantField;
	final EditText address2Field;
	final EditText address3Field;
	final FrameLayout addressLayout;
	final RadioButton ownAddressButton;

    DraftSubmitListener(demanddraftorder screen, AlertDialog.Builder alertBuilder, 
    		Spinner debitAccountSpinner, EditText beneficiaryField, 
    		EditText amountField, Spinner stateSpinner,
    		RadioButton otherAddressButton, EditText address1Field,
    		EditText townField, EditText pinField,
    		RadioButton branchAddressButton, EditText applicantField,
    		EditText address2Field, EditText address3Field,
    		FrameLayout addressLayout, RadioButton ownAddressButton) {
        this.screen = screen;
        this.alertBuilder = alertBuilder;
        this.debitAccountSpinner = debitAccountSpinner;
        this.beneficiaryField = beneficiaryField;
        this.amountField = amountField;
        this.stateSpinner = stateSpinner;
        this.otherAddressButton = otherAddressButton;
        this.address1Field = address1Field;
        this.townField = townField;
        this.pinField = pinField;
        this.branchAddressButton = branchAddressButton;
        this.applicantField = applicantField;
        this.address2Field = address2Field;
        this.address3Field = address3Field;
        this.addressLayout = addressLayout;
        this.ownAddressButton = ownAddressButton;
    }
    
    public void onClick(View v)
    {
    	// Check network availability
    	if (!SessionActivity.isNetworkAvailable(screen))
        {
            // With no network the check returns before any screen field is cleared or any view is
            // focused.
            alertBuilder.setMessage(R.string.connotavailable);
            alertBuilder.show();
            return;
        }  
    	
    	// Is Account field populated?	
    	if (debitAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select)) )
    	{
    		// A spinner still on its placeholder is detected by comparing its shown text with the
    		// select string resource, ignoring case, rather than by its position.
    		alertBuilder.setMessage(R.string.plsselectacno);
    		alertBuilder.show(); 
    		debitAccountSpinner.requestFocus(0);
    		screen.debitAccountNo = "";
    		return;
    	}
    	// Only emptiness is checked for the beneficiary name and the amount. Both are sent as
    	// typed, with XML special characters escaped later in buildDemandDraftRequest.
    	if (beneficiaryField.getText().toString().length() == 0)
    	{
    		alertBuilder.setMessage(R.string.plzenterfavouring);
    		alertBuilder.show(); 
    		beneficiaryField.requestFocus();
    		screen.beneficiaryName = "";
    		return;
    	}
    	if (amountField.getText().toString().length() == 0)
    	{
    		alertBuilder.setMessage(R.string.plsenteramout);
    		alertBuilder.show(); 
    		amountField.requestFocus();
    		screen.amount = "";
    		return;
    	}
    	
    	if (stateSpinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select)) )
    	{
    		alertBuilder.setMessage(R.string.plzselfavourstate);
    		alertBuilder.show(); 
    		stateSpinner.requestFocus(0);
    		screen.stateCode = "";
    		return;
    	}
    	if (screen.citySpinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select)) )
    	{
    		alertBuilder.setMessage(R.string.plzselfavourcity);
    		alertBuilder.show(); 
    		screen.citySpinner.requestFocus(0);
    		screen.cityCode = "";
    		return;
    	}
    	if (otherAddressButton.isChecked())    		
    	{
    		if (address1Field.getText().toString().length() == 0)
        	{
        		alertBuilder.setMessage(R.string.plzenteradd);
        		alertBuilder.show(); 
        		address1Field.requestFocus();
        		// A missing first line clears all three stored address lines, not just the first.
        		screen.address1 = "";
        		screen.address2 = "";
        		screen.address3 = "";
        		return;
        	}
    		if (townField.getText().toString().length() == 0)
        	{
        		alertBuilder.setMessage(R.string.plzentertown);
        		alertBuilder.show(); 
        		townField.requestFocus();
        		screen.town = "";
        		return;
        	}
    		if (pinField.getText().toString().length() == 0)
        	{
        		alertBuilder.setMessage(R.string.plzenterpin);
        		alertBuilder.show(); 
        		pinField.requestFocus();
        		screen.addressPinCode = "";
        		return;
        	}
    	}
		// In branch mode only the branch choice is checked, because the branch spinner listener
		// fills the address fields from the branch lists and locks them.
		if (branchAddressButton.isChecked())    		
    	{
    		if (screen.branchSpinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select)) )
        	{
        		alertBuilder.setMessage(R.string.plzselbranch);
        		alertBuilder.show(); 
        		screen.branchSpinner.requestFocus(0);
        		screen.branchCode = "";
        		return;
        	}
    	}
    	
    	// We can go ahead with the request
    	screen.currencyCode = screen.accountCurrencyCodes.get(debitAccountSpinner.getSelectedItemPosition());
    	// The currency above comes from accountCurrencyCodes at the account's position. The account number
    	// is the spinner's shown text.
    	screen.debitAccountNo = debitAccountSpinner.getSelectedItem().toString();    	
    	screen.beneficiaryName = beneficiaryField.getText().toString();
    	screen.amount = amountField.getText().toString();
    	// Codes are taken by position from lists kept parallel to the spinner name lists. For
    	// example, the state at spinner position 2 maps to stateCodeList entry 2.
    	screen.stateCode = screen.stateCodeList.get(stateSpinner.getSelectedItemPosition());
    	screen.cityCode = screen.cityCodeList.get(screen.citySpinner.getSelectedItemPosition());
    	if(branchAddressButton.isChecked()) 
    	{
	    	screen.branchCode = screen.branchCodeList.get(screen.branchSpinner.getSelectedItemPosition());
	    }
	    else
	    {
	    	// Outside branch mode the branch code comes from customerBranchCode.
	    	screen.branchCode = screen.customerBranchCode;
	    }	    
	 	// The applicant and address fields are read in every mode. Own address sends the prefilled
	 	// profile values, branch mode sends the chosen branch's address, and other mode sends what
	 	// was typed.
	 	screen.applicantName = applicantField.getText().toString();
	 	screen.address1 = address1Field.getText().toString();
	 	screen.address2 = address2Field.getText().toString();
	 	screen.address3 = address3Field.getText().toString();
	 	screen.town = townField.getText().toString();
	 	screen.addressPinCode = pinField.getText().toString();
	 	// Every slash is removed from workingDate, so a value of "1/2/3" becomes "123".
	 	screen.transactionDate = screen.workingDate.replace("/","");
    	
    	// The dialog is not cancelable, so it stays up until DraftResultHandler dismisses it when
    	// the thread reports back.
    	screen.progressDialog57.show();

        // The handler is created here on the UI thread, so its handleMessage runs there even
        // though a background thread sends to it. It must exist before the thread starts, since
        // the thread is given a reference to it.
        final DraftResultHandler resultHandler = new DraftResultHandler(this);
        
        new DraftRequestThread(this, resultHandler).start();
  	}
 }
