package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class TransactionRequestThread extends Thread {

	final Handler handler;
	final SubmitClickListener21 listener;

	TransactionRequestThread(SubmitClickListener21 submitclicklistener, Handler handler) {
		super();
		listener = submitclicklistener;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			listener.activity.errorMessage = "";
			listener.activity.requestXml = listener.activity.buildRequest(listener.dematSpinner.getSelectedItem().toString(),
					listener.isinEditText.getText().toString(), listener.activity.fromDate.getText().toString(), listener.activity.toDate.getText().toString());
			listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);
			b.a.a.h0.g httpclient = new b.a.a.l0.h.h();
			b.a.a.o0.d httpParameters = httpclient.getParams();
			b.a.a.o0.c.h(httpParameters, 120000);
			b.a.a.o0.c.i(httpParameters, 120000);
			b.a.a.h0.o.b_2 httppost = new b.a.a.h0.o.e("http://203.0.113.13/DematServices/DematService.asmx/TransactionEnquiry");
			List<b.a.a.n0.l> list = new ArrayList<b.a.a.n0.l>();
			list.add(new b.a.a.n0.l("strRequest", listener.activity.requestXml));
			httppost.q(new b.a.a.h0.n.a_2(list, "UTF-8"));
			b.a.a.j httpEntity = httpclient.execute(httppost).c();
			if (httpEntity != null) {
				listener.activity.responseXml = b.a.a.q0.d.d(httpEntity).toUpperCase();
				if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					String errorText;
					if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						errorText = listener.activity.getResources().getString(R.string.errMsg1);
					else
						errorText = listener.activity.getResources().getString(R.string.errMsg2);
					listener.activity.errorMessage = errorText;
					handler.sendEmptyMessage(0);
					return;
				}
			}
			if (listener.activity.responseXml.indexOf("VSTLRESPONSE") <= 0) {
				listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg3);
			} else {
				// unescaped copy; responseXml itself keeps the escaped form
				String unescapedXml = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<");
				unescapedXml = SessionActivity.replaceAllOccurrences(unescapedXml, "&GT;", ">");
				unescapedXml = SessionActivity.replaceAllOccurrences(unescapedXml, "&AMP;", "&");
				String responseBody = SessionActivity.getXmlTagValue(unescapedXml, "VSTLRESPONSE");
				responseBody = (new StringBuilder()).append("<VSTLRESPONSE>").append(responseBody).append("</VSTLRESPONSE>").toString();
				SessionActivity.sha512Safe(responseBody);
				if (listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0)
					SessionActivity.getXmlTagValue(unescapedXml, "VSTLCHECKSUM");
				if (!SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
					listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
				} else {
					listener.activity.errorMessage = "";
					handler.sendEmptyMessage(0);
					return;
				}
			}
			handler.sendEmptyMessage(0);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
			return;
		}
	}
}
