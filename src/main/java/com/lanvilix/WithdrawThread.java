/*
 * Runs a cardless-withdrawal request that asks the server to generate a PIN, on a background
 * thread, and hands the outcome back through a Handler. The request XML comes from
 * listener.screen.buildGeneratedPinRequest(), gets its SHA-512 checksum appended, and is posted as
 * the form field strRequest. Every result is written into fields of listener.screen (message,
 * success, responseXml, scrollId, smsSent, emailSent) before handler.sendEmptyMessage(0) is
 * called. The receiving side therefore reads those shared fields rather than anything carried in
 * the message, so the fields must be set before each send.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * One instance serves one request; run() reads the listener's screen for both the request data and
 * the place to store results.
 */
class WithdrawThread extends Thread
{
	final SubmitListener2 listener;
	final Handler handler;
			
	WithdrawThread(SubmitListener2 listener, Handler handler) 
	{
		this.listener = listener;
		this.handler = handler;
	}
	
	@Override
	public void run() 
	{
		HttpClient hClient = null;
	   	try 
	    {
	   		// Clearing message and success first means a catch branch or a failure reply never
	   		// reports a success or text left over from an earlier run.
	   		listener.screen.message = "";
	   		listener.screen.success = false;
	   		
	   		// buildGeneratedPinRequest sets GENPIN to 1 and leaves EMAILPIN and TSCROLLID empty,
	   		// which marks this as the PIN-generation step.
	   		listener.screen.requestXml = listener.screen.buildGeneratedPinRequest();
			
			// append the checksum of the request to the request itself
			listener.screen.requestHash = SessionActivity.sha512Safe(listener.screen.requestXml);
			// The hash is taken over the bare request and only then appended, so the checksum
			// covers the XML body and not itself.
			listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml,listener.screen.requestHash);
								        				
			hClient = new DefaultHttpClient();
			HttpParams params = hClient.getParams();
			// Both limits are 120000 ms, that is two minutes to connect and two minutes of silence
			// on an open socket.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
							
			String urlStr = "https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/CardLessWithdrawal";								
						 
			HttpPost httppost=new HttpPost(urlStr);	
						
			List<NameValuePair> data = new ArrayList<NameValuePair>();								
						
			data.add(new BasicNameValuePair("strRequest",listener.screen.requestXml));
						    
			httppost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
			HttpResponse response = hClient.execute(httppost);									 								 
								
			HttpEntity resEntity = response.getEntity();  						            				           									               
        							
		    if (resEntity != null) 
		    {
		        // The whole body is uppercased once here, which is why every later tag lookup uses
		        // uppercase names such as RESULTCODE and SCROLLID.
		        listener.screen.responseXml = EntityUtils.toString(resEntity).toUpperCase();
		                    
		        // A reply that opens with a DOCTYPE or an HTML error title is a web page, not the
		        // XML answer; the DOCTYPE case maps to errMsg1 and the other to errMsg2.
		        if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
		        {	
		            if(listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
		            	listener.screen.message = listener.screen.getResources().getString(R.string.errMsg1);
		            else
		            	listener.screen.message = listener.screen.getResources().getString(R.string.errMsg2);
		                	 										
	                handler.sendEmptyMessage(0);
	                	
	                // Returning skips result parsing; the finally block still shuts the client
	                // down.
	                return;
	             }                   						                							                	
	           }
						            
	       // A RESULTCODE of "0" is success; SCROLLID is kept on the screen, where the cardless
	       // request later puts it into TSCROLLID.
	       if(SessionActivity.getTagValue(listener.screen.responseXml,"RESULTCODE").equals("0"))
		   {
			  listener.screen.message = "";
			  
			  listener.screen.scrollId = SessionActivity.getTagValue(listener.screen.responseXml,"SCROLLID");
			  listener.screen.smsSent = SessionActivity.getTagValue(listener.screen.responseXml,"SMSSENT");
			  listener.screen.emailSent = SessionActivity.getTagValue(listener.screen.responseXml,"EMAILSENT");
			  										   			      				          						
			  listener.screen.success = true;
			    								
			  handler.sendEmptyMessage(0);
			    								
			}else
			{
			    listener.screen.success = false;
			    								
			    listener.screen.message = SessionActivity.getTagValue(listener.screen.responseXml,"RESULTDESC"); 
			    								
			    handler.sendEmptyMessage(0);				    								
		    }
		 } catch (ClientProtocolException e) 
           {									
				e.printStackTrace();
										
				listener.screen.message = listener.screen.getResources().getString(R.string.errMsg7);
										
				handler.sendEmptyMessage(0);										
		   } catch (ConnectTimeoutException e1) 
		     {
			    e1.printStackTrace();
										
				listener.screen.message = listener.screen.getResources().getString(R.string.errMsg6);
										 
				handler.sendEmptyMessage(0);										 
			} catch (Exception e1) 
			  {
			   	e1.printStackTrace();
										
				listener.screen.message = listener.screen.getResources().getString(R.string.errMsg5);
										
				handler.sendEmptyMessage(0);										 
			} finally
			{
				// Shutting down the connection manager releases the client's connections on every
				// path, including the early return.
				if (hClient != null)
					hClient.getConnectionManager().shutdown();
			}
	}	 
}
