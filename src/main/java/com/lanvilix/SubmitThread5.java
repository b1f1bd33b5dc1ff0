/*
 * Runs a cardless withdrawal request off the UI thread and records the outcome on the activity for
 * a Handler. run builds the XML with buildWithdrawalRequest, appends its sha512Safe checksum and
 * posts it as strRequest. The reply is upper-cased and screened for HTML error pages. A RESULTCODE
 * of 0 then stores SCROLLID and sets success to true, while any other code stores RESULTDESC as
 * the message. Protocol errors, connect timeouts and other exceptions each map to their own error
 * string.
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
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

class SubmitThread5 extends Thread {
	final SubmitClickListener22 listener;
	final Handler handler;
	
	SubmitThread5(SubmitClickListener22 submitListener,Handler h) {
		listener=submitListener;
		handler=h;
	}
	


	 public void run() {
			
		 // The client is created before the try, so the finally can shut its connection manager
		 // down without a null check.
		 HttpClient client = new DefaultHttpClient();
		 try {
				
				listener.activity.message="";
				// success, message and response are reset so values from an earlier run cannot be
				// read as this run's result.
				listener.activity.success=false;
				listener.activity.response=null;
			  	
			  	listener.activity.request=listener.activity.buildWithdrawalRequest();
				
				// The request is hashed before appendChecksum runs, so the checksum covers only
				// the bare request.
				listener.activity.checksum=SessionActivity.sha512Safe(listener.activity.request);
				listener.activity.request=SessionActivity.appendChecksum(listener.activity.request,listener.activity.checksum);
				
				HttpParams httpParameters = client.getParams();
				// Set the timeout in milliseconds until a connection is established.
				// The default value is zero, that means the timeout is not used. 
				int timeoutConnection = 120000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 120000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
				HttpPost RequestPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/CardLessWithdrawal");

				
				List <NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.request));
				RequestPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = client.execute(RequestPost);
				
				// checks if entity is not null
				
				
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					    // checks for html response text
					listener.activity.response = EntityUtils.toString(entity);
					// Upper-cased once so the tag names RESULTCODE, SCROLLID and RESULTDESC match;
					// the values taken from them are upper case as well.
					listener.activity.response=listener.activity.response.toUpperCase();

					    if(listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					    	
					    
					   if(listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")){
						   listener.activity.message=listener.activity.getResources().getString(R.string.errMsg1);
					   } else {
		    			   listener.activity.message=listener.activity.getResources().getString(R.string.errMsg2);
						}
					   handler.sendEmptyMessage(0);
					   return;
					    }
					}
				// If no entity was read, response is null, this call throws, and the general catch
				// reports errMsg5.
				if(SessionActivity.getTagValue(listener.activity.response,"RESULTCODE").equals("0")){
					
					//extract the tags
					listener.activity.message="";
					listener.activity.scrollId=SessionActivity.getTagValue(listener.activity.response,"SCROLLID");
					   listener.activity.success=true;
					   
					    handler.sendEmptyMessage(0);
						return;
						
					}
					
					else{
						listener.activity.success=false;
						
					   listener.activity.message=SessionActivity.getTagValue(listener.activity.response,"RESULTDESC");
					   handler.sendEmptyMessage(0);
						return;
					}
				} catch (ClientProtocolException c) {
					
					// A ClientProtocolException reports errMsg7.
					listener.activity.message=listener.activity.getResources().getString(R.string.errMsg7);
					c.printStackTrace();
					handler.sendEmptyMessage(0);
					return;
					
				} catch (ConnectTimeoutException c) {
					
					// A connect timeout is caught ahead of the general Exception case, so it keeps
					// its own message, errMsg6.
					listener.activity.message=listener.activity.getResources().getString(R.string.errMsg6);
					c.printStackTrace();
					handler.sendEmptyMessage(0);
					return;
					
				} catch (Exception c) {
					// Anything else reports errMsg5, including a socket read timeout after the
					// 120000 ms wait for data.
					listener.activity.message=listener.activity.getResources().getString(R.string.errMsg5);
					c.printStackTrace();
					handler.sendEmptyMessage(0);
					return;
					
				} finally {
					client.getConnectionManager().shutdown();
				}
				

			}
	       
	         
		}
