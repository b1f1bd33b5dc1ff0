package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class VerifyOtpThread extends Thread {
    final VerifyOtpClickListener listener;
    final Handler handler;

    VerifyOtpThread(VerifyOtpClickListener listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        try {
            listener.activity.requestXml = listener.activity.buildConfirmRequestXml();

            listener.activity.requestSignature = SessionActivity.sha512Safe(listener.activity.requestXml);

            listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);

            listener.activity.errorMessage = "";
            listener.activity.responseXml = "";

            b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
            b.a.a.o0.d httpParams = httpClient.getParams();
            b.a.a.o0.c.h(httpParams, 120000);
            b.a.a.o0.c.i(httpParams, 120000);

            b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e(
                    "https://ebanking.bank.example/cbsmwwebservice/Login.asmx/ForgotUserID");

            List nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new b.a.a.n0.l("strRequest", listener.activity.requestXml));

            httpPost.q(new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8"));
            b.a.a.j entity = httpClient.execute(httpPost).c();
            if (entity != null) {
                listener.activity.responseXml = b.a.a.q0.d.d(entity).toUpperCase();

                if (listener.activity.responseXml.startsWith("<!DOCTYPE")
                        || listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.responseXml.startsWith("<!DOCTYPE")) {
                        listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg1);
                    } else {
                        listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }

                int tagInd = listener.activity.responseXml.indexOf("VSTLRESPONSE");
                if (tagInd <= 0) {
                    listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg3);
                    handler.sendEmptyMessage(0);
                    return;
                }

                if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                    listener.activity.errorMessage = "";
                    handler.sendEmptyMessage(0);
                } else {
                    listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
                    handler.sendEmptyMessage(0);
                }
            } else {
                listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg7);
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        }
    }
}
