/*
 * Builds a transaction request from ConfirmClickListener9's PIN field, and also its OTP field when
 * otpReq is set. It appends a sha512Safe checksum, posts the request as strRequest to the
 * GenerateTransaction method, and checks the reply's own checksum before reading RESULTCODE.
 * Results go back through activity fields: message holds the text, success is true only for
 * RESULTCODE 0, and responseXml holds the uppercased reply. Every path ends with the empty message
 * 0 to mHandler and a shutdown of the client.
 */
package com.lanvilix;

import android.content.res.Resources;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

class ConfirmRequestThread7 extends Thread {
	final ConfirmClickListener9 parent;
	final Handler mHandler;
	
	ConfirmRequestThread7(ConfirmClickListener9 parent, Handler mHandler){
		this.parent=parent;
		this.mHandler=mHandler;
	}
	
	@Override
	public void run() {
		// This is fetched before the try so that the catch blocks can read string resources.
		Resources res = parent.activity.getResources();
		org.apache.http.client.HttpClient httpclient = new org.apache.http.impl.client.DefaultHttpClient();
		
		try{		
			// Resetting the three result fields first stops a failure from reporting an earlier
			// call's message, success flag or reply.
			parent.activity.message="";
			parent.activity.success=false;
			parent.activity.responseXml=null;
			
			if(parent.activity.otpReq){
				// The OTP text is sent only when otpReq is set; otherwise an empty string takes
				// its place. Both calls pass 1 as the third argument.
				parent.activity.requestXml = parent.activity.buildTransactionRequest(parent.pinField.getText().toString(), parent.otpField.getText().toString() ,1);
			}else{
				parent.activity.requestXml = parent.activity.buildTransactionRequest(parent.pinField.getText().toString(),"",1);
			}
			
			parent.activity.requestChecksum = SessionActivity.sha512Safe(parent.activity.requestXml);	
			
			parent.activity.requestXml = SessionActivity.appendChecksum(parent.activity.requestXml, parent.activity.requestChecksum);
			
			org.apache.http.params.HttpParams param= httpclient.getParams();
			
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(param, 120000);
			
			org.apache.http.params.HttpConnectionParams.setSoTimeout(param, 120000);
			
			org.apache.http.client.methods.HttpPost httppost = new org.apache.http.client.methods.HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");
			
			List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>(2);
			
			nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("strRequest", parent.activity.requestXml));
			
			httppost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			org.apache.http.HttpEntity entity = httpclient.execute(httppost).getEntity();
			
			if(entity != null){
				parent.activity.responseXml = org.apache.http.util.EntityUtils.toString(entity).toUpperCase();
			
				// A doctype page maps to errMsg1 and a page titled as an error maps to errMsg2.
				if(parent.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || parent.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
					
					if(parent.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")){
						parent.activity.message = parent.activity.getResources().getString(R.string.errMsg1);
					}
					else{
						parent.activity.message = parent.activity.getResources().getString(R.string.errMsg2);
					}
					mHandler.sendEmptyMessage(0);
					return;
					}
			}
				
		// The entities are matched in uppercase because the body was uppercased. &AMP; is decoded
		// last, so &AMP;LT; becomes &LT; rather than <.
		String decodedXml = SessionActivity.replaceAllOccurrences(parent.activity.responseXml, "&LT;", "<");
		decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&GT;", ">");
		decodedXml = SessionActivity.replaceAllOccurrences(decodedXml, "&AMP;", "&");
				
		// reject responses whose checksum does not match the response body
		if(!(SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(decodedXml, "VSTLRESPONSE") +  "</VSTLRESPONSE>")).equalsIgnoreCase(parent.activity.responseXml.indexOf("VSTLCHECKSUM")>0?SessionActivity.getXmlTagValue(decodedXml, "VSTLCHECKSUM"):"0" )){
			parent.activity.message = parent.activity.getResources().getString(R.string.errMsg4);
			mHandler.sendEmptyMessage(0);
			return;
		}
				
		if(SessionActivity.getTagValue(parent.activity.responseXml,"RESULTCODE").equals("0")){
			// The success text is the fundsuccemsg resource with the reply's SCROLLID appended.
			parent.activity.message = parent.activity.getResources().getString(R.string.fundsuccemsg) + SessionActivity.getTagValue(parent.activity.responseXml,"SCROLLID");
			parent.activity.success = true;
			mHandler.sendEmptyMessage(0);
    		return;
    		
		}else{
			parent.activity.success = false;
			parent.activity.message = SessionActivity.getTagValue(parent.activity.responseXml,"RESULTDESC");
			mHandler.sendEmptyMessage(0);
			return;
			
		}
		
        
        	} catch(org.apache.http.client.ClientProtocolException e){
            	// Protocol errors give errMsg7, connect timeouts give errMsg6, and any other
            	// exception gives errMsg5. In each case success stays false from the reset above.
            	e.printStackTrace();
    			parent.activity.message = res.getString(R.string.errMsg7);
        		mHandler.sendEmptyMessage(0);
        		return;
        		
			}catch (ConnectTimeoutException e){
   	 	e.printStackTrace();
		parent.activity.message = res.getString(R.string.errMsg6);
		mHandler.sendEmptyMessage(0);
		return;
	
	}catch(Exception e){
		e.printStackTrace();
		parent.activity.message = res.getString(R.string.errMsg5);
		mHandler.sendEmptyMessage(0);
		return;
	}finally{
		httpclient.getConnectionManager().shutdown();
	}
    }
}
