package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class TransferThread4 extends Thread {

    private final TransferConfirmClickListener listener;
    private final Handler handler;

    TransferThread4(TransferConfirmClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            wallettransfer owner = listener.transfer;
        owner.statusMessage = "";
        owner.transferSucceeded = false;

        owner.requestXml = owner.buildTransactionRequest(1);
        owner.requestSignature = SessionActivity.sha512Safe(owner.requestXml);
        owner.requestXml = SessionActivity.appendChecksum(owner.requestXml, owner.requestSignature);

        b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
            b.a.a.o0.d httpParams = httpClient.getParams();
        b.a.a.o0.c.h(httpParams, 120000);
        b.a.a.o0.c.i(httpParams, 120000);

            b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e("https://mobile.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new b.a.a.n0.l("strRequest", owner.requestXml));
            b.a.a.h0.n.a_2 entity = new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8");
        httpPost.q(entity);

            b.a.a.j httpResponse = httpClient.execute(httpPost).c();
        if (httpResponse != null) {
                owner.responseXml = b.a.a.q0.d.d(httpResponse).toUpperCase();
                if (owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                if (owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                    owner.statusMessage = owner.getResources().getString(R.string.errMsg1);
                } else {
                    owner.statusMessage = owner.getResources().getString(R.string.errMsg2);
                }
                handler.sendEmptyMessage(0);
                return;
            }
        }

            if (owner.responseXml.indexOf("VSTLRESPONSE") <= 0) {
            owner.statusMessage = owner.getResources().getString(R.string.errMsg3);
            handler.sendEmptyMessage(0);
            return;
        }

            if (SessionActivity.getTagValue(owner.responseXml, "RESULTCODE").equals("0")) {
            owner.statusMessage = owner.getResources().getString(R.string.transactiondonesuc);
            owner.transferSucceeded = true;
                handler.sendEmptyMessage(0);
            } else {
                owner.transferSucceeded = false;
                owner.statusMessage = SessionActivity.getTagValue(owner.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
        }
    } catch (Exception e) {
            e.printStackTrace();
            listener.transfer.statusMessage = listener.transfer.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
    }
}
}
