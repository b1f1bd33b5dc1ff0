package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class ConfirmRequestThread3 extends Thread {

	final ConfirmClickListener5 clickListener;
	final Handler resultHandler;

	ConfirmRequestThread3(ConfirmClickListener5 clickListener, Handler resultHandler) {
		this.clickListener = clickListener;
		this.resultHandler = resultHandler;
	}

	public void run() {
		try {
			clickListener.owner.statusMessage = "";
			clickListener.owner.requestSucceeded = false;

			clickListener.owner.requestXml = (clickListener.withdrawalTypeSpinner.getSelectedItemPosition() > 1)
					? clickListener.owner.buildAgentRequestXml()
					: clickListener.owner.buildCardlessRequestXml();
			clickListener.owner.requestSignature = SessionActivity.sha512Safe(clickListener.owner.requestXml);
			clickListener.owner.requestXml = SessionActivity.appendChecksum(clickListener.owner.requestXml, clickListener.owner.requestSignature);

			b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
			b.a.a.o0.d httpParams = httpClient.getParams();
			b.a.a.o0.c.h(httpParams, 120000);
			b.a.a.o0.c.i(httpParams, 120000);

			b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/CardLessWithdrawal");
			List<b.a.a.n0.l> params = new ArrayList<b.a.a.n0.l>();
			params.add(new b.a.a.n0.l("strRequest", clickListener.owner.requestXml));
			httpPost.q(new b.a.a.h0.n.a_2(params, "UTF-8"));

			b.a.a.j httpEntity = httpClient.execute(httpPost).c();

			if (httpEntity != null) {
				clickListener.owner.responseXml = b.a.a.q0.d.d(httpEntity).toUpperCase();
				if (clickListener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") || clickListener.owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					clickListener.owner.statusMessage = clickListener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") ? clickListener.owner.getResources().getString(R.string.errMsg1) : clickListener.owner.getResources().getString(R.string.errMsg2);
					resultHandler.sendEmptyMessage(0); return;
				}
			}

			if (SessionActivity.getTagValue(clickListener.owner.responseXml, "RESULTCODE").equals("0")) {
				clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.fundsuccemsg) + SessionActivity.getTagValue(clickListener.owner.responseXml, "SCROLLID");
				clickListener.owner.requestSucceeded = true;
				resultHandler.sendEmptyMessage(0);
			} else {
				clickListener.owner.requestSucceeded = false;
				clickListener.owner.statusMessage = SessionActivity.getTagValue(clickListener.owner.responseXml, "RESULTDESC");
				resultHandler.sendEmptyMessage(0);
			}
			return;
		} catch (b.a.a.h0.d protocolException) {
			protocolException.printStackTrace(); clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.errMsg7);
		} catch (b.a.a.i0.f networkException) {
			networkException.printStackTrace(); clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.errMsg6);
		} catch (Exception exception) {
			exception.printStackTrace(); clickListener.owner.statusMessage = clickListener.owner.getResources().getString(R.string.errMsg5);
		}
		resultHandler.sendEmptyMessage(0);
	}
}
