package com.lanvilix;

import android.os.Handler;
import android.os.Message;

//Handle the results in an async manner in a Handler
class ResultHandler12 extends Handler {
	final SubmitClickListener7 listener;

	ResultHandler12(SubmitClickListener7 listener) {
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
