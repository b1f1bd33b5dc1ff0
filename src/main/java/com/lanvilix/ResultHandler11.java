package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Built in SubmitClickListener6.onClick on the UI thread, so handleMessage runs there and may
 * update the views. The message content is ignored; all results come from the activity fields.
 */
class ResultHandler11 extends Handler
{
	private final SubmitClickListener6 listener;

    ResultHandler11(final SubmitClickListener6 listener)
    {
        this.listener = listener;
	}

		/** Gets called on every message that is received */
	@Override
	public void handleMessage(final Message message)
	{
        // Dismissed before anything else, so the progress dialog closes on every outcome.
        listener.activity.progressDialog.dismiss();

		// if there was an error...
		if (listener.activity.errorMessage.length() > 0)
		{
			// clear all the relevant fields
			listener.accountSpinner.setSelection(0);
			listener.chequeNoInput.setText("");
			listener.accountNumberView.setText("");
			listener.chequeNumberView.setText("");
			listener.chequeStatusView.setText("");
			listener.statusDateView.setText("");
			listener.chequeAmountView.setText("");
			listener.chequeDescriptionView.setText("");

			// and set the visibility of the cheque details region to INVISIBLE
			listener.detailsLayout.setVisibility(View.INVISIBLE);
		}

		else
		{
			// clear all the relevant fields
			listener.accountSpinner.setSelection(0);
			listener.chequeNoInput.setText("");
			listener.accountNumberView.setText("");
			listener.chequeNumberView.setText("");
			listener.chequeStatusView.setText("");
			listener.statusDateView.setText("");
			listener.chequeAmountView.setText("");
			listener.chequeDescriptionView.setText("");

			// now set all the information fields in their respective areas
			listener.accountNumberView.setText(listener.activity.accountNumber);
			listener.chequeNumberView.setText(listener.activity.chequeNumber);
			listener.chequeStatusView.setText(listener.activity.chequeStatusValue);
			listener.statusDateView.setText(listener.activity.statusDate);

			// if the cheque status is unpaid, we set the amount to zero. Otherwise, we get
			// the amount received from the response XML
			listener.activity.chequeAmount = 
				(listener.activity.chequeStatusValue.equalsIgnoreCase("UN PAID")) ? "0" : listener.activity.chequeAmount;

			// The response was upper-cased, so the status compares against "UN PAID" with its
			// space. The amount is then reformatted: "1234567.5" becomes "1,234,567.50". The
			// pattern needs one digit before the point, so "0" becomes "0.00".
			ResultHandler11.this.listener.activity.chequeAmount = 
				(new DecimalFormat("#,###,##0.00")).format(Double.parseDouble(ResultHandler11.this.listener.activity.chequeAmount));

			// set the appropriate values onto the screen
			listener.chequeAmountView.setText(listener.activity.chequeAmount);
			listener.chequeDescriptionView.setText(listener.activity.chequeDescription);
			listener.detailsLayout.setVisibility(View.VISIBLE);
		}

		// now set the error/status message onto the screen
		listener.messageView.setText(listener.activity.errorMessage);
	}
}
