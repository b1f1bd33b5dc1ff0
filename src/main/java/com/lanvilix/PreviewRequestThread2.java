package com.lanvilix;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the preview request and stores the outcome on the activity for PreviewResultHandler to
 * read.
 */
class PreviewRequestThread2 extends Thread {
    final SubmitClickListener10 listener;
    final Handler handler;
    PreviewRequestThread2(SubmitClickListener10 listener, Handler handler){
        this.listener=listener;
        this.handler= handler;
    }
    @Override
    public void run() {


        listener.activity.requestXml = listener.activity.buildPreviewRequest();
        // Hash first, then append, so the checksum is computed over the request without itself.
        listener.activity.requestHash = SessionActivity.sha512Safe(listener.activity.requestXml);
        listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml,
                listener.activity.requestHash);

        try {
            b.a.a.h0.g httpclient = new b.a.a.l0.h.h();
            b.a.a.o0.d params = httpclient.getParams();
            b.a.a.o0.c.h(params, 120000);
            b.a.a.o0.c.i(params, 120000);

            b.a.a.h0.o.b_2 post = new b.a.a.h0.o.e(
                    "https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/RegistereKashAccount");

            List<b.a.a.n0.l> nameValuePairs = new ArrayList<b.a.a.n0.l>();
            nameValuePairs.add(new b.a.a.n0.l("strRequest",
                    listener.activity.requestXml));
            post.q(new b.a.a.h0.n.a_2(nameValuePairs,"UTF-8"));

            b.a.a.j resEntity = httpclient.execute(post).c();
            if(resEntity!=null)
            {
                listener.activity.response = b.a.a.q0.d.d(resEntity).toUpperCase();
                if(listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
                    return;
                }
            }


            Log.d(eCashUpdateRegistration.logTag, "get account no response: " + listener.activity.response);

            if (SessionActivity.getTagValue(listener.activity.response, "RESULTCODE").equals("0")) {
                // The empty string tells PreviewResultHandler, which tests its length, that the
                // preview succeeded.
                listener.activity.errorMessage = "";
            } else {
                listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.response,
                        "RESULTDESC");
            }

            handler.sendEmptyMessage(0);

        } catch (Exception e) {
            e.printStackTrace();
            // Network or parsing failures show one generic message, and the handler is still
            // signalled so the progress dialog closes.
            listener.activity.errorMessage = listener.activity.getResources().
                    getString(R.string.errMsg5);
            handler.sendEmptyMessage(0);
        }
    }
}
