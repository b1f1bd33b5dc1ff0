package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class VerifyWorker extends Thread {
	final VerifyClickListener clickListener;
	final Handler handler;

	VerifyWorker(VerifyClickListener listener, Handler handler) {
		this.clickListener = listener;
		this.handler = handler;
	}

	public void run() {
		try {
	clickListener.registerMobile.requestXml = clickListener.registerMobile
			.buildCheckDeviceBindingRequest();
	clickListener.registerMobile.checksum = SessionActivity
			.sha512Safe(clickListener.registerMobile.requestXml);
	clickListener.registerMobile.requestXml = SessionActivity
			.appendChecksum(clickListener.registerMobile.requestXml,
					clickListener.registerMobile.checksum);
	clickListener.registerMobile.resultMessage = "";
	
	b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
	b.a.a.o0.d httpParameters = httpClient.getParams();
	b.a.a.o0.c.h(httpParameters, 120000);
	b.a.a.o0.c.i(httpParameters, 120000);

	String strURL = "https://ebanking.bank.example/cbsmwwebservice/Login.asmx/CheckDeviceBinding";
	b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e(strURL);
	List<b.a.a.n0.l> nameValuePairs = new ArrayList<b.a.a.n0.l>();
	nameValuePairs.add(new b.a.a.n0.l("strRequest",
			clickListener.registerMobile.requestXml));
	httpPost.q(new b.a.a.h0.n.a_2(nameValuePairs,
			"UTF-8"));
	b.a.a.j objEntity = httpClient.execute(httpPost).c();
	if (objEntity != null) {
		clickListener.registerMobile.response = b.a.a.q0.d.d(
				objEntity).toUpperCase();
		if (clickListener.registerMobile.response.toUpperCase()
				.startsWith("<!DOCTYPE")
				|| clickListener.registerMobile.response.toUpperCase()
						.startsWith("<HTML><HEAD><TITLE>ERROR")) {
			if (clickListener.registerMobile.response.toUpperCase()
					.startsWith("<!DOCTYPE")) {
				clickListener.registerMobile.resultMessage = clickListener.registerMobile
						.getResources().getString(R.string.errMsg1);
				handler.sendEmptyMessage(0);
				return;
			} else {
				clickListener.registerMobile.resultMessage = clickListener.registerMobile
						.getResources().getString(R.string.errMsg2);
				handler.sendEmptyMessage(0);
				return;
			}
		}
	}
	if (SessionActivity.getTagValue(
			clickListener.registerMobile.response, "RESULTCODE")
			.equals("0")) {
		clickListener.registerMobile.resultMessage = "";
		handler.sendEmptyMessage(0);
		return;
	} else {
		clickListener.registerMobile.resultMessage = SessionActivity
				.getTagValue(clickListener.registerMobile.response,
						"RESULTDESC");
		handler.sendEmptyMessage(0);
		return;
	}

		} catch (Exception e) {
			e.printStackTrace();
			clickListener.registerMobile.resultMessage = clickListener.registerMobile
						.getResources().getString(R.string.errMsg5);
				handler.sendEmptyMessage(0);
				return;
		}
	}
}
