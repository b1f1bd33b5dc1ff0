/*
 * Checks a cash-withdrawal form when it is clicked, then either starts a background request or
 * goes straight to a confirmation panel. onClick checks, in order, the network, the account
 * spinner, the amount, the mobile number, the withdraw-at spinner and, where needed, an agent
 * code. The first check that fails shows its message through the shared dialog builder and moves
 * focus to that field. When every check passes, the inputs are copied into fields of the
 * cashwithdraw screen, which holds the state the later steps read. Withdraw-at code 1 then runs
 * WithdrawThread with a ResultHandler8. Any other code fills the confirmation TextViews and swaps
 * formLayout for confirmLayout.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

class SubmitListener2 implements View.OnClickListener
{
	
	/**
	 * Screen whose public fields receive the validated values. Its withdrawAtCode maps a spinner
	 * position to the code that picks the branch.
	 */
	final  cashwithdraw screen;
    final AlertDialog.Builder builder;
    final Spinner cmbAcNo;
    final EditText amountEdit;
    final EditText mobileEdit;
    final Spinner cmbWithdrawAt;
    final EditText agentCodeEdit;
    final FrameLayout formLayout;
    final FrameLayout confirmLayout;
    final TextView accountNoView;
    final TextView amountView;
    final TextView mobileView;
    final TextView withdrawAtView;
    final TextView agentCodeView;
    final EditText trnPinEdit;
    
    
	/**
	 * Only stores the view references. Nothing is checked until a click arrives.
	 */
	SubmitListener2(cashwithdraw screen,AlertDialog.Builder builder, Spinner cmbAcNo, EditText amountEdit, EditText mobileEdit,
                   Spinner cmbWithdrawAt, EditText agentCodeEdit,FrameLayout formLayout,FrameLayout confirmLayout,
                   TextView accountNoView,TextView amountView,TextView mobileView,TextView withdrawAtView,TextView agentCodeView,EditText trnPinEdit) 
	{      
		this.screen = screen;
        this.builder = builder;
        this.cmbAcNo = cmbAcNo;
        this.amountEdit =  amountEdit;
        this.mobileEdit = mobileEdit;
        this.cmbWithdrawAt = cmbWithdrawAt;
        this.agentCodeEdit = agentCodeEdit;
        this.formLayout = formLayout;
        this.confirmLayout = confirmLayout;
        this.accountNoView = accountNoView;
        this.amountView = amountView;
        this.mobileView = mobileView;
        this.withdrawAtView = withdrawAtView;
        this.agentCodeView = agentCodeView;
        this.trnPinEdit = trnPinEdit;
    }

     @Override
	 public void onClick(View v) 
	 {
		  // The network check comes first, so an offline user never sees a field message.
		  if(!SessionActivity.isNetworkAvailable(screen))
		  {	
			builder.setMessage(R.string.connotavailable);
		    builder.show();
		  }else
		  {
			// A selection whose text matches the R.string.select placeholder, ignoring case,
			// counts as no account chosen.
			if(cmbAcNo.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select)))
			{	
				builder.setMessage(R.string.plsselectacno);
				builder.show();
				cmbAcNo.requestFocus(0);
				// Clearing accountNo keeps a value from an earlier successful click from surviving
				// a failed one.
				screen.accountNo = "";				
			}else
			  {
				// Only an empty field is rejected. Text such as "0" passes this check.
				if (amountEdit.getText().toString().length() == 0)
				{					
					builder.setMessage(R.string.plsenteramout);
					builder.show();
					amountEdit.requestFocus();
					screen.amount = "";					  
				}else
				  {
					if (mobileEdit.getText().toString().length() == 0)
				    {					
					  builder.setMessage(R.string.plsentermobileno);
					  builder.show();
					  mobileEdit.requestFocus();
					  screen.mobileNo = "";				  					  
				    }else
				    {
				      // The withdraw-at spinner is compared with its own placeholder,
				      // R.string.select1, not with R.string.select.
				      if(cmbWithdrawAt.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(R.string.select1)))
				      {	
				        builder.setMessage(R.string.plzselwidat);
					    builder.show();
					    cmbWithdrawAt.requestFocus(0);
					    screen.withdrawAt = "";					    
				      }else
				      {
				    	// An agent code is required only when the mapped code is above 1. For
				    	// example, code 2 with an empty field shows plzenteragentcode, while code
				    	// 1 with an empty field passes.
				    	if((screen.withdrawAtCode(cmbWithdrawAt.getSelectedItemPosition()) > 1) && (agentCodeEdit.getText().toString().length() == 0))
					    {	
					      builder.setMessage(R.string.plzenteragentcode);
						  builder.show();
						  agentCodeEdit.requestFocus();
						  screen.agentCode = "";						  
					    }else
					    {
					      screen.accountNo = cmbAcNo.getSelectedItem().toString();
						  screen.amount = amountEdit.getText().toString();
						  screen.mobileNo = mobileEdit.getText().toString();
						  // For codes of 1 or below, the agent code sent is the literal "0".
						  screen.agentCode = (screen.withdrawAtCode(cmbWithdrawAt.getSelectedItemPosition()) > 1) ? agentCodeEdit.getText().toString() : "0";
						  // The currency comes from accountCurrencyCodes at the account spinner's
						  // position, so that list must be in the same order as the spinner items.
						  screen.currencyCode = SessionActivity.accountCurrencyCodes.get(cmbAcNo.getSelectedItemPosition());
						   
				    	     // Only code 1 sends a request here. Every other code goes to the
				    	     // confirmation panel, where the transaction PIN is entered.
				    	     if(screen.withdrawAtCode(cmbWithdrawAt.getSelectedItemPosition()) == 1)
							 {
							    screen.progressDialog48.show();
							    
				           	    final Handler handler = new ResultHandler8(this);
							   
							    final Thread thread = new WithdrawThread(this, handler);
							         
							    thread.start();
						 	 }else
						 	 {
							   // withdrawAt is not assigned in this method, so this view shows
							   // whatever value the screen already holds.
							   accountNoView.setText(screen.accountNo);
							   amountView.setText(screen.amount);
							   mobileView.setText(screen.mobileNo);
							   withdrawAtView.setText(screen.withdrawAt);
							   agentCodeView.setText(screen.agentCode);	 
							   
							   formLayout.setVisibility(View.GONE);
					           confirmLayout.setVisibility(View.VISIBLE);
					           trnPinEdit.requestFocus(0);
						 	 }
					    }													   
				      }	  																			      																 																					   	
				   }									
				}									 
			}
	     } 	   
    }

}
