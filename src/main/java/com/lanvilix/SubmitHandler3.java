/*
 * Receives the outcome of a SubmitThread2 run, on the thread whose looper this handler is bound
 * to, and updates the screen of the listener's activity. The worker leaves its whole result in the
 * activity's fields, so this handler tells failure from success by errorMessage alone. A non-empty
 * message reopens the form and shows the message in a dialog. An empty one switches to the confirm
 * view and fills it from the activity, rebuilds the shared bank lists from responseXml, and shows
 * or hides the OTP table.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class SubmitHandler3 extends Handler{
    final SubmitClickListener13 listener;

    SubmitHandler3(SubmitClickListener13 listener) {
        this.listener = listener;
    }

    @Override
      public void handleMessage(Message msg) 
      {
    
      // The progress dialog is dismissed before either branch, so it closes whatever the outcome.
      listener.activity.progressDialog.dismiss();
      
      if(listener.activity.errorMessage.length() > 0)
      {
      // On failure the form comes back and the confirm view is hidden, so the user can correct the
      // entries and submit again.
      listener.formLayout.setVisibility(View.VISIBLE);
        listener.confirmLayout.setVisibility(View.GONE);
        
        listener.alertBuilder.setMessage(listener.activity.errorMessage);
        listener.alertBuilder.show();          
      }
      else
      {
     listener.activity.messageView.setText("");
     listener.activity.toggleTableVisibility (listener.activity.messageView, listener.activity.messageTable);
     listener.formLayout.setVisibility(View.GONE);
     listener.confirmLayout.setVisibility(View.VISIBLE);
          listener.cnfAccountView.setText(listener.activity.debitAccountNo);
          listener.cnfPhoneView.setText(listener.activity.mobileNo);
          listener.cnfAmountView.setText(listener.activity.amount);
          // The PIN field is emptied and focused so that each confirmation starts with a fresh
          // PIN.
          listener.activity.trnPinField.setText("");
          listener.activity.trnPinField.requestFocus(0);

  		  // Row 0 of both lists is a placeholder (code "0" and the select1 text). Codes and names
  		  // are added at the same index, so row i of one list always matches row i of the other.
  		  SessionActivity.kitsBankCodes.clear();SessionActivity.kitsBankCodes.add(0, "0");
  		  SessionActivity.kitsBankNames.clear();SessionActivity.kitsBankNames.add(0, listener.activity.getResources().getString(R.string.select1));

          int bankCount = 0;
          // An absent or non-numeric BNKCOUNT leaves bankCount at 0, so only the placeholder row
          // remains. With BNKCOUNT 2, BCODE1/BNAME1 and BCODE2/BNAME2 become rows 1 and 2.
          try{bankCount = Integer.parseInt(SessionActivity.getTagValue(listener.activity.responseXml,"BNKCOUNT"));}catch(Exception e){};

          for(int i=1;i<=bankCount;i++)
          {
        	  SessionActivity.kitsBankCodes.add(i, SessionActivity.getTagValue(listener.activity.responseXml,"BCODE"+i));
        	  SessionActivity.kitsBankNames.add(i, SessionActivity.getTagValue(listener.activity.responseXml,"BNAME"+i));
          }

          listener.activity.bankAdapter.notifyDataSetChanged();
          listener.activity.bankSpinner.setAdapter(listener.activity.bankAdapter);      	  
      	  
          // A flag counts only when it is "1". With both set, the toast reads "** OTP Sent To : -
          // SMS  - Email", and otpRequired records whether the OTP table is shown.
          if(listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1"))
          {
        	  String otpMessage = "** OTP Sent To : ";
        	  
              if(listener.activity.smsSent.equalsIgnoreCase("1"))
        	      otpMessage = otpMessage + "- SMS ";
        	  
              if(listener.activity.emailSent.equalsIgnoreCase("1"))
        	      otpMessage = otpMessage + " - Email";
              		
        	  Toast.makeText(listener.activity, otpMessage, Toast.LENGTH_SHORT).show();  
        	  listener.otpTable.setVisibility(View.VISIBLE);
        	  listener.activity.otpRequired = true;
          }
          else
          {
        	  listener.otpTable.setVisibility(View.GONE);
        	  listener.activity.otpRequired = false;
          }

      }

      }   
    
}
