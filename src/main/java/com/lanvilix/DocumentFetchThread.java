package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class DocumentFetchThread extends Thread 
{
	final DownloadClickListener listener;
	final Handler handler;

	DocumentFetchThread(DownloadClickListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	public void run() {
		try {
			listener.activity.errorMessage = "";
			listener.activity.pdfBase64 = "";

			listener.activity.requestXml = "<VSTLREQUEST>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<REQUESTTYPE>GETDOCUMENTFORDOWNLOAD</REQUESTTYPE>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<UNIQUEREQNO>" + UUID.randomUUID().toString()
					+ "</UNIQUEREQNO>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<PROGID>56</PROGID>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<CHANNEL>MB</CHANNEL>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<SUBCHANNEL>MB</SUBCHANNEL>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<TYPE>2</TYPE>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<SUBTYPE>" + 0 + "</SUBTYPE>";
			listener.activity.requestXml = listener.activity.requestXml
					+ "<CURRENCY>" + 0 + "</CURRENCY>";
			listener.activity.requestXml = listener.activity.requestXml + SessionActivity.sessionText06;
			listener.activity.requestXml = listener.activity.requestXml
					+ "</VSTLREQUEST>";
			listener.activity.requestHash = SessionActivity
					.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(
					listener.activity.requestXml, listener.activity.requestHash);
			b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
			b.a.a.o0.d params = httpClient.getParams();
			b.a.a.o0.c.h(params, 120000); // Timeout Limit
			b.a.a.o0.c.i(params, 120000);
			b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e(
					"https://ebanking.example/cbsmwwebservice/Accounts.asmx/GetDocumentForDownload");
			List<b.a.a.n0.l> nameValuePairs = new ArrayList<b.a.a.n0.l>();
			nameValuePairs
					.add(new b.a.a.n0.l("strRequest", listener.activity.requestXml));
			httpPost.q(new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8"));

			b.a.a.j entity = httpClient.execute(httpPost).c();

			if (entity != null) {
				listener.activity.responseXml = b.a.a.q0.d.d(entity);
				if (listener.activity.responseXml.toUpperCase().startsWith(
						"<!DOCTYPE")
						|| listener.activity.responseXml.toUpperCase()
								.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (listener.activity.responseXml.toUpperCase().startsWith(
							"<!DOCTYPE")) 
						listener.activity.errorMessage = listener.activity
								.getResources().getString(R.string.errMsg1);
					else
						listener.activity.errorMessage = listener.activity
								.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}

			if (listener.activity.responseXml.indexOf("VSTLRESPONSE") > 0) {
				if (listener.activity.extractTagValue(
						listener.activity.responseXml, "RESULTCODE").equals("0")) {
					listener.activity.errorMessage = "";
					listener.activity.pdfBase64 = listener.activity
							.extractTagValue(listener.activity.responseXml,
									"DOCIMG");
					handler.sendEmptyMessage(0);
				} else {
					listener.activity.errorMessage = listener.activity
							.extractTagValue(listener.activity.responseXml,
									"RESULTDESC");
					handler.sendEmptyMessage(0);
				}
			} else {
				listener.activity.errorMessage = listener.activity
						.getResources().getString(R.string.errMsg3);
				handler.sendEmptyMessage(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources()
					.getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		}
	}
}
