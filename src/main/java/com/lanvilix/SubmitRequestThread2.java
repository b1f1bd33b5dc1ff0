package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;

class SubmitRequestThread2 extends Thread {
    final SubmitClickListener3 listener;
    final Handler handler;

    SubmitRequestThread2(SubmitClickListener3 listener, Handler paramHandler) {
        this.listener = listener;
        this.handler = paramHandler;
    }

    @Override
    public void run() {
        this.listener.service.requestXml = this.listener.service.buildPushRequest();
        this.listener.service.requestSignature = SessionActivity.sha512Safe(this.listener.service.requestXml);
        this.listener.service.requestXml = SessionActivity.appendChecksum(this.listener.service.requestXml, this.listener.service.requestSignature);
        try {
            b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
            b.a.a.o0.d params = httpClient.getParams();
            b.a.a.o0.c.h(params, 120000);
            b.a.a.o0.c.i(params, 120000);
            b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/MakePaymentTIGOPush");
            ArrayList nameValuePairs = new ArrayList();
            nameValuePairs.add(new b.a.a.n0.l("strRequest", this.listener.service.requestXml));
            httpPost.q(new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8"));
            b.a.a.j entity = httpClient.execute(httpPost).c();
            if (entity != null) {
                this.listener.service.responseText = b.a.a.q0.d.d(entity).toUpperCase();
                if (this.listener.service.responseText.toUpperCase().startsWith("<!DOCTYPE")) {
                    return;
                }
                if (this.listener.service.responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    return;
                }
            }
            if (SessionActivity.getTagValue(this.listener.service.responseText, "RESULTCODE").equals("0")) {
                this.listener.service.errorMessage = "";
                this.handler.sendEmptyMessage(0);
            } else {
                this.listener.service.errorMessage = SessionActivity.getTagValue(this.listener.service.responseText, "RESULTDESC");
                this.handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.service.errorMessage = this.listener.service.getResources().getString(R.string.errMsg5);
            this.handler.sendEmptyMessage(0);
        }
    }
}
