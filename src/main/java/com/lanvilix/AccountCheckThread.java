/*
 * Background worker for the account lookup. It builds the request from the activity's fields,
 * posts it as the form field strRequest, and writes the outcome into the activity's message, names
 * and added flag. Each path ends with one empty message to the handler, which then updates the
 * screen on the main thread.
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

class AccountCheckThread extends Thread
{
	final AccountCheckListener listener;
	final Handler handler;

	AccountCheckThread(AccountCheckListener paramAccountCheckListener, Handler paramHandler)
	{
		listener = paramAccountCheckListener;
		handler = paramHandler;
	}

	public void run()
	{
		HttpClient httpclient = null;
		try
		{
			listener.activity.message = "";
			listener.activity.response = "";
			listener.activity.request = listener.activity.buildOwnValidateRequest();
			// The checksum is computed over the request before it is attached, so the request must
			// already be complete at this point.
			listener.activity.checksum = SessionActivity.sha512Safe(listener.activity.request);
			listener.activity.request = SessionActivity.appendChecksum(listener.activity.request, listener.activity.checksum);
			httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			// Both timeouts are in milliseconds: up to 120 seconds to connect and up to 120
			// seconds waiting for data.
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
				// The whole body is upper-cased, so tags are looked up by upper-case names and the
				// values read from it are upper-case too, for example Smith arrives as SMITH.
				listener.activity.response = EntityUtils.toString(httpEntity).toUpperCase();

				// An HTML page instead of a service reply is treated as an error; the upper-casing
				// makes the test match a lower-case <!doctype as well.
				if (listener.activity.response.startsWith("<!DOCTYPE") || listener.activity.response.startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					if (listener.activity.response.startsWith("<!DOCTYPE"))
						listener.activity.message = listener.activity.getResources().getString(R.string.errMsg1);
					else
						listener.activity.message = listener.activity.getResources().getString(R.string.errMsg2);
					handler.sendEmptyMessage(0);
					return;
				}
			}

			// With no entity, response is still the empty string and indexOf gives -1, so the
			// errMsg3 path runs. A reply starting <VSTLRESPONSE> has the word at index 1, which
			// passes the > 0 test.
			if (listener.activity.response.indexOf("VSTLRESPONSE") > 0)
				if (SessionActivity.getTagValue(listener.activity.response, "RESULTCODE").equals("0"))
				{
					listener.activity.added = true;
					listener.activity.message = "";
					listener.activity.firstName = SessionActivity.getTagValue(listener.activity.response, "FNAME");
					listener.activity.lastName = SessionActivity.getTagValue(listener.activity.response, "LNAME");
					listener.activity.email = SessionActivity.getTagValue(listener.activity.response, "EMAILID");
					handler.sendEmptyMessage(0);
					return;
				}
				else
				{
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
			// Any failure, network or parsing, reports errMsg5; added stays false as the listener
			// set it, so the handler clears the inputs.
			e.printStackTrace();
			listener.activity.message = listener.activity.getResources().getString(R.string.errMsg5);
			handler.sendEmptyMessage(0);
		}
		finally
		{
			// httpclient is null when an exception came before it was created, and then there is
			// nothing to shut down.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}
}
