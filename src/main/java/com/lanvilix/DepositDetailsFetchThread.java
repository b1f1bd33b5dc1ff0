package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds, sends and checks one deposit-list request off the main thread. Every path, exceptions
 * included, ends by sending one empty message, and that message is what dismisses the wait dialog.
 */
class DepositDetailsFetchThread extends Thread {

	final DepositDetailsClickListener listener;
	final Handler handler;
@SuppressWarnings("deprecation")

	DepositDetailsFetchThread(DepositDetailsClickListener parent, Handler handler) {
		this.listener = parent;
		this.handler = handler;
	}

	public void run() {
		try {

			listener.activity.requestXml = listener.activity.buildDepositRequest(listener.spinner.getSelectedItem().toString());
			// The key is computed from the request as built, before appendChecksum replaces
			// requestXml.
			listener.activity.requestKey = SessionActivity.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestKey);
			listener.activity.errorMessage = "";
			b.a.a.h0.g httpclient = new b.a.a.l0.h.h();
			b.a.a.o0.d httpParameters = httpclient.getParams();
			b.a.a.o0.c.h(httpParameters, 120000);
			b.a.a.o0.c.i(httpParameters, 120000);

			b.a.a.h0.o.b_2 httppost = new b.a.a.h0.o.e(
					"https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GETDEPOSITDETAILSLIST");
			List<b.a.a.n0.l> nameValuePairs = new ArrayList<b.a.a.n0.l>();
			nameValuePairs.add(new b.a.a.n0.l("strRequest", listener.activity.requestXml));
			httppost.q(new b.a.a.h0.n.a_2(
					nameValuePairs, "UTF-8"));
			b.a.a.j entity = httpclient.execute(httppost)

					.c();

			if (entity != null) {

				// Upper-cased once here, so all later tag lookups must use upper-case names.
				listener.activity.responseXml = b.a.a.q0.d.d(entity).toUpperCase();
				// A response that starts like an HTML page instead of XML is reported with errMsg1
				// or errMsg2 and is not parsed.
				if ((listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg1);
					else
						listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}
			// A RESULTCODE of "0" means success; any other value shows RESULTDESC as the error.
			if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
				listener.activity.errorMessage = "";
				handler.sendEmptyMessage(0);
				return;
			} else {
				listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml,
						"RESULTDESC");
				handler.sendEmptyMessage(0);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
			return;
		}

	}
}
