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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the request off the UI thread. It writes its results into the activity fields and then
 * sends exactly one empty message to handler, on every path including the exception path.
 */
class ChequeStatusThread extends Thread
{
	private final SubmitClickListener6 listener;
	private final Handler handler;

    ChequeStatusThread(final SubmitClickListener6 listener,
			final Handler handler)
    {
        this.listener = listener;
		this.handler = handler;
    }
	
	/** This is the method called when the calling activity runs a new thread */
	@Override
	public void run()
	{
		// create an HttpClient to be used for performing HTTP stuff
		HttpClient httpClient =  new DefaultHttpClient();
		// One try covers the whole exchange. Any exception ends with errMsg5 and still sends the
		// message that dismisses the progress dialog.
		try 
		{
			// get the selected account number from the spinner
			listener.activity.accountNumber =
				listener.accountSpinner.getSelectedItem().toString();

			// build the XML request and attach its checksum
			listener.activity.requestXml = listener.activity.buildRequest(listener.activity.accountNumber, listener.chequeNoInput.getText().toString());
			// The checksum covers only the XML built by buildRequest; the appended checksum is not
			// part of what is hashed.
			listener.activity.requestChecksum = SessionActivity.sha512Safe(listener.activity.requestXml);
			listener.activity.requestXml = SessionActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestChecksum);

			// set all the appropriate fields to the default values
			listener.activity.accountNumber = "";
			// The account number was already passed to buildRequest, so every field can be
			// cleared. From here on they hold only what this response supplies, and errorMessage
			// is "" unless a step below sets it.
			listener.activity.chequeNumber = "";
			listener.activity.chequeDescription = "";
			listener.activity.chequeStatusValue = "";
			listener.activity.statusDate = "";
			listener.activity.chequeAmount = "";
			listener.activity.errorMessage = "";
			listener.activity.responseXml = "";

			HttpParams httpParams = httpClient.getParams();

			// set up a timeout for waiting for a response
			HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			// 120000 ms, which is two minutes, for the connection and again for each wait on the
			// socket.
			HttpConnectionParams.setSoTimeout(httpParams, 120000);

			// create a new HttpPost using the URL of the Web Service
			HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetChequeStatus");

			// create an arrayList to store the name-value pair of the request
			List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// add the XML request to the nameValuePairs
			nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));

			// encode the HTTP post entity and set it to the httpPost
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// execute the HTTP POST method
			HttpResponse response = httpClient.execute(httpPost);

			// get the HTTP Entity from the response
			HttpEntity httpEntity = response.getEntity();

			// if the response has an entity, then fetch the XML response
			if (httpEntity != null)
			{
				// Upper-cased once here. Every tag name and entity pattern used later is
				// upper-case to match, e.g. "ChequeStatus".toUpperCase() gives "CHEQUESTATUS".
				listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();

				// if the server returned an HTML page instead of the XML response...
				if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
						listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					// A "<!DOCTYPE" page gives errMsg1; an HTML error-title page gives errMsg2.
					listener.activity.errorMessage = 
						(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) ? listener.activity.getResources().getString(R.string.errMsg1) : listener.activity.getResources().getString(R.string.errMsg2);

					// set the error message onto the screen
					handler.sendEmptyMessage(0);

					// stop processing
					return;
				}
			}

			// unescape the XML entities of the response for the checksum verification
			String unescapedXml = SessionActivity.replaceAllOccurrences(listener.activity.responseXml, "&LT;", "<");
			unescapedXml = SessionActivity.replaceAllOccurrences(unescapedXml, "&GT;", ">");
			// "&AMP;" is replaced last, so "&AMP;LT;" ends as "&LT;" and is not turned into "<".
			unescapedXml = SessionActivity.replaceAllOccurrences(unescapedXml, "&AMP;", "&");

			// get the XML response and checksum value
			String internalResponse = SessionActivity.getXmlTagValue(unescapedXml, "VSTLRESPONSE");
			// The hash is taken over the VSTLRESPONSE element, rebuilt from its unescaped inner
			// value with upper-case wrapper tags like the response.
			String tmpChecksum = SessionActivity.sha512Safe("<VSTLRESPONSE>" + internalResponse + "</VSTLRESPONSE>");
			// If VSTLCHECKSUM is absent, the expected value becomes "0". The comparison below
			// ignores case because the received value was upper-cased.
			String responseChecksum = listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0 ? SessionActivity.getXmlTagValue(unescapedXml, "VSTLCHECKSUM") : "0";

			// if the checksums do not match
			if (!tmpChecksum.equalsIgnoreCase(responseChecksum))
			{
				// set an error message for display by the handler
				listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg4);

				// set the error message onto the screen
				handler.sendEmptyMessage(0);

				// stop processing
				return;
			}

			// if the result code in the response XML is '0', then it is a successful transaction...
			if ((SessionActivity.getTagValue(listener.activity.responseXml, "RESULTCODE")).equals("0"))
			{
				// set the error message for successful transaction
				listener.activity.errorMessage = "";

				// extract the cheque status from the response XML
				listener.activity.chequeStatusValue = (SessionActivity.containsTag(listener.activity.responseXml, "ChequeStatus".toUpperCase())) ? 
						SessionActivity.getTagValue(listener.activity.responseXml, "ChequeStatus".toUpperCase()) : listener.activity.chequeStatusValue;

					// extract the status date from the response XML
					listener.activity.statusDate = (SessionActivity.containsTag(listener.activity.responseXml, "StatusDate".toUpperCase())) ? 
							SessionActivity.getTagValue(listener.activity.responseXml, "StatusDate".toUpperCase()) : listener.activity.statusDate;

					// extract the cheque amount from the response XML
					listener.activity.chequeAmount = (SessionActivity.containsTag(listener.activity.responseXml, "ChequeAmount".toUpperCase())) ? 
							SessionActivity.getTagValue(listener.activity.responseXml, "ChequeAmount".toUpperCase()) : listener.activity.chequeAmount;

						// extract the cheque description from the response XML
						listener.activity.chequeDescription = (SessionActivity.containsTag(listener.activity.responseXml, "ChequeDescription".toUpperCase())) ? 
								SessionActivity.getTagValue(listener.activity.responseXml, "ChequeDescription".toUpperCase()) : listener.activity.chequeDescription;

							// extract the account number from the response XML
							listener.activity.accountNumber = SessionActivity.getTagValue(listener.activity.responseXml, "AccountNumber".toUpperCase());

						// extract the cheque number from the response XML
						listener.activity.chequeNumber = SessionActivity.getTagValue(listener.activity.responseXml, "ChequeNumber".toUpperCase());

						// set the error message onto the screen (could be an empty message if
						// everything was OK)
						handler.sendEmptyMessage(0);

						// stop processing
						return;
			}

			// if we reach here, then there was an error in the response.
			// Set the error message to the result description
			listener.activity.errorMessage = SessionActivity.getTagValue(listener.activity.responseXml, "RESULTDESC");

			// set the error message onto the screen
			handler.sendEmptyMessage(0);
		} 

		catch (Exception ex) 
		{
			// print the stack trace for debugging purposes
			ex.printStackTrace();

			// set the error message to the technical hitch message
			listener.activity.errorMessage = listener.activity.getResources().getString(R.string.errMsg5);

			// set the error message onto the screen
			handler.sendEmptyMessage(0);

			// stop processing
			return;
		}
		finally
		{
			// release the client's connections on every path
			httpClient.getConnectionManager().shutdown();
		}
	}
}
