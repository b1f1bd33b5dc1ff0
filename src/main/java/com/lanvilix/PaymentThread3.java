package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class PaymentThread3 extends Thread {

	final PaymentClickListener2 listener;
	final Handler handler;

	PaymentThread3(PaymentClickListener2 listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		//process the service call at backend
		try {
			//generate the "request-xml"
			listener.activity.requestXml = listener.activity.buildPreviewRequest();
			listener.activity.requestHash = SessionActivity.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestHash);
			listener.activity.errorMessage = "";
			//define the http client and the post request
			b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
			b.a.a.o0.d httpParams = httpClient.getParams();
			b.a.a.o0.c.h(httpParams, 120000);
			b.a.a.o0.c.i(httpParams, 120000);
			b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/KitsPayments");
			//prepare array list of inputs to be passed to webservice
			List nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new b.a.a.n0.l("strRequest", listener.activity.requestXml));
			httpPost.q(new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8"));
			//execute the service-request and pick up the response to that
			b.a.a.j entity = httpClient.execute(httpPost).c();
			if(entity != null) {
				//process the response if it is not error
				listener.activity.responseXml = b.a.a.q0.d.d(entity).toUpperCase();
				if(listener.activity.responseXml.startsWith("<!DOCTYPE") || listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (listener.activity.responseXml.startsWith("<!DOCTYPE")) {
						listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg1);
					}
					else {
						listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg2);
					}
					handler.sendEmptyMessage(0);
					return;
				}
			}
			if(SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
				listener.activity.errorMessage = "";
				listener.activity.scrollId = SessionActivity.getTagValue(listener.activity.responseXml, "SCROLLID");
				listener.activity.emailSent = SessionActivity.getTagValue(listener.activity.responseXml, "EMAILSENT");
				listener.activity.smsSent = SessionActivity.getTagValue(listener.activity.responseXml, "SMSSENT");
				listener.activity.beneficiaryName = SessionActivity.getTagValue(listener.activity.responseXml, "BNAME");
			}
			else {
				listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
			}
			handler.sendEmptyMessage(0);
			return;
		}
		catch(Exception e1) {
			e1.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
			return;
		}
	}
}
