/*
 * Checks the network and the reference number, shows progress, and starts RequestThread with a
 * ResultHandler4 built on the UI thread. That handler later fills the detail panel from
 * transfer.response.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

class SubmitClickListener4 implements View.OnClickListener
{
	final ViewIMPSTransfer transfer;
	final AlertDialog.Builder builder;
	
	SubmitClickListener4(ViewIMPSTransfer mViewIMPSTransfer, AlertDialog.Builder newBuilder)
	{
		this.transfer = mViewIMPSTransfer;
		this.builder = newBuilder;
	}

	@Override
	public void onClick(View v)
	{		
		if (!SessionActivity.isNetworkAvailable(transfer)) 
		{
			builder.setMessage(R.string.connotavailable);
			builder.show();
			return;
		}
		// An empty reference stops the submit and moves focus to that field.
		if (transfer.referenceno.getText().toString().equals(""))
		{
			builder.setMessage(R.string.plsenterref);
			builder.show();
			// set focus to the reference field
			transfer.referenceno.requestFocus();
			return;
		}
		transfer.progressDialog31.show();
		final Handler handler = new ResultHandler4(this);
		new RequestThread(this, handler).start();
	}
}
