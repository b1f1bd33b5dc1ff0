package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Performs the GETIMPSTRN call off the UI thread. Every path ends in one handler message, which
 * dismisses the progress dialog.
 */
class RequestThread extends Thread
{
	final SubmitClickListener4 listener;
	final Handler handler;
	
	RequestThread(SubmitClickListener4 listener, Handler handler)
	{
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		HttpClient httpclient = null;
		try
		{
			// "", not null: ResultHandler4 reads RESULTCODE from it on every path; with no reply the
			// lookups below throw and the catch reports errMsg5.
			listener.transfer.response = "";
			// Reads the EditText from this worker thread.
			listener.transfer.requestXml = listener.transfer.buildImpsRequest("", listener.transfer.referenceno.getText().toString());
			listener.transfer.checksum = SessionActivity.sha512Safe(listener.transfer.requestXml);
			listener.transfer.requestXml = SessionActivity.appendChecksum(listener.transfer.requestXml, listener.transfer.checksum);

			// Cleared after the request is built; an exception thrown before this point still sets
			// it in the catch.
			listener.transfer.errorMessage = "";
			// Set up the client parameters.
			httpclient = new DefaultHttpClient();
			HttpParams httpparams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpparams, 120000);
			HttpConnectionParams.setSoTimeout(httpparams, 120000);
			// do http post
			HttpPost request = new HttpPost("https://mobile-banking.example/cbsmwwebservice/Accounts.asmx/GETIMPSTRN");
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("strRequest", listener.transfer.requestXml));
			request.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			HttpEntity entity = httpclient.execute(request).getEntity();
			if (entity != null)
			{
				// Uppercased here, so the entity names below must be matched as "&LT;", "&GT;" and
				// "&AMP;".
				listener.transfer.response = EntityUtils.toString(entity).toUpperCase();
				// Look for the known invalid responses
				if (listener.transfer.response.toUpperCase().startsWith("<!DOCTYPE") || listener.transfer.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					// A DOCTYPE page maps to errMsg1, an HTML error page to errMsg2.
					listener.transfer.errorMessage = (listener.transfer.response.toUpperCase().startsWith("<!DOCTYPE")) 
							? listener.transfer.getResources().getString(R.string.errMsg1) : listener.transfer.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}
			// Verify the checksum of the response
			{
				// "&AMP;" is decoded last so "&AMP;LT;" becomes "&LT;" rather than "<". The
				// VSTLRESPONSE content is wrapped in its tags again, then hashed. The result is
				// compared ignoring case with VSTLCHECKSUM, since uppercasing changed the hex
				// digits. If the tag is missing, the hash is compared with "0".
				String decodedXml = SessionActivity.replaceAllOccurrences(
						SessionActivity.replaceAllOccurrences(SessionActivity.replaceAllOccurrences(listener.transfer.response, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
				String responseElement = "<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>";
				String computedChecksum = SessionActivity.sha512Safe(responseElement);
				String receivedChecksum = (listener.transfer.response.indexOf("VSTLCHECKSUM") > 0) ? SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM") : "0";
				if (!computedChecksum.equalsIgnoreCase(receivedChecksum))
				{
					listener.transfer.errorMessage = listener.transfer.getResources().getString(R.string.errMsg4);
					handler.sendEmptyMessage(0);
					return;
				}
			}
			if (SessionActivity.getTagValue(listener.transfer.response, "RESULTCODE").equals("0"))
			{
				// The query succeeded, display the result
				handler.sendEmptyMessage(0);
			}
			else
			{
				// The query failed, inform the user
				listener.transfer.errorMessage = SessionActivity.getTagValue(listener.transfer.response, "RESULTDESC");
				handler.sendEmptyMessage(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, network or parsing, reports errMsg5.
			listener.transfer.errorMessage = listener.transfer.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		}
		finally
		{
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}
}
