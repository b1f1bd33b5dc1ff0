package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class ConfirmThread5 extends Thread {
	final ConfirmClickListener14 listener;
	final Handler handler;
	
	ConfirmThread5(ConfirmClickListener14 clicklistener, Handler handler1){
		listener = clicklistener;
		handler = handler1;
	}

	@Override
	public void run() {
		try {
			// Create XML request.
			listener.outer.requestXml = listener.outer.buildPaymentRequest();

			// Create HASH of request.
			listener.outer.requestHash = SessionActivity.sha512Safe(listener.outer.requestXml);

			// Append HASH to request.
			listener.outer.requestXml = SessionActivity.appendChecksum(listener.outer.requestXml, listener.outer.requestHash);

			listener.outer.errorMessage = "";

			b.a.a.h0.g httpclient = new b.a.a.l0.h.h();
			b.a.a.o0.d httpParameters = httpclient.getParams();
			b.a.a.o0.c.h(httpParameters, 120000);
			b.a.a.o0.c.i(httpParameters, 120000);
			b.a.a.h0.o.b_2 httppost = new b.a.a.h0.o.e("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/KitsPayments");
			List nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new b.a.a.n0.l("strRequest",listener.outer.requestXml));
			httppost.q(new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8"));
			b.a.a.j entity = httpclient.execute(httppost).c();
			
			if (entity != null) {
				listener.outer.responseXml = b.a.a.q0.d.d(entity).toUpperCase();
										
				if (listener.outer.responseXml.startsWith("<!DOCTYPE") || listener.outer.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					listener.outer.errorMessage = listener.outer.responseXml.startsWith("<!DOCTYPE") ? 
						listener.outer.getResources().getString(R.string.errMsg1) : 
						listener.outer.getResources().getString(R.string.errMsg2) ;

					handler.sendEmptyMessage(0);
					return;
				}
			}

			if (SessionActivity.getTagValue(listener.outer.responseXml, "RESULTCODE").equals("0")) {
				listener.outer.errorMessage = "";
				handler.sendEmptyMessage(0);
			}
			else {
				listener.outer.errorMessage = SessionActivity.getTagValue(listener.outer.responseXml,"RESULTDESC");
				handler.sendEmptyMessage(0);
			}						
		}
		catch (Exception e) {				
			e.printStackTrace();
			listener.outer.errorMessage = listener.outer.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		}
	}
}
