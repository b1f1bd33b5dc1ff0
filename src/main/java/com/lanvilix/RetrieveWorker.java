package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class RetrieveWorker extends Thread {
	final RetrieveClickListener clickListener;
	final Handler handler;

	RetrieveWorker(RetrieveClickListener clickListener,
			Handler handler) {
		this.clickListener = clickListener;
		this.handler = handler;
	}

	public void run() {
		try {
			clickListener.mmid.requestXml = clickListener.mmid
					.buildRetrieveMmidRequest(clickListener.mmid.accountSpinner
							.getSelectedItem().toString(), "");
			clickListener.mmid.checksum = SessionActivity
					.sha512Safe(clickListener.mmid.requestXml);
			clickListener.mmid.requestXml = SessionActivity.appendChecksum(
					clickListener.mmid.requestXml, clickListener.mmid.checksum);
			clickListener.mmid.resultMessage = "";
			b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
			b.a.a.o0.d httpParameters = httpClient.getParams();
			b.a.a.o0.c.h(httpParameters, 120000);
			b.a.a.o0.c.i(
					httpParameters, 120000);
			String strURL = "https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/RetrieveMMID";
			b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e(
					strURL);
			List<b.a.a.n0.l> nameValuePairs = new ArrayList<b.a.a.n0.l>();
			nameValuePairs
					.add(new b.a.a.n0.l("strRequest", clickListener.mmid.requestXml));
			httpPost.q(new b.a.a.h0.n.a_2(
					nameValuePairs, "UTF-8"));
			b.a.a.j objEntity = httpClient.execute(httpPost).c();
			if (objEntity != null) {
				clickListener.mmid.response = b.a.a.q0.d.d(objEntity)
						.toUpperCase();
				if (clickListener.mmid.response.toUpperCase().startsWith(
						"<!DOCTYPE")
						|| clickListener.mmid.response.toUpperCase().startsWith(
								"<HTML><HEAD><TITLE>ERROR")) {
					if (clickListener.mmid.response.toUpperCase().startsWith(
							"<!DOCTYPE")) {
						clickListener.mmid.resultMessage = clickListener.mmid
								.getResources().getString(R.string.errMsg1);
						handler.sendEmptyMessage(0);
						return;
					} else {
						clickListener.mmid.resultMessage = clickListener.mmid
								.getResources().getString(R.string.errMsg2);
						handler.sendEmptyMessage(0);
						return;
					}

				}
			}
			String strResponse = clickListener.mmid.response;
			String str31 = "";
			strResponse = SessionActivity.replaceAllOccurrences(strResponse,
					str31, "<");
			strResponse = SessionActivity.replaceAllOccurrences(strResponse,
					str31, ">");
			strResponse = SessionActivity.replaceAllOccurrences(strResponse,
					str31, "&");
			if (SessionActivity.sha512Safe(
					"<VSTLRESPONSE>"
							+ SessionActivity.getXmlTagValue(strResponse,
									"VSTLRESPONSE") + "</VSTLRESPONSE>")
					.equalsIgnoreCase(
							clickListener.mmid.response.indexOf("VSTLCHECKSUM") > 0 ? SessionActivity
									.getXmlTagValue(strResponse, "VSTLCHECKSUM")
									: "0")) {
			} else {
				clickListener.mmid.resultMessage = clickListener.mmid
						.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage(0);
				return;
			}
			if (SessionActivity.getTagValue(clickListener.mmid.response,
					"RESULTCODE").equals("0")) {
				
					clickListener.mmid.resultMessage = clickListener.mmid.getResources().getString(
							R.string.genemmidmsg)+" : "+ SessionActivity.getTagValue(
									clickListener.mmid.response, "MMID");
					handler.sendEmptyMessage(0);
				return;
			}
			clickListener.mmid.resultMessage = SessionActivity.getTagValue(
					clickListener.mmid.response, "RESULTDESC");
			handler.sendEmptyMessage(0);
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			clickListener.mmid.resultMessage = clickListener.mmid
					.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
			return;
		}
	}
}
