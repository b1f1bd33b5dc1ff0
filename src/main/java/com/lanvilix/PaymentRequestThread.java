/*
 * Sends the utility payment request off the main thread and reports the outcome through fields of
 * listener.owner plus one empty message to the handler. It clears the owner's status, success flag
 * and response, has the owner build the request XML, then signs it and appends the checksum. It
 * posts the result as the form field strRequest and classifies the upper-cased reply as an HTML
 * error page, a reply without VSTLRESPONSE, a success with result code 0, or a failure with
 * RESULTDESC. The owner's fields are written before each sendEmptyMessage, because the handler
 * reads them once the message arrives.
 */
package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

class PaymentRequestThread extends Thread {
    final ConfirmClickListener4 listener;
    final Handler handler;

    PaymentRequestThread(ConfirmClickListener4 listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    public void run(){
        HttpClient httpclient = null;
        try{
        	
        	// Resetting first keeps a status or response from an earlier attempt from being shown
        	// if this one fails early.
        	listener.owner.statusMessage = "";
        			
        	listener.owner.paymentSuccess = false;
        	
        	listener.owner.responseXml = null;
        	
        	listener.owner.requestXml = listener.owner.buildRequestXml();

       		// The signature is computed over the request before the checksum is appended, so these
       		// two steps must stay in this order.
       		listener.owner.signature = SessionActivity.sha512Safe(listener.owner.requestXml);
			listener.owner.requestXml =  SessionActivity.appendChecksum(listener.owner.requestXml,listener.owner.signature);

        	httpclient = new DefaultHttpClient();
        	HttpParams httpParams = httpclient.getParams();
            // Both limits are 120 seconds. A connect timeout reaches the ConnectTimeoutException
            // catch, while a read timeout throws SocketTimeoutException and lands in the generic
            // catch.
            HttpConnectionParams.setConnectionTimeout(httpParams,120000);
            HttpConnectionParams.setSoTimeout(httpParams,120000);
        	
         	HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/VSTLCoreBanking.asmx/UtilityPayment");
      
        	List nameValuePairs = new ArrayList();      
        	nameValuePairs.add(new BasicNameValuePair("strRequest", listener.owner.requestXml));
        	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            HttpEntity resEntity = httpclient.execute(httpPost).getEntity();
            
            if(resEntity != null) {
                // Upper-casing the whole reply is why the tag names looked up below are upper
                // case; it also upper-cases the REFERENCENO and RESULTDESC text shown to the user.
                listener.owner.responseXml = EntityUtils.toString(resEntity).toUpperCase();

				//  The response may be an HTML error page instead of XML,
				//  so check the string content
				if(listener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
					//  The response is not a XML
				if(listener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")){
					listener.owner.statusMessage = "Service Cannot Be Accessed. \n Credentials Missing";
				}
				else{
					listener.owner.statusMessage = "Service Cannot Be Accessed. \n Insufficient Privilege";
				}
				handler.sendEmptyMessage(0);
				return;
			}
            }

        		// If the entity was null, responseXml is still null here, so indexOf throws
        		// NullPointerException and the generic catch reports it. A reply starting
        		// "<VSTLRESPONSE>" gives index 1, so only a missing tag (-1) or one at index 0
        		// takes this branch.
        		if(listener.owner.responseXml.indexOf("VSTLRESPONSE")<= 0){
        			listener.owner.statusMessage = "Sorry for the inconvinience. \n Pls Try Later";
                    handler.sendEmptyMessage(0);
                    return;
        		} else {
        			String resultCode = SessionActivity.getTagValue(listener.owner.responseXml,"RESULTCODE");
                    if (resultCode.equals("0")) {
                    	listener.owner.statusMessage = (listener.owner.statusMessage+"Bill Payment Done Sucessfully, Reference No : "+SessionActivity.getTagValue(listener.owner.responseXml,"REFERENCENO"));
                    	listener.owner.paymentSuccess = true;
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                    	listener.owner.paymentSuccess = false;
                    	listener.owner.statusMessage = SessionActivity.getTagValue(listener.owner.responseXml,"RESULTDESC");
                    	handler.sendEmptyMessage(0);
                        return;
                    }
        		}
        } catch (ClientProtocolException e) {
             e.printStackTrace();
             listener.owner.statusMessage = "Response Not Received.. Pls Check & Verify Your Transaction";
             handler.sendEmptyMessage(0);
        } 
        catch (ConnectTimeoutException e){
             e.printStackTrace();
             listener.owner.statusMessage = "Time out.. Pls Check & Verify Your Transaction";
             handler.sendEmptyMessage(0);
        } 
       
        catch (Exception e) {		
             e.printStackTrace();
             listener.owner.statusMessage = "Exceptions : \n Pls Try Again.";
             handler.sendEmptyMessage(0);
        }
        finally {
             if (httpclient != null) {
                 // Being in finally, the connection manager is shut down on the early returns and
                 // after each catch as well.
                 httpclient.getConnectionManager().shutdown();
             }
        }
    }
}
