/*
 * Shows the result of a transfer lookup once RequestThread has stored the server reply in
 * transfer.response. The handler is built in SubmitClickListener4.onClick on the UI thread, so
 * handleMessage runs there and may touch views. The Message itself carries nothing. The outcome is
 * read as tag values from the shared response string, and either the detail panel is filled or
 * errorMessage is shown.
 */
package com.lanvilix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/// handler for post result
class ResultHandler4 extends Handler 
{
	final SubmitClickListener4 listener;
	
	ResultHandler4(SubmitClickListener4 listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void handleMessage(Message message) 
	{
		// dismiss progress dialog.
		listener.transfer.progressDialog31.dismiss();
		// display result on screen
		if (SessionActivity.getTagValue(listener.transfer.response, "RESULTCODE").equals("0"))
		{
			// Only the two captions depend on TRNTYPE: a type containing IFSC anywhere gets
			// account-number and IFSC captions, and any other type gets the mobile and MMID string
			// resources.
			if(SessionActivity.getTagValue(listener.transfer.response, "TRNTYPE").contains("IFSC"))
			{
				listener.transfer.txtBenMobAc.setText("Beneficiary A/c No");
				listener.transfer.txtBenIdIFsc.setText("IFSC Code");
			}			
			else
			{
				listener.transfer.txtBenMobAc.setText(listener.transfer.getResources().getString(R.string.benymobile));
				listener.transfer.txtBenIdIFsc.setText(listener.transfer.getResources().getString(R.string.mmid));
			}
			listener.transfer.txtTransactionType.setText(SessionActivity.getTagValue(listener.transfer.response, "TRNTYPE"));
			listener.transfer.txtTransactionDate.setText(SessionActivity.getTagValue(listener.transfer.response, "TRNDATE"));
			listener.transfer.txtAmount.setText(SessionActivity.getTagValue(listener.transfer.response, "TRNAMT"));
			// The reference number is copied from the user's entry field, not read from the reply.
			listener.transfer.txtReferenceNo.setText(listener.transfer.referenceno.getText().toString());
			listener.transfer.txtFromAccount.setText(SessionActivity.getTagValue(listener.transfer.response, "ACNO"));
			listener.transfer.txtBenMMID.setText(SessionActivity.getTagValue(listener.transfer.response, "BENMMID"));
			listener.transfer.txtBenMob.setText(SessionActivity.getTagValue(listener.transfer.response, "BENMOB"));
			// Joins two tags with a dash, e.g. STATUS "A" and IMPSMSG "B" show as "A - B".
			listener.transfer.txtBenStatus.setText(SessionActivity.getTagValue(listener.transfer.response, "STATUS")+" - "+SessionActivity.getTagValue(listener.transfer.response, "IMPSMSG"));
			listener.transfer.detailsLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// Any RESULTCODE other than "0" shows errorMessage in a dialog and leaves the detail
			// panel as it was.
			listener.builder.setMessage(listener.transfer.errorMessage);
			listener.builder.show();
		}
	}
}
