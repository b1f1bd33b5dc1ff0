package com.lanvilix;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Worker that does the request off the UI thread. It writes errorMessage and responseXml on the
 * screen before posting to handler, and ResultHandler reads them afterwards.
 */
class QueryThread extends Thread {
    final SubmitClickListener11 listener;
    final Handler handler;

    QueryThread(SubmitClickListener11 listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try 
	    {    	
	    	// Reset errorMessage first, so a failure from an earlier run can't be read as this
	    	// run's result.
	    	listener.screen.errorMessage = "";
	    	
	    	//Build request XML and calculate checksum
	    	listener.screen.requestXml = listener.screen.buildRequestXml();    	
	    	// The hash covers the request as built. appendChecksum then adds it to the same
	    	// string.
	    	listener.screen.requestChecksum = SessionActivity.sha512Safe(listener.screen.requestXml);
	    	listener.screen.requestXml = SessionActivity.appendChecksum(listener.screen.requestXml, 
	    			                             listener.screen.requestChecksum);	
	    	
	    	b.a.a.h0.g httpClient = new b.a.a.l0.h.h();
	    	b.a.a.o0.d params = httpClient.getParams();
				
	    	b.a.a.o0.c.h(params, 120000);
	    	b.a.a.o0.c.i(params, 120000);
				
	    	b.a.a.h0.o.b_2 httpPost = new b.a.a.h0.o.e("https://ebanking.example/cbsmwwebservice/Accounts.asmx/GetTransactionListForView");
		        		  			
	    	List listLocal = new ArrayList<>();
				
	    	listLocal.add(new b.a.a.n0.l("strRequest", listener.screen.requestXml));
	    	httpPost.q(new b.a.a.h0.n.a_2(listLocal, "UTF-8"));
	    		    	
	    	//Send request using HTTP Post
	    	b.a.a.j entity = httpClient.execute(httpPost).c();
		       	    		
	    	if (entity != null) 
	    	{    		
	    		listener.screen.responseXml = b.a.a.q0.d.d(entity);  
	    		
	    		// The response is upper-cased once. Every later tag lookup and the response hash
	    		// work on this upper-case text.
	    		listener.screen.responseXml = listener.screen.responseXml.toUpperCase();
	    		
		    	// A response that starts as an HTML page is rejected. A doctype start gives
		    	// errMsg1, and an error title gives errMsg2.
		    	if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
	    			listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
		    	{						
					if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.screen.errorMessage = listener.screen.getResources().getString(R.string.errMsg1);
					else
						listener.screen.errorMessage = listener.screen.getResources().getString(R.string.errMsg2);					
				
		    		handler.sendEmptyMessage(0); 							
		    		return;						
	    		}   	    			    		    		
	    	}

	    	// A reply with no VSTLRESPONSE, or one where it sits at position 0, is rejected with
	    	// errMsg3.
	    	if(listener.screen.responseXml.indexOf("VSTLRESPONSE") <= 0) {
		    	listener.screen.errorMessage = listener.screen.getResources().getString(R.string.errMsg3);
								
				handler.sendEmptyMessage(0); 							
				return;						
			}
		    			
	    	// decoded copy is used only for the checksum check
	    	String decodedResponse = SessionActivity.replaceAllOccurrences(listener.screen.responseXml, "&LT;", "<");
	    	decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&GT;", ">");	    	
	    	decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&AMP;", "&");
	    	
	    	String checksumResponse = SessionActivity.getXmlTagValue(decodedResponse, "VSTLRESPONSE");
	    	// The VSTLRESPONSE element is rebuilt from the decoded, upper-cased text and hashed.
	    	// The result is compared case-insensitively with VSTLCHECKSUM.
	    	String connectorChecksumValue = "<VSTLRESPONSE>" + checksumResponse +"</VSTLRESPONSE>";
				String connectorChecksum = SessionActivity.sha512Safe(connectorChecksumValue);
	    	
			// A response without VSTLCHECKSUM is compared against "0".
			String responseChecksum = "0"; 
				if(listener.screen.responseXml.indexOf("VSTLCHECKSUM") > 0) {
					responseChecksum = SessionActivity.getXmlTagValue(decodedResponse, "VSTLCHECKSUM");
				}

	    	if(!connectorChecksum.equalsIgnoreCase(responseChecksum)) {
	    		listener.screen.errorMessage = listener.screen.getResources().getString(R.string.errMsg4);
			    		
	    		handler.sendEmptyMessage(0); 							
	    		return;	    		
	    	}
	    	
	    	//Parse XML document	    	
	    	String strCode = SessionActivity.getTagValue(listener.screen.responseXml, "RESULTCODE");	    		    	
	    	
	    	// RESULTCODE 0 leaves errorMessage empty, which ResultHandler draws as results. Any
	    	// other code shows RESULTDESC instead.
	    	if (strCode.equals("0")) 
	    	{		    	
	    		handler.sendEmptyMessage(0); 	    	
			} 	    		    
	    	else 
	    	{				
	    		listener.screen.errorMessage = SessionActivity.getTagValue(listener.screen.responseXml,"RESULTDESC");		
	    		handler.sendEmptyMessage(0);         
	    	}   
		} 	
	    catch (Exception ex) 
		{
	    	// Any exception maps to errMsg5 and still posts the message, so the progress dialog is
	    	// always dismissed.
	    	ex.printStackTrace();
	    	listener.screen.errorMessage = listener.screen.getResources().getString(R.string.errMsg5);
	    	handler.sendEmptyMessage(0);
		}
    }
}
