package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class RequestOtpThread2 extends Thread {
    final RequestOtpListener2 listener;
    final Handler handler;

    RequestOtpThread2(final RequestOtpListener2 listener, final Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            listener.activity.message = "";
            listener.activity.success = false;
            listener.activity.requestXml = listener.activity.buildOtpRequest();
            listener.activity.requestChecksum = SessionActivity.sha512Safe(listener.activity.requestXml);
            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestChecksum);
            final b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
            final b.a.a.o0.d httpParameters = httpClient.getParams();
            b.a.a.o0.c.h(httpParameters, 120000);
            b.a.a.o0.c.i(httpParameters, 120000);
            final b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/MobileRechargePayment");
            final List<b.a.a.n0.l> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new b.a.a.n0.l("strRequest", listener.activity.requestXml));
            httpPost.q(new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8"));
            final b.a.a.j httpResponse = httpClient.execute(httpPost).c();
            if (httpResponse != null) {
                listener.activity.responseXml = b.a.a.q0.d.d(httpResponse).toUpperCase();
                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.message = listener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        listener.activity.message = listener.activity.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            if (listener.activity.responseXml.indexOf("VSTLRESPONSE") <= 0) {
                listener.activity.message = listener.activity.getResources().getString(R.string.errMsg3);
                handler.sendEmptyMessage(0);
                return;
            }
            // The tag values below are read from the raw response; only the checksum uses the decoded text
            String decodedXml = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<");
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&GT;", ">");
            decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&AMP;", "&");
            final String currentchecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
            final String checksum = (listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM");
            if (!currentchecksum.equalsIgnoreCase(checksum)) {
                listener.activity.message = listener.activity.getResources().getString(R.string.errMsg4);
                handler.sendEmptyMessage(0);
                return;
            }
            if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                listener.activity.message = "OTP Send To Your Mobile Number / Email Id";
                listener.activity.success = true;
                handler.sendEmptyMessage(0);
                return;
            }
            listener.activity.success = false;
            listener.activity.message = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.message = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        }
    }
}
