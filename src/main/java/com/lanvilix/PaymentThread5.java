/*
 * Performs a payment request to the InsurancePremiumPayment method on a background thread, using
 * XML from the activity's buildOtpRequest. It hands the outcome to the handler through fields on
 * parent.activity. The request gets a SHA-512 checksum appended and is posted as the strRequest
 * form field with two-minute connect and read timeouts. The uppercased reply passes three gates in
 * turn: it must not be an HTML error page, must not mismatch VSTLCHECKSUM, and must have
 * RESULTCODE "0". Passing all three sets paymentSuccess and stores scrollId, smsSent and
 * emailSent. Any other result leaves paymentSuccess false and puts a message in statusMessage.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class PaymentThread5 extends Thread {
	
	/**
	 * parent supplies the activity whose fields serve as the shared result area between this
	 * thread and the handler.
	 */
	private final PayClickListener2 parent;
	private final Handler handler;
	
	PaymentThread5(PayClickListener2 parent, Handler handler) {
		this.parent = parent;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		HttpClient httpclient = null;
		try {
			// Resetting before any work means that an exception anywhere below leaves
			// paymentSuccess false, with only the catch's message set.
			this.parent.activity.statusMessage = "";
			this.parent.activity.paymentSuccess = false;
			// Null, not "": with no reply the lookups below throw and the catch reports errMsg5.
			this.parent.activity.responseXml = null;
			this.parent.activity.requestXml = this.parent.activity.buildOtpRequest();
			this.parent.activity.checksum = SessionActivity.sha512Safe(this.parent.activity.requestXml);
			// The checksum is computed on the bare XML and then attached by appendChecksum.
			this.parent.activity.requestXml=SessionActivity.appendChecksum(this.parent.activity.requestXml,this.parent.activity.checksum);
			httpclient = new DefaultHttpClient();
	        HttpParams httpParameters = httpclient.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
	        HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			HttpPost httppost = new HttpPost("https://ebanking.example/cbsmwwebservice/Accounts.asmx/InsurancePremiumPayment");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("strRequest",this.parent.activity.requestXml));
			// The XML is URL-encoded in UTF-8 and sent as the single form field strRequest.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpEntity response = httpclient.execute(httppost).getEntity();
			if (response != null) {
				// The body is uppercased once here, so the toUpperCase calls in the test below
				// return the same text.
				this.parent.activity.responseXml = EntityUtils.toString(response).toUpperCase();
				if (this.parent.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.parent.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (this.parent.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
						this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg1);
					}
					else {
						this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg2);
					}
					this.handler.sendEmptyMessage(0);
					return;
				}
			}
			// Entities are decoded on a copy that serves only the hash check. &AMP; goes last, so
			// an escaped "&AMP;GT;" ends as "&GT;" rather than ">".
			String decodedXml=SessionActivity.replaceAllOccurrences(this.parent.activity.responseXml,"&LT;","<");
			decodedXml=SessionActivity.replaceAllOccurrences(decodedXml,"&GT;",">");
			decodedXml=SessionActivity.replaceAllOccurrences(decodedXml,"&AMP;","&");
			// the response checksum is computed and compared with the one received
			String checksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
			// A mismatch is reported only when VSTLCHECKSUM is found past position 0. The
			// comparison ignores case, so hashes that differ only in letter case still match.
			if (this.parent.activity.responseXml.indexOf("VSTLCHECKSUM") > 0 && !checksum.equalsIgnoreCase(SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM"))) {
				this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg4);
				this.handler.sendEmptyMessage(0);
				return;
			}
			// Only RESULTCODE "0" counts as success. Other codes pass the server's RESULTDESC
			// through as statusMessage.
			if (SessionActivity.getTagValue(this.parent.activity.responseXml,"RESULTCODE").equals("0")) {
				this.parent.activity.statusMessage = "";
				this.parent.activity.scrollId = SessionActivity.getTagValue(this.parent.activity.responseXml,"SCROLLID");
                this.parent.activity.smsSent = SessionActivity.getTagValue(this.parent.activity.responseXml,"SMSSENT");
                this.parent.activity.emailSent = SessionActivity.getTagValue(this.parent.activity.responseXml,"EMAILSENT");
                this.parent.activity.paymentSuccess = true;
                this.handler.sendEmptyMessage(0);
				return;
			}
			else {
				this.parent.activity.paymentSuccess = false;
				this.parent.activity.statusMessage = SessionActivity.getTagValue(this.parent.activity.responseXml,"RESULTDESC");
				this.handler.sendEmptyMessage(0);
				return;
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg7);
		} 
		catch (ConnectTimeoutException e) {
			e.printStackTrace();
			this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg6);
		} 
		catch (Exception e) {
			e.printStackTrace();
			this.parent.activity.statusMessage = this.parent.activity.getResources().getString(R.string.errMsg5);
		}
		finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		// This line is reached only from the catch blocks, because every branch in the try sends
		// its message and returns.
		this.handler.sendEmptyMessage(0);
		return;
	}
}
