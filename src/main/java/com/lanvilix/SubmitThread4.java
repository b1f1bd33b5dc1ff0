package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class SubmitThread4 extends Thread {
    final SubmitClickListener18 listener;
    final Handler handler;

    SubmitThread4(SubmitClickListener18 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            listener.activity.statusMessage = "";
            listener.activity.requestXml = listener.activity.buildAddMemberRequest();
            listener.activity.signature = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.signature);
            System.out.println(listener.activity.requestXml);

            b.a.a.h0.g client = new b.a.a.l0.h.h();
            b.a.a.o0.d params = client.getParams();
            b.a.a.o0.c.h(params, 120000);
            b.a.a.o0.c.i(params, 120000);

            b.a.a.h0.o.b_2 post = new b.a.a.h0.o.e(
                    "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/AddMemberCreditRequest");
            List parameters = new ArrayList();
            parameters.add(new b.a.a.n0.l("strRequest", listener.activity.requestXml));
            post.q(new b.a.a.h0.n.a_2(parameters, "UTF-8"));

            b.a.a.j entity = client.execute(post).c();
            if (entity != null) {
                listener.activity.response = b.a.a.q0.d.d(entity).toUpperCase();

                if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")
                    || listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            if (listener.activity.response.indexOf("VSTLRESPONSE") <= 0) {
                listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg3);
                handler.sendEmptyMessage(0);
                return;
            }

            String decoded = SessionActivity.replaceAllOccurrences(listener.activity.response, "&LT;", "<");
            decoded = SessionActivity.replaceAllOccurrences(decoded, "&GT;", ">");
            decoded = SessionActivity.replaceAllOccurrences(decoded, "&AMP;", "&");
            String responseBody = SessionActivity.getXmlTagValue(decoded, "VSTLRESPONSE");
            // The digest and the sent checksum are read but not compared
            SessionActivity.sha512Safe("<VSTLRESPONSE>" + responseBody + "</VSTLRESPONSE>");

            System.out.println(decoded);

            if (listener.activity.response.indexOf("VSTLCHECKSUM") > 0) {
                SessionActivity.getXmlTagValue(decoded, "VSTLCHECKSUM");
            }

            String resultCode = SessionActivity.getTagValue(listener.activity.response, "RESULTCODE");
            if (resultCode.equals("0")) {
                listener.activity.statusMessage = "Request was successful. Ref no "
                    + SessionActivity.getTagValue(listener.activity.response, "REFNO");
                handler.sendEmptyMessage(0);
            } else {
                listener.activity.statusMessage = SessionActivity.getTagValue(listener.activity.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        }
    }
}
