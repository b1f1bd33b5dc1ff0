package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class PaymentThread5 extends Thread {
	
	private final PayClickListener2 parent;
	private final Handler handler;
	
	PaymentThread5(PayClickListener2 parent, Handler handler) {
		this.parent = parent;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try {
			this.parent.activity.statusMessage = "";
			this.parent.activity.paymentSuccess = false;
			this.parent.activity.requestXml = this.parent.activity.buildOtpRequest();
			this.parent.activity.checksum = SessionActivity.sha512Safe(this.parent.activity.requestXml);
			this.parent.activity.requestXml=SessionActivity.appendChecksum(this.parent.activity.requestXml,this.parent.activity.checksum);
			b.a.a.h0.g httpclient = new b.a.a.l0.h.h();
	        b.a.a.o0.d httpParameters = httpclient.getParams();
	        b.a.a.o0.c.h(httpParameters, 120000);
	        int timeoutSocket = 120000;
	        b.a.a.o0.c.i(httpParameters, timeoutSocket);
			b.a.a.h0.o.b_2 httppost = new b.a.a.h0.o.e("https://ebanking.example/cbsmwwebservice/Accounts.asmx/InsurancePremiumPayment");
			List<b.a.a.n0.l> nameValuePairs = new ArrayList<b.a.a.n0.l>();
			nameValuePairs.add(new b.a.a.n0.l("strRequest",this.parent.activity.requestXml));
			httppost.q(new b.a.a.h0.n.a_2(nameValuePairs,"UTF-8"));
			b.a.a.j response = httpclient.execute(httppost).c();
			if (response != null) {
				this.parent.activity.responseXml = b.a.a.q0.d.d(response).toUpperCase();
				if (this.parent.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.parent.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (this.parent.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
						this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg1);
					}
					else {
						this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg2);
					}
					this.handler.sendEmptyMessage(0);
					return;
				}
			}
			String decodedXml=SessionActivity.replaceAllOccurrences(this.parent.activity.responseXml,"&LT;","<");
			decodedXml=SessionActivity.replaceAllOccurrences(decodedXml,"&GT;",">");
			decodedXml=SessionActivity.replaceAllOccurrences(decodedXml,"&AMP;","&");
			// the response checksum is computed but not compared
			SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
			if (this.parent.activity.responseXml.indexOf("VSTLCHECKSUM") > 0) SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM");
			if (SessionActivity.getTagValue(this.parent.activity.responseXml,"RESULTCODE").equals("0")) {
				this.parent.activity.statusMessage = "";
				this.parent.activity.scrollId = SessionActivity.getTagValue(this.parent.activity.responseXml,"SCROLLID");
                this.parent.activity.smsSent = SessionActivity.getTagValue(this.parent.activity.responseXml,"SMSSENT");
                this.parent.activity.emailSent = SessionActivity.getTagValue(this.parent.activity.responseXml,"EMAILSENT");
                this.parent.activity.paymentSuccess = true;
                this.handler.sendEmptyMessage(0);
				return;
			}
			else {
				this.parent.activity.paymentSuccess = false;
				this.parent.activity.statusMessage = SessionActivity.getTagValue(this.parent.activity.responseXml,"RESULTDESC");
				this.handler.sendEmptyMessage(0);
				return;
			}
		}
		catch (b.a.a.h0.d e) {
			e.printStackTrace();
			this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg7);
		} 
		catch (b.a.a.i0.f e) {
			e.printStackTrace();
			this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg6);
		} 
		catch (Exception e) {
			e.printStackTrace();
			this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg5);
		}
		this.handler.sendEmptyMessage(0);
		return;
	}
}
