package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class GenerateTransactionThread extends Thread {
    final ConfirmClickListener19 listener;
    final Handler handler;

    GenerateTransactionThread(ConfirmClickListener19 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * message and isSuccessful are reset first so an earlier result cannot show through. Every
     * path then sends exactly one message, which dismisses the dialog.
     */
    public void run() {
        newdeposit newdeposit;
        try {
            newdeposit = listener.deposit;
            newdeposit.message = "";
            newdeposit.isSuccessful = Boolean.valueOf(false);
            newdeposit = listener.deposit;
            newdeposit.request = newdeposit.buildReference("");
            // As in loadSchemes, the checksum is computed before it is appended, so it never
            // covers itself.
            listener.deposit.checksum = SessionActivity.sha512Safe(listener.deposit.request);
            listener.deposit.request = SessionActivity.appendChecksum(listener.deposit.request, listener.deposit.checksum);
            b.a.a.h0.g httpclient = new b.a.a.l0.h.h();
            b.a.a.o0.d params = httpclient.getParams();
            b.a.a.o0.c.h(params, 120000);
            b.a.a.o0.c.i(params, 120000);
            b.a.a.h0.o.b_2 httppost = new b.a.a.h0.o.e("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new b.a.a.n0.l("strRequest", listener.deposit.request));
            httppost.q(new b.a.a.h0.n.a_2(nameValuePairs, "UTF-8"));
            b.a.a.j entity = httpclient.execute(httppost).c();
            // If entity is null, response keeps whatever the last request stored.
            if (entity != null) {
                listener.deposit.response = b.a.a.q0.d.d(entity).toUpperCase();
                if (listener.deposit.response.toUpperCase().startsWith("<!DOCTYPE") || listener.deposit.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    newdeposit newdeposit2;
                    if (listener.deposit.response.toUpperCase().startsWith("<!DOCTYPE")) {
                        newdeposit2 = listener.deposit;
                        newdeposit2.message = listener.deposit.getResources().getString(R.string.errMsg1);
                    } else {
                        newdeposit2 = listener.deposit;
                        newdeposit2.message = listener.deposit.getResources().getString(R.string.errMsg2);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // Entities are uppercase because the response was uppercased. &AMP; is replaced last
            // so that "&AMP;LT;" becomes "&LT;" and not "<".
            String strResponse = SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(listener.deposit.response, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
            // The response is accepted only if the checksum of the rebuilt VSTLRESPONSE element
            // matches VSTLCHECKSUM. The comparison ignores case, and a response without that tag
            // is compared against "0".
            if (SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(strResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>").equalsIgnoreCase(listener.deposit.response.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(strResponse, "VSTLCHECKSUM"))) {
                // RESULTCODE "0" means success, and SCROLLID is appended to the success text.
                if (SessionActivity.getTagValue(listener.deposit.response, "RESULTCODE").equals("0")) {
                    newdeposit = listener.deposit;
                    newdeposit.message = listener.deposit.getResources().getString(R.string.fundsuccemsg) + SessionActivity.getTagValue(listener.deposit.response, "SCROLLID");
                    listener.deposit.isSuccessful = Boolean.valueOf(true);
                    handler.sendEmptyMessage(0);
                    return;
                }
                newdeposit = listener.deposit;
                listener.deposit.isSuccessful = Boolean.valueOf(false);
                newdeposit.message = SessionActivity.getTagValue(listener.deposit.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
            // A checksum mismatch gets its own error text.
            newdeposit = listener.deposit;
            newdeposit.message = listener.deposit.getResources().getString(R.string.errMsg4);
            handler.sendEmptyMessage(0);
        } catch (b.a.a.h0.d e) {
            e.printStackTrace();
            newdeposit = listener.deposit;
            newdeposit.message = listener.deposit.getResources().getString(R.string.errMsg7);
            handler.sendEmptyMessage(0);
        } catch (b.a.a.i0.f e2) {
            e2.printStackTrace();
            newdeposit = listener.deposit;
            newdeposit.message = listener.deposit.getResources().getString(R.string.errMsg6);
            handler.sendEmptyMessage(0);
        } catch (Exception e3) {
            e3.printStackTrace();
            newdeposit = listener.deposit;
            newdeposit.message = listener.deposit.getResources().getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        }
    }
}
