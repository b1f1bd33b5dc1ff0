/*
 * Requests a transfer on a background thread and stores the outcome on clickListener.transaction,
 * which TransferResultHandler2 reads after the one posted message. The request XML is built,
 * hashed, given its checksum and posted as the strRequest form field. The upper-cased reply is
 * checked for HTML error pages, entity-decoded for checksum verification and accepted only if its
 * VSTLCHECKSUM matches the hash of the VSTLRESPONSE body. After that, RESULTCODE either stores the
 * scroll id and OTP delivery flags or shows RESULTDESC. Every return and catch sets resultMessage
 * and posts one empty message, and finally shuts the client down.
 */
package com.lanvilix;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

class TransferThread3 extends Thread
{
	TransferClickListener3 clickListener;
	Handler resultHandler;
	
	TransferThread3(TransferClickListener3 clickListener, Handler resultHandler)
	{
		this.clickListener = clickListener;
		this.resultHandler = resultHandler;
	}
	
	@Override
	public void run()
	{
		HttpClient httpClient = null;
		try
		{
			// Resetting the message and flag first means that any early exit reports only this
			// attempt.
			clickListener.transaction.resultMessage = "";
			clickListener.transaction.success = false;
			
			clickListener.transaction.requestXml = clickListener.transaction.buildRequestXml("", "", 0);
			// The checksum is computed over the unsigned XML, so this must come before
			// appendChecksum rewrites requestXml.
			clickListener.transaction.checksum = SessionActivity.sha512Safe(clickListener.transaction.requestXml);
			clickListener.transaction.requestXml = SessionActivity.appendChecksum(clickListener.transaction.requestXml, 
					clickListener.transaction.checksum);
			// Null, not "": with no reply the decoding below throws and the catch reports errMsg5.
			clickListener.transaction.responseXml = null;
			
			httpClient = new DefaultHttpClient();
			
			// Prepare a request object
			HttpParams params = httpClient.getParams();
			// Two minutes for connecting and two minutes between reads, both given in
			// milliseconds.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			
			HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");
			
			List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
	       
	       	reqParams.add(new BasicNameValuePair("strRequest",clickListener.transaction.requestXml));
	       
	       	httpPost.setEntity(new UrlEncodedFormEntity(reqParams, "UTF-8"));
	       	HttpResponse rp = httpClient.execute(httpPost);
		 
			HttpEntity resEntity = rp.getEntity();
		 
			if (resEntity != null) 
			{    
				// Upper-casing here is why the entity strings and tag names below are all written
				// in capitals.
				clickListener.transaction.responseXml = EntityUtils.toString(resEntity).toUpperCase();
				
				if (clickListener.transaction.responseXml.toUpperCase().startsWith("<!DOCTYPE") || 
					clickListener.transaction.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					// A page starting with <!DOCTYPE reports errMsg1, and the other error-page
					// prefix reports errMsg2.
					if (clickListener.transaction.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						clickListener.transaction.resultMessage = clickListener.transaction.getResources().getString(R.string.errMsg1);
					else
						clickListener.transaction.resultMessage = clickListener.transaction.getResources().getString(R.string.errMsg2);
					
					resultHandler.sendEmptyMessage(0);
					return;	
				}
			}
			
		 	String decodedResponseXml = clickListener.transaction.responseXml;
			
		 	decodedResponseXml = SessionActivity.replaceAllOccurrences(decodedResponseXml, "&LT;", "<");
		 	decodedResponseXml = SessionActivity.replaceAllOccurrences(decodedResponseXml, "&GT;", ">");
		 	// &AMP; is replaced last so that "&AMP;GT;" decodes to "&GT;" and not further into
		 	// ">".
		 	decodedResponseXml = SessionActivity.replaceAllOccurrences(decodedResponseXml, "&AMP;", "&");
		 	
		 	String responseVstlResponse = decodedResponseXml;
		 	
		 	// The hashed text is the VSTLRESPONSE body wrapped again in its own tags, because the
		 	// received checksum is compared against that hash.
		 	responseVstlResponse = "<VSTLRESPONSE>" + 
		 			SessionActivity.getXmlTagValue(responseVstlResponse, "VSTLRESPONSE") + 
		 			"</VSTLRESPONSE>";
		 	
		 	String vstlCheckSum = SessionActivity.sha512Safe(responseVstlResponse);
		 	// Without a VSTLCHECKSUM tag, or when it sits at index 0, the received value is taken
		 	// as the string "0".
		 	String vstlCheckSumReceived = clickListener.transaction.responseXml.indexOf("VSTLCHECKSUM") > 0?
					SessionActivity.getXmlTagValue(decodedResponseXml, "VSTLCHECKSUM"):"0";
			
			// The comparison ignores case because the received checksum was upper-cased along with
			// the reply. A mismatch skips RESULTCODE entirely and reports errMsg4.
			if (vstlCheckSum.equalsIgnoreCase(vstlCheckSumReceived))
			{
			    String result = SessionActivity.getTagValue(clickListener.transaction.responseXml, "RESULTCODE");
							
				// Code "0" keeps the scroll id and the SMS and email flags for the OTP step and
				// leaves resultMessage empty. Any other code shows RESULTDESC.
				if (result.equals("0"))
				{
					clickListener.transaction.resultMessage = "";
					clickListener.transaction.scrollId = SessionActivity.getTagValue(clickListener.transaction.responseXml, "SCROLLID");
					clickListener.transaction.smsSent = SessionActivity.getTagValue(clickListener.transaction.responseXml, "SMSSENT");
					clickListener.transaction.emailSent = SessionActivity.getTagValue(clickListener.transaction.responseXml, "EMAILSENT");
					clickListener.transaction.success = true;	
				}
				else
				{
					clickListener.transaction.success = false;   
					clickListener.transaction.resultMessage = SessionActivity.getTagValue(clickListener.transaction.responseXml, "RESULTDESC");   
				}
			
				// One message is posted after either branch, once every field the handler reads
				// has been set.
				resultHandler.sendEmptyMessage(0);
				return;
			}
			else
			{
				clickListener.transaction.resultMessage = clickListener.transaction.getResources().getString(R.string.errMsg4);
				resultHandler.sendEmptyMessage(0);
				return;
			}

		}
		catch(HttpResponseException e)
		{
		 	e.printStackTrace();
		 	clickListener.transaction.resultMessage = clickListener.transaction.getResources().getString(R.string.errMsg7);
		 	resultHandler.sendEmptyMessage(0);
		 	return;
			
		}
		catch (ConnectTimeoutException e)
		{
		 	e.printStackTrace();
		 	clickListener.transaction.resultMessage = clickListener.transaction.getResources().getString(R.string.errMsg6);
		 	resultHandler.sendEmptyMessage(0);
		 	return;
		}
		catch(Exception e)
		{
		 	e.printStackTrace();
		 	clickListener.transaction.resultMessage = clickListener.transaction.getResources().getString(R.string.errMsg5);
		 	resultHandler.sendEmptyMessage(0);
		 	return;
		}
		finally
		{
			// The finally block releases the client's connections after every return or caught
			// exception.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	
	}

}
