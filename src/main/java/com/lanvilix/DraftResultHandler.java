/*
 * Resets the demand draft form after a submission and shows the outcome; it runs when
 * DraftRequestThread sends its message. It dismisses the wait dialog, puts resultMessage in the
 * message view and returns the spinners to their placeholders. It then restores the own-address
 * mode with the profile values stored on the screen, whatever the result was.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class DraftResultHandler extends Handler {
    final DraftSubmitListener listener;

    DraftResultHandler(DraftSubmitListener listener) {
        this.listener = listener;
    }
    
	@Override
    public void handleMessage(Message msg)
    {
		listener.screen.progressDialog57.dismiss();

       	// addressLayout stays hidden until a state or city selection listener makes it visible
       	// again.
       	listener.addressLayout.setVisibility(View.GONE);
       	listener.screen.messageView.setText(listener.screen.resultMessage);
       	listener.debitAccountSpinner.setSelection(0);
       	listener.stateSpinner.setSelection(0);
       	listener.screen.branchSpinner.setSelection(0);
       	
       	// If the own-address button was not checked before, checking it here also fires its
       	// listener in demanddraftorder, which sets addressType back to "1".
       	listener.ownAddressButton.setChecked(true);
       	listener.otherAddressButton.setChecked(false);
       	listener.branchAddressButton.setChecked(false);		
		listener.applicantField.setText(listener.screen.customerName);		
		listener.applicantField.setEnabled(false);		
		listener.address1Field.setText(listener.screen.houseNo);
		listener.address2Field.setText(listener.screen.streetName);
		listener.address3Field.setText(listener.screen.areaName);
		listener.townField.setText(listener.screen.cityName);
		listener.pinField.setText(listener.screen.userPinCode);		
		
		listener.address1Field.setEnabled(false);
		listener.address3Field.setEnabled(false);
		listener.address2Field.setEnabled(false);
		listener.townField.setEnabled(false);
		listener.pinField.setEnabled(false);	
		
		listener.screen.branchTable.setVisibility(View.GONE);
		listener.screen.addressTable.setVisibility(View.VISIBLE);					
    }
   }
