package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class ConfirmThread extends Thread {
	final ConfirmClickListener2 listener;
	final Handler handler;

	ConfirmThread(ConfirmClickListener2 listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			listener.activity.message = "";
			listener.activity.requestXML = listener.activity.buildPaymentRequest();
			listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXML);
			listener.activity.requestXML = SessionActivity.appendChecksum(listener.activity.requestXML, listener.activity.checksum);
			b.a.a.h0.g client = new b.a.a.l0.h.h();
			b.a.a.o0.d httpParams = client.getParams();
			b.a.a.o0.c.h(httpParams, 120000);
			b.a.a.o0.c.i(httpParams, 120000);
			b.a.a.h0.o.b_2 postRequest = new b.a.a.h0.o.e("https://ebanking.example/cbsmwwebservice/Accounts.asmx/IMPSPayment");
			List<b.a.a.n0.l> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new b.a.a.n0.l("strRequest", listener.activity.requestXML));
			postRequest.q(new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8"));
			b.a.a.j response = client.execute(postRequest).c();
			if (response != null) {
				listener.activity.response = b.a.a.q0.d.d(response).toUpperCase();
				if (
				(listener.activity.response.toUpperCase().startsWith("<!DOCTYPE"))
					||
					(listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				) {
					listener.activity.message = listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") ? listener.activity.getResources().getString(R.string.errMsg1) : listener.activity.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}
			String _tempString = SessionActivity.replaceText(listener.activity.response, "&LT;", "<");
			_tempString = SessionActivity.replaceText(_tempString, "&GT;", ">");
			_tempString = SessionActivity.replaceText(_tempString, "&AMP;", "&");
			String str1 = "<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(_tempString, "VSTLRESPONSE") + "</VSTLRESPONSE>";
			String resCheckSum = SessionActivity.sha512Safe(str1);
			String str2 = (listener.activity.response.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(_tempString, "VSTLCHECKSUM"));
			if (!resCheckSum.equalsIgnoreCase(str2)) {
				listener.activity.message = listener.activity.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage(0);
				return;
			}
			String resultCode = SessionActivity.getTagValue(listener.activity.response, "RESULTCODE");
			if (resultCode.equals("0")) {
				String _strValue = SessionActivity.getTagValue(listener.activity.response, "IMPSTRNREFNO");
				listener.activity.message = listener.activity.getResources().getString(R.string.fundsuccemsg) + _strValue;
				handler.sendEmptyMessage(0);
				return;
			}
			listener.activity.message = SessionActivity.getTagValue(listener.activity.response, "RESULTDESC");
			handler.sendEmptyMessage(0);
		} catch (b.a.a.h0.d exp) {
			exp.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg7);
			handler.sendEmptyMessage(0);
		} catch (b.a.a.i0.f e) {
			e.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg6);
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		}
	}
}
