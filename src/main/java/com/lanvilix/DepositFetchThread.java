/*
 * Runs one deposit-details lookup away from the calling thread for the screen reached through
 * listener.activity. It builds and signs a request for the account selected in the spinner, clears
 * that screen's result fields, and posts the request form-encoded. It then checks the reply and
 * copies its values back into those fields. Each path, including an exception, ends by sending
 * empty message 0 through handler, whose owner then reads errorMessage and the other fields. An
 * empty errorMessage after that message means the deposit values were filled.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the two references it is given; a Thread can be started once, so each fetch needs a
 * new instance.
 */
class DepositFetchThread extends Thread {

	final DepositClickListener2 listener;

	final Handler handler;

	DepositFetchThread(
			DepositClickListener2 listener,Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpClient httpClient = null;
		try {
			// The checksum is taken over the bare request before appendChecksum adds it, so
			// requestXml is reassigned twice and these three steps must keep this order.
			listener.activity.requestXml =  listener.activity.buildDepositRequest(listener.accountSpinner
					.getSelectedItem().toString());
			listener.activity.requestChecksum = SessionActivity.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestChecksum);

			// Clearing every field before the network call means a failed fetch never leaves
			// values from an earlier account for the handler's owner to show.
			listener.activity.errorMessage = "";
			listener.activity.receiptNumber = "";
			listener.activity.accountStatus = "";
			listener.activity.accountName = "";
			listener.activity.accountType = "";
			listener.activity.depositDate="";
			listener.activity.depositAmount="";
			listener.activity.maturityDate="";
			listener.activity.maturityAmount="";
			listener.activity.interestRate="";
			listener.activity.currencyCode="";
			listener.activity.interestAmount="";
			listener.activity.displayedRate="";
			listener.activity.responseXml = null;
	
			httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Both the read and the connect timeout are 120000 ms, two minutes each, so a stalled
			// server can hold this thread that long per phase.
			HttpConnectionParams.setSoTimeout(params, 120000);
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			
			HttpPost httpRequest = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GETDEPOSITDETAILSLIST");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("strRequest",
					listener.activity.requestXml));
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The whole reply is upper-cased, so every later tag lookup uses upper-case names
				// and the values copied out are upper case as well.
				listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();

				// An HTML page in place of XML selects errMsg1 for a doctype page or errMsg2 for a
				// page titled as an error, and stops before any checksum work.
				if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")
						|| listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
						listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg1);
					} else {
						listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg2);
					}
					handler.sendEmptyMessage(0);
					return;
				}
			}

			// the checksum is computed over the unescaped response; the stored response stays as received
			String unescapedXml = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<");
			unescapedXml = SessionActivity.replaceAllOccurrences(unescapedXml, "&GT;", ">");
			unescapedXml = SessionActivity.replaceAllOccurrences(unescapedXml, "&AMP;", "&");
			String localChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>"
					+ SessionActivity.getXmlTagValue(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
			// When the reply has no checksum tag, the remote value becomes "0" and is then
			// compared with the locally computed value.
			String remoteChecksum = listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : SessionActivity.getXmlTagValue(
					unescapedXml, "VSTLCHECKSUM");
			// The comparison ignores case; on a mismatch only errMsg4 is set, and every deposit
			// field stays empty.
			if (!localChecksum.equalsIgnoreCase(remoteChecksum)) {
				listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg4);
				handler.sendEmptyMessage(0);
				return;
			}

			// Result code "0" is success: the tags ending in 1 are copied, and displayedRate and
			// interestRate both read INTERESTRATE1.
			if (SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE").equals("0")) {
				listener.activity.errorMessage ="";
				listener.activity.receiptNumber = SessionActivity.getTagValue(listener.activity.responseXml, "RECEIPTNUMBER1");
				listener.activity.depositAmount = SessionActivity.getTagValue(listener.activity.responseXml, "DEPOSITAMOUNT1");
				listener.activity.interestRate = SessionActivity.getTagValue(listener.activity.responseXml, "INTERESTRATE1");
				listener.activity.depositDate = SessionActivity.getTagValue(listener.activity.responseXml, "DEPOSITDATE1");
				listener.activity.maturityDate = SessionActivity.getTagValue(listener.activity.responseXml, "MATURITYDATE1");
				listener.activity.maturityAmount = SessionActivity.getTagValue(listener.activity.responseXml, "MATURITYAMOUNT1");
				listener.activity.currencyCode = SessionActivity.getTagValue(listener.activity.responseXml, "CURRENCYCODE1");
				listener.activity.interestAmount = SessionActivity.getTagValue(listener.activity.responseXml, "INTERESTAMOUNT1");
				listener.activity.displayedRate = SessionActivity.getTagValue(listener.activity.responseXml, "INTERESTRATE1");
				handler.sendEmptyMessage(0);
				return;
			}

			// Any other result code shows the server's RESULTDESC text as the error.
			listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");
			handler.sendEmptyMessage(0);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, whether from the network, parsing or resources, becomes the generic
			// errMsg5; fields cleared earlier stay empty.
			listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		} finally {
			// Runs after every return as well as after exceptions. httpClient is null only when an
			// exception came before the client was created.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
