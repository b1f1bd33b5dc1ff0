package com.lanvilix;

import android.os.Handler;
import android.os.Message;

//Handle the results in an async manner in a Handler
class ResultHandler extends Handler {
	final SubmitClickListener listener;

	ResultHandler(SubmitClickListener listener) {
		this.listener = listener;
	}

	//Callback
	@Override
	public void handleMessage(Message msg) {
		listener.activity.progressDialog56.dismiss();
		listener.pinEditText.setText("");
		listener.messageView.setText(listener.activity.statusMessage);					
	}		
}
