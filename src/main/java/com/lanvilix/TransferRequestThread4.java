package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class TransferRequestThread4 extends Thread {

    final TransferSubmitListener listener;
    final Handler handler;

    TransferRequestThread4(final TransferSubmitListener listener, final Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            listener.activity.strMessage = "";
            listener.activity.success = false;
            listener.activity.requestXML = listener.activity.buildRequestXml();
            listener.activity.checkSum = SessionActivity.sha512Safe(listener.activity.requestXML);
            listener.activity.requestXML = SessionActivity.appendChecksum(listener.activity.requestXML,
                    listener.activity.checkSum);
            b.a.a.h0.g client = new b.a.a.l0.h.h();
            b.a.a.o0.d httpParams = client.getParams();
            b.a.a.o0.c.h(httpParams, 120000);
            b.a.a.o0.c.i(httpParams, 120000);
            b.a.a.h0.o.b_2 post = new b.a.a.h0.o.e("https://mobile.bank.example/cbsmwwebservice/USSDService.asmx/TransferMPesaB2C");
            List nvpairs = new ArrayList<>();
            nvpairs.add(new b.a.a.n0.l("strRequest", listener.activity.requestXML));
            post.q(new b.a.a.h0.n.a_2(nvpairs, "UTF-8"));
            b.a.a.j httpEntity = client.execute(post).c();
            if (httpEntity != null) {
                listener.activity.responseXML = b.a.a.q0.d.d(httpEntity).toUpperCase();
                if (listener.activity.responseXML.toUpperCase().startsWith("<!DOCTYPE")
                        || listener.activity.responseXML.toUpperCase().startsWith(
                        "<HTML><HEAD><TITLE>ERROR"))
                {
                    listener.activity.strMessage = (listener.activity.responseXML.toUpperCase().startsWith(
                            "<!DOCTYPE") ? listener.activity.getResources().getString(R.string.errMsg1)
                            : listener.activity.getResources().getString(R.string.errMsg2));
                    handler.sendEmptyMessage(0);
                    return;
                }
                ;
            }
            ;

            String resultCode = SessionActivity.getTagValue(listener.activity.responseXML, "RESULTCODE");
            if (resultCode.equals("0")) {
                listener.activity.strMessage = "";
                listener.activity.strScrollId = SessionActivity.getTagValue(listener.activity.responseXML, "SCROLLID");
                listener.activity.strSMSSent = SessionActivity.getTagValue(listener.activity.responseXML, "SMSSENT");
                listener.activity.strEmailSent = SessionActivity.getTagValue(listener.activity.responseXML,
                        "EMAILSENT");
                listener.activity.success = true;
                handler.sendEmptyMessage(0);
            } else {
                listener.activity.success = false;
                listener.activity.strMessage = SessionActivity.getTagValue(listener.activity.responseXML, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
            ;

        } catch (b.a.a.h0.d ex) {
            ex.printStackTrace();
            listener.activity.strMessage = listener.activity.getResources().getString(R.string.errMsg7);
            handler.sendEmptyMessage(0);
        } catch (b.a.a.i0.f ex) {
            ex.printStackTrace();
            listener.activity.strMessage = listener.activity.getResources().getString(R.string.errMsg6);
            handler.sendEmptyMessage(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.activity.strMessage = listener.activity.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        }
        ;
    }
}
