package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class EnquiryThread2 extends Thread {
    final LoanSubmitListener2 listener;
    final Handler handler;

    EnquiryThread2(LoanSubmitListener2 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        try {
            listener.screen.requestXml = listener.screen.buildEnquiryRequest();
            listener.screen.checksum = SessionActivity.sha512Safe(listener.screen.requestXml);
            listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml,
                    listener.screen.checksum);
            listener.screen.statusMessage = "";

            b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
            b.a.a.o0.d httpParams = httpClient.getParams();
            b.a.a.o0.c.h(httpParams, 120000);
            b.a.a.o0.c.i(httpParams, 120000);

            b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e(
                    "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/GenerateLoanEnquiryUSSD");
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new b.a.a.n0.l("strRequest", listener.screen.requestXml));
            httpPost.q(new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8"));

            b.a.a.j entity = httpClient.execute(httpPost).c();

            if (entity != null) {
                listener.screen.responseXml = b.a.a.q0.d.d(entity).toUpperCase();
                if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    listener.screen.statusMessage = listener.screen.responseXml
                            .toUpperCase().startsWith("<!DOCTYPE")
                            ? listener.screen.getResources().getString(R.string.errMsg1)
                            : listener.screen.getResources().getString(R.string.errMsg2);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            String decodedXml = SessionActivity.replaceAllOccurrences(
                    SessionActivity.replaceAllOccurrences(
                            SessionActivity.replaceAllOccurrences(listener.screen.responseXml, "&LT;", "<"),
                            "&GT;", ">"),
                    "&AMP;", "&");

            // Verify the checksum sent with the response
            String hashCheck = SessionActivity.sha512Safe(
                    "<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml,
                            "VSTLRESPONSE") + "</VSTLRESPONSE>");
            String checksum = listener.screen.responseXml.indexOf("VSTLCHECKSUM") > 0
                    ? SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM") : "0";

            if (!hashCheck.equalsIgnoreCase(checksum)) {
                listener.screen.statusMessage = listener.screen.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }

            if (SessionActivity.getTagValue(listener.screen.responseXml, "RESULTCODE").equals("0")) {
                listener.screen.statusMessage = listener.screen.getResources().getString(R.string.loanreqmsg)
                        + SessionActivity.getTagValue(listener.screen.responseXml, "ENQUIRYNO");
            } else {
                listener.screen.statusMessage = SessionActivity.getTagValue(
                        listener.screen.responseXml, "RESULTDESC");
            }

            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            listener.screen.statusMessage = listener.screen.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        }
    }
}
