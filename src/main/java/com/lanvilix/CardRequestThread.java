package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class CardRequestThread extends Thread {
    final CardRequestClickListener listener;
    final Handler handler;
    CardRequestThread(CardRequestClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }
    @Override
    public void run() {
        try {
            // Create a request object
            listener.activity.requestXml = listener.activity.buildRequestXml(listener.accountSpinner.getSelectedItem().toString());
            listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);
            // Cleared before the call, so an earlier message is not shown again.
            listener.activity.errorMessage = "";
            b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
            b.a.a.o0.d params = httpClient.getParams();
            b.a.a.o0.c.h(params, 120000);
            b.a.a.o0.c.i(params, 120000);
            b.a.a.h0.o.b_2 request = new b.a.a.h0.o.e("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/ATMCardRequest");
            List<b.a.a.n0.l> parameters = new ArrayList<b.a.a.n0.l>();
            parameters.add(new b.a.a.n0.l("strRequest", listener.activity.requestXml));
            request.q(new b.a.a.h0.n.a_2(parameters, "UTF-8"));
            b.a.a.j entity = httpClient.execute(request).c();
            // A null entity leaves responseXml as it was from the previous call.
            if(entity != null) {
                listener.activity.responseXml = b.a.a.q0.d.d(entity).toUpperCase();
                if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // A DOCTYPE body maps to errMsg1, and an HTML error title maps to errMsg2.
                    listener.activity.errorMessage = listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") ? listener.activity.getResources().getString(R.string.errMsg1) : listener.activity.getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // The entities are upper-case because the whole response was upper-cased. &AMP; is
            // decoded last, so "&AMP;LT;" becomes "&LT;" and not "<".
            String responseXmlSanitized = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<");
            responseXmlSanitized = SessionActivity.replaceAllOccurrences(responseXmlSanitized, "&GT;", ">");
            responseXmlSanitized = SessionActivity.replaceAllOccurrences(responseXmlSanitized, "&AMP;", "&");
            // Verify the checksum sent with the response
            String localChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(responseXmlSanitized, "VSTLRESPONSE") + "</VSTLRESPONSE>"),
                    providedChecksum = (listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : SessionActivity.getXmlTagValue(responseXmlSanitized, "VSTLCHECKSUM");
            // The comparison ignores case because the provided value was upper-cased with the rest
            // of the response.
            if(!localChecksum.equalsIgnoreCase(providedChecksum)) {
                listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }
            // Parse Response
            if(SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                listener.activity.errorMessage = listener.activity.getResources().getString(R.string.atmcardrequestrefno) + SessionActivity.getTagValue(listener.activity.responseXml, "REFERENCENO");
                handler.sendEmptyMessage(0);
                return;
            }
            listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
            handler.sendEmptyMessage(0);
            return;
        }
        catch(Exception e) {
            e.printStackTrace();
            // Any exception, including a missing resource or a parse failure, ends here with
            // errMsg5.
            listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
            return;
        }
    }
}
