/*
 * Sends one invite request off the UI thread and turns the reply into text for the user. It builds
 * the request XML on the shared screen object, appends its SHA-512 checksum and posts it as a form
 * field. It then checks the reply for HTML error pages and for a matching response checksum before
 * reading the result code. Each outcome, including an exception, stores text in the screen's
 * resultMessage and sends empty message 0, so the handler can show it and hide the progress
 * dialog.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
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

class InviteRequestThread extends Thread {

	final InviteClickListener clickListener;
	final Handler handler;
	
	InviteRequestThread(InviteClickListener listener, Handler resultHandler){
		clickListener = listener;
		handler = resultHandler;
	}
	
	public void run() {
HttpClient client = null;
try{
	
	clickListener.account.requestXml = clickListener.account.buildInviteRequest(clickListener.mobileField.getText().toString(), clickListener.nameField.getText().toString());
	
	clickListener. account.checksum = SessionActivity.sha512Safe(clickListener.account.requestXml);
	clickListener.account.requestXml = SessionActivity.appendChecksum(clickListener.account.requestXml,clickListener.account.checksum);
	// Cleared before sending, so a failure leaves no text or reply from an earlier request.
	clickListener.account.resultMessage="";
	clickListener.account.responseXml = null;
	client = new DefaultHttpClient();
	HttpParams httpParams = client.getParams();
	// 120000 ms is two minutes for connecting and two minutes for each wait on the socket.
	HttpConnectionParams.setConnectionTimeout(httpParams,120000); // timeout in milliseconds until a connection is established
	HttpConnectionParams.setSoTimeout(httpParams, 120000);		  // socket timeout in milliseconds
	HttpPost post = new HttpPost("https://bank.example/cbsmwwebservice/CoreAccounts.asmx/InvitationforAccountOpening");
	List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	// The whole checksummed XML travels as the single form field strRequest, URL-encoded in UTF-8.
	params.add(new BasicNameValuePair("strRequest", clickListener.account.requestXml)); 
	post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	HttpEntity entity = client.execute(post).getEntity();
	if (entity != null)
	{
		// Uppercased once here, so later tag and entity matching (VSTLRESPONSE, &LT;) uses upper
		// case, and RESULTDESC is shown in upper case.
		clickListener.account.responseXml = EntityUtils.toString(entity).toUpperCase();
		if (clickListener.account.responseXml.toUpperCase().startsWith("<!DOCTYPE")
			|| clickListener.account.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
		{
			// A page starting with <!DOCTYPE gets errMsg1; the other HTML error page gets errMsg2.
			clickListener.account.resultMessage = (clickListener.account.responseXml.toUpperCase().startsWith("<!DOCTYPE"))? clickListener.account.getResources().getString(R.string.errMsg1):clickListener.account.getResources().getString(R.string.errMsg2);
			handler.sendEmptyMessage(0);
			return;
		}
	}		
	// &AMP; is replaced last, so "&AMP;LT;" becomes the text "&LT;" rather than "<".
	String decodedXml = SessionActivity.replaceAllOccurrences(clickListener.account.responseXml, "&LT;", "<");
	decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&GT;", ">");
	decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&AMP;", "&");
	// Hashes the decoded VSTLRESPONSE element, rebuilt with its tags; this hash is what the
	// server's checksum is compared against.
	String responseChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE")+ "</VSTLRESPONSE>");
	String vstlChecksum;
	// A reply without VSTLCHECKSUM, or with it at index 0, is compared against "0" instead.
	if (clickListener.account.responseXml.indexOf("VSTLCHECKSUM") <= 0)
		vstlChecksum = "0";
	else	
		vstlChecksum = SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM");

	if (responseChecksum.equalsIgnoreCase(vstlChecksum) == false) {
		clickListener.account.resultMessage = clickListener.account.getResources().getString(R.string.errMsg4);
		handler.sendEmptyMessage(0);
		return;					
	}
	
	// RESULTCODE and RESULTDESC are read from the undecoded uppercase reply, not from decodedXml.
	if (SessionActivity.getTagValue(clickListener.account.responseXml, "RESULTCODE").equals("0"))
	{

		
		clickListener.account.resultMessage = "Invitation Sent Successfully";
		handler.sendEmptyMessage(0);
			}
	else
	{
		clickListener.account.resultMessage = SessionActivity.getTagValue(clickListener.account.responseXml, "RESULTDESC");
		handler.sendEmptyMessage(0);
	}
		   
} catch (Exception e) {
	e.printStackTrace();
	// Any exception ends here with errMsg5, including a missing entity, which leaves responseXml
	// null for the steps that follow.
	clickListener.account.resultMessage = clickListener.account.getResources().getString(R.string.errMsg5);
	handler.sendEmptyMessage(0);
} finally {
	// Runs on every path, so the client's connections are released after each attempt.
	if (client != null)
		client.getConnectionManager().shutdown();
}
	}
}
