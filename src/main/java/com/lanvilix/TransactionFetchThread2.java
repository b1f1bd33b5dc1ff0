/*
 * Fetches the transaction list for the account picked in the listener's spinner, on its own
 * thread. It builds and checksums the request through the activity, posts it, and stores the
 * upper-cased reply in the activity's responseXml. The reply is then checked in this order: an
 * HTML error page, no VSTLRESPONSE element, a checksum mismatch over the unescaped body, and
 * finally RESULTCODE. The first check that fails sets errorMessage, to a resource text or the
 * server's RESULTDESC, and stops. Every outcome, an exception included, posts the same empty
 * message 0, so only errorMessage and responseXml carry the result.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class TransactionFetchThread2 extends Thread {
		
	/**
	 * The listener supplies two things: the activity, whose fields hold the request and the
	 * result, and the spinner that gives the account.
	 */
	final TransactionsClickListener listener;
	final Handler handler;
	
	TransactionFetchThread2 ( TransactionsClickListener listener , Handler handler ){
		
		this.listener = listener;
		this.handler = handler;
	}//TransactionFetchThread constructor ends here
	
	  public void run() {
              
                    // The client is created outside the try so that the finally block can shut it
                    // down on every path.
                    final HttpClient httpClient = new DefaultHttpClient();
                    try {

                                            // These are reset first so that a previous fetch's
                                            // error or reply is never taken for this one's.
                                            listener.activity.errorMessage = "";
                                            listener.activity.responseXml = null;
                                            // The spinner's selected item is read from this worker
                                            // thread, and its text is what buildRequest receives
                                            // as the account.
                                            listener.activity.requestMessage = listener.activity
                                                            .buildRequest(listener.accountSpinner.getSelectedItem().toString());
                                            // The digest is taken over the request before
                                            // appendChecksum adds it, so these steps must stay in
                                            // this order.
                                            listener.activity.requestChecksum = SessionActivity.sha512Safe(listener.activity.requestMessage);
                                            listener.activity.requestMessage = SessionActivity.appendChecksum(listener.activity.requestMessage,
                                                            listener.activity.requestChecksum);
                                            final HttpParams httpParameters = httpClient
                                                            .getParams();
                                            // The connect and read timeouts are each 120000 ms
                                            // (two minutes). A stalled connect or read fails into
                                            // the catch block and reports errMsg5.
                                            HttpConnectionParams.setConnectionTimeout(
                                                            httpParameters,
                                                            120000);
                                            HttpConnectionParams.setSoTimeout(
                                                            httpParameters,
                                                            120000);

                                            final HttpPost httpPost = new HttpPost(
                                                            "https://ebanking.example/cbsmwwebservice/Accounts.asmx/GetTransactionListForView");

                                            // The list holds the single form field strRequest,
                                            // which the entity below URL-encodes as UTF-8.
                                            final List requestParams = new ArrayList<>();
                                            requestParams.add(new BasicNameValuePair(
                                                            "strRequest", listener.activity.requestMessage));

                                            httpPost.setEntity(new UrlEncodedFormEntity(
                                                            requestParams, "UTF-8"));



                                            final HttpEntity httpResponse = httpClient
                                                            .execute(httpPost).getEntity();



                                            // Response Wrapping code starts here
                                            if (httpResponse != null) {

                                                    // Upper-cased once here. The later checks for
                                                    // VSTLRESPONSE, &LT;, VSTLCHECKSUM and RESULTCODE
                                                    // depend on it.
                                                    listener.activity.responseXml = EntityUtils
                                                                    .toString(httpResponse)
                                                                    .toUpperCase();
                                                    if ((listener.activity.responseXml.toUpperCase()
                                                                    .startsWith("<!DOCTYPE"))
                                                                    || (listener.activity.responseXml
                                                                                    .toUpperCase()
                                                                                    .startsWith("<HTML><HEAD><TITLE>ERROR"))) {

                                                            // A "<!DOCTYPE" page maps to errMsg1, and any other
                                                            // HTML error page maps to errMsg2.
                                                            listener.activity.errorMessage = listener.activity.responseXml
                                                                            .toUpperCase().startsWith(
                                                                                            "<!DOCTYPE") ? listener.activity.getResources()
                                                                            .getString(R.string.errMsg1)
                                                                            : listener.activity
                                                                                            .getResources()
                                                                                            .getString(R.string.errMsg2);


                                                            handler.sendEmptyMessage(0);



                                                            return;
                                                    }
                                            }

                                            // The element name must appear after the start of the
                                            // text. In "<VSTLRESPONSE>..." it sits at index 1 and
                                            // passes, while an absent name gives -1 and errMsg3.
                                            // If the entity was null, responseXml is still null
                                            // here, so this call throws and the catch block
                                            // reports errMsg5.
                                            if (!(listener.activity.responseXml
                                                            .indexOf("VSTLRESPONSE") > 0)) {

                                                    listener.activity.errorMessage = listener.activity
                                                                    .getResources().getString(
                                                                                    R.string.errMsg3);

                                                    handler.sendEmptyMessage(0);


                                                    return;
                                            }


                                            // ------------------Response XML unwrap starts here---//

                                            final String unescapedXml = SessionActivity.replaceAllOccurrences(
                                                            SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(
                                                                            listener.activity.responseXml, "&LT;", "<"), "&GT;", ">"),
                                                                            "&AMP;", "&");

                                            // The escapes are undone with &AMP; last, so
                                            // "&AMP;LT;" becomes "&LT;", not "<". The hash covers
                                            // the VSTLRESPONSE body rewrapped in its own tags, so
                                            // the server's checksum must match exactly that text.
                                            String respData = "<VSTLRESPONSE>"
                                                            + SessionActivity.getXmlTagValue(unescapedXml, "VSTLRESPONSE")
                                                            + "</VSTLRESPONSE>";

                                            // The local digest is held in its own variable because
                                            // respData is reused on the next line for the server's
                                            // value.
                                            final String strResponseChecksum = SessionActivity.sha512Safe(respData);

                                            // checksum sent by the server, "0" when missing
                                            respData = listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0"
                                                            : SessionActivity.getXmlTagValue(unescapedXml, "VSTLCHECKSUM");



                                            // ------------------------------

                                            if (!strResponseChecksum.equalsIgnoreCase(respData)) {

                                                    // equalsIgnoreCase lets the local digest match the
                                                    // server's in either letter case, since the value
                                                    // read back from the upper-cased reply is in
                                                    // capitals. Any mismatch reports errMsg4 and stops
                                                    // before RESULTCODE is read.
                                                    listener.activity.errorMessage = listener.activity
                                                                    .getResources().getString(
                                                                                    R.string.errMsg4);

                                                    handler.sendEmptyMessage(0);


                                                    return;
                                            }

                                            // ------------------Response XML unwrap ends here---//

                                            if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE")
                                                            .equals("0")) {

                                                     // RESULTCODE "0" means success. errorMessage keeps
                                                     // the empty string set at the start, and the full
                                                     // upper-cased reply stays in responseXml.
                                                     handler.sendEmptyMessage(0);



                                            } else {

                                                    // Any other code passes the server's RESULTDESC
                                                    // through as errorMessage, still after the reply's
                                                    // checksum has matched.
                                                    listener.activity.errorMessage = SessionActivity.getTagValue(
                                                                    listener.activity.responseXml, "RESULTDESC");

                                                handler.sendEmptyMessage(0);



                                            } //else ends here


                            } catch (final Exception exception) {

                                            // Any failure in building, sending or reading the
                                            // request ends here with errMsg5. This includes a
                                            // timeout, an encoding error and a null reply.
                                            exception.printStackTrace();
                                            listener.activity.errorMessage = listener.activity
                                            .getResources().getString(R.string.errMsg5);
                                            handler.sendEmptyMessage(0);
                            } finally {
                                            // This runs on every path, the early returns included,
                                            // so the client's connections are released once the
                                            // fetch ends.
                                            httpClient.getConnectionManager().shutdown();
                            }



                        
                     } //public void run()
	
}
