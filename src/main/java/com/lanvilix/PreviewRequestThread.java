package com.lanvilix;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class PreviewRequestThread extends Thread {
	final SubmitClickListener8 listener;
	final Handler resultHandler;
	PreviewRequestThread(SubmitClickListener8 clickListener,
			Handler res) {
		super();
		listener = clickListener;
		resultHandler=res;
	}

	@Override
	public void run() {
		listener.payment.requestXml = listener.payment.buildPaymentPreviewRequest();
		listener.payment.signature = SessionActivity.sha512Safe(listener.payment.requestXml);
		listener.payment.requestXml = SessionActivity.appendChecksum(listener.payment.requestXml,
				listener.payment.signature);
		try {

			b.a.a.h0.g httpclient = new b.a.a.l0.h.h();
			b.a.a.o0.d params = httpclient.getParams();
			b.a.a.o0.c.h(params, 120000);
			b.a.a.o0.c.i(params, 120000);

			b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e(
					"https://ebanking.example/cbsmwwebservice/CoreAccounts.asmx/eKashPayment");
			b.a.a.h0.n.a_2 reqEntity;
			List<b.a.a.n0.l> nameValuePairs = new ArrayList<b.a.a.n0.l>();
			nameValuePairs.add(new b.a.a.n0.l("strRequest",
					listener.payment.requestXml));
			reqEntity = new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8");
			httpPost.q(reqEntity);

			b.a.a.j en = httpclient.execute(httpPost).c();
			if (en != null) {
				listener.payment.response = b.a.a.q0.d.d(en).toUpperCase();
				if (listener.payment.response.toUpperCase().startsWith("<!DOCTYPE")
						|| listener.payment.response.toUpperCase().startsWith(
								"<HTML><HEAD><TITLE>ERROR"))
					return;
			}
			Log.d(eCashPayment.TAG, "get account no response: " + listener.payment.response);

			if (SessionActivity.getTagValue(listener.payment.response, "RESULTCODE")
					.equals("0")) {
				listener.payment.errorMessage = "";
			} else
				listener.payment.errorMessage = SessionActivity.getTagValue(
						 listener.payment.response, "RESULTDESC");
			resultHandler.sendEmptyMessage(0);

		} catch (Exception e) {
			e.printStackTrace();
			listener.payment.errorMessage = listener.payment.getResources().getString(
					R.string.errMsg5);
			resultHandler.sendEmptyMessage(0);
		}

	}
}
