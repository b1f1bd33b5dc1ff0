/*
 * Background worker for the submit step. It sends buildOtherValidateRequest, which also carries
 * the code field, bank and branch, to the endpoint AccountCheckThread uses. The result goes into
 * the activity's added flag and message, and one empty message to SubmitHandler then updates the
 * screen.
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

class SubmitThread extends Thread
{
	final SubmitListener listener;
	final Handler handler;

	SubmitThread(SubmitListener paramSubmitListener, Handler paramHandler)
	{
		listener = paramSubmitListener;
		handler = paramHandler;
	}

	public void run()
	{
		HttpClient httpclient = null;
		try
		{
			listener.activity.message = "";
			listener.activity.response = "";
			// This request is built for every transfer type; for an own beneficiary the bank and
			// branch values cleared by SubmitListener go in as empty text.
			listener.activity.request = listener.activity.buildOtherValidateRequest();
			// Hash first, then attach, so the checksum covers the request without itself.
			listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.request);
			listener.activity.request = SessionActivity.appendChecksum(listener.activity.request, listener.activity.checksum);
			httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/IsValidBeneficiaryDetails");
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("strRequest", listener.activity.request));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairList, HTTP.UTF_8));
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity != null)
			{
				// The body is upper-cased once here, so the later toUpperCase calls return the
				// same text.
				listener.activity.response = EntityUtils.toString(httpEntity).toUpperCase();

				if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE"))
						listener.activity.message = listener.activity.getResources().getString(R.string.errMsg1);
					else
						listener.activity.message = listener.activity.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}

			// With no entity response is still "", indexOf returns -1 and errMsg3 is reported.
			if (listener.activity.response.indexOf("VSTLRESPONSE") > 0)
				if (SessionActivity.getTagValue(listener.activity.response, "RESULTCODE").equals("0"))
				{
					// added true makes SubmitHandler show the confirm table with the values
					// SubmitListener stored; no names are read from this reply.
					listener.activity.added = true;
					listener.activity.message = "";
					handler.sendEmptyMessage(0);
					return;
				}
				else
				{
					listener.activity.added = false;
					// RESULTDESC holds the service's reason, which SubmitHandler puts in the
					// message view.
					listener.activity.message = SessionActivity.getTagValue(listener.activity.response, "RESULTDESC");
					handler.sendEmptyMessage(0);
					return;
				}

			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg3);
			handler.sendEmptyMessage(0);
			return;
		}
		catch (Exception e)
		{
			// Any exception, from the request or from the tag lookups, reports errMsg5.
			e.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		}
		finally
		{
			// Null only when an exception came before the client was created.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}
}
