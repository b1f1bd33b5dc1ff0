/*
 * Drives the demand draft order screen. It loads the user's profile and the state list, then lets
 * the user pick a debit account, a state, a city and a send-to address, and hands submission to
 * DraftSubmitListener. onCreate runs the two startup loads in turn on one worker thread and spins
 * until loadStatus reaches 2 before it wires any view. Choosing a state calls loadCityList,
 * choosing a city calls loadBranchList, and choosing a branch copies that branch's address into
 * the form; each load reports through a Handler created on the UI thread. Each host call here
 * builds XML, appends a sha512Safe checksum, posts it as strRequest and reads the uppercased reply
 * with getTagValue, sharing the requestXml, responseXml and resultMessage fields.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class demanddraftorder extends SessionActivity {
	
	 /**
	  * These views are looked up in onCreate and kept as fields because DraftSubmitListener,
	  * DraftResultHandler and the load handlers reach them through this activity.
	  */
	 TextView messageView;
	 Spinner citySpinner;
	 Spinner branchSpinner;
	 TableLayout branchTable;
	 TableLayout addressTable;
	 /**
	  * A single wait dialog, made non-cancelable in onCreate. It is shown by each city, branch and
	  * submit request, and dismissed by the handler that receives that request's result.
	  */
	 ProgressDialog progressDialog57;
	 /**
	  * Each adapter wraps its list directly, so a load handler refreshes a spinner by changing the
	  * list in place and calling notifyDataSetChanged.
	  */
	 ArrayAdapter<String> accountAdapter;
	 ArrayAdapter<String> stateAdapter;
	 ArrayAdapter<String> cityAdapter;
	 ArrayAdapter<String> branchAdapter;		
	
	 /**
	  * Scratch fields reused by every host call. Each call overwrites requestXml and responseXml,
	  * and resultMessage is the text the handlers put in messageView.
	  */
	 String requestXml = "";
	 String requestSignature = "";
	 String responseXml = null;
	 String resultMessage = null;
	 /**
	  * Set by DraftRequestThread: true after a reply with a RESULTCODE of "0", and false
	  * otherwise.
	  */
	 Boolean requestSucceeded = false;
	 		
	 /**
	  * The draft fields from here through transactionDate are written by DraftSubmitListener just
	  * before DraftRequestThread calls buildDemandDraftRequest. addressType is the exception: the
	  * send-to radio listeners set it. The spinner listeners also set stateCode and cityCode to
	  * drive the city and branch loads.
	  */
	 String currencyCode = null;
	 String debitAccountNo = "";
	 String beneficiaryName = "";
	 String amount = "";
	 String branchCode = "";
	 String addressType = "";
	 String applicantName = "";
	 String address1 = "";
	 String address2 = "";
	 String address3 = "";
	 String town = "";
	 String addressPinCode = "";
	 String transactionDate = "";
	 String stateCode = "";
	 String cityCode = "";
	 /**
	  * Profile values from loadUserMasterData. They prefill the own-address fields here and again
	  * in DraftResultHandler, and they are emptied when the host returns a non-zero RESULTCODE.
	  */
	 String customerName = "";
	 String houseNo = "";
	 String streetName = "";
	 String areaName = "";
	 String cityName = "";
	 String userPinCode = "";
	 /**
	  * Static branch address lists, kept index-aligned with branchNameList. Entry 0 is a "0"
	  * placeholder, and entry i holds the address of branch i from the last loadBranchList reply.
	  */
	 public static ArrayList<String> branchAddress1List = new ArrayList<String>();// branch address line 1	
	 public static ArrayList<String> branchAddress2List = new ArrayList<String>();// branch address line 2	
	 public static ArrayList<String> branchAddress3List = new ArrayList<String>();// branch address line 3	
	 public static ArrayList<String> branchCityList = new ArrayList<String>();// branch city 
	 public static ArrayList<String> branchPinList = new ArrayList<String>();// branch PIN code
	 /**
	  * Startup progress: 0 before loading, 1 after the profile call, and 2 when the state list is
	  * done or the loader failed. volatile makes the loader thread's writes visible to onCreate's
	  * wait loop.
	  */
	 volatile Integer loadStatus = 0; 
		
	/**
	 * Replaces the five XML special characters with entities, so "A&B" becomes "A&amp;B". Null in
	 * gives null out. The builder starts at the input length and grows as entities add characters.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		// The input is walked one char at a time. Both halves of a surrogate pair match none of
		// the five cases, so they pass through unchanged.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the demand draft request from the fields DraftSubmitListener sets. A new UUID is
	 * drawn on every call, so each submission carries its own UNIQUEREQNO. sessionTags goes
	 * last, just before the closing tag. Only the free-text fields pass through escapeXml.
	 */
	final String buildDemandDraftRequest(){
        	// addressType goes out as SENDTO: "1" for own address, "2" for other and "3" for
        	// branch, as the send-to radio listeners set it. BRANCHCODE holds the chosen branch in
        	// branch mode and customerBranchCode otherwise. Codes, the account number and the
        	// session values are inserted as they are, without escaping.
        	return "<VSTLREQUEST>"+
           "<REQUESTTYPE>DEMANDDRAFTREQUEST</REQUESTTYPE>"+
           "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"  +
           "<PROGID>18</PROGID>"+
           "<CHANNEL>MB</CHANNEL>"+
           "<SUBCHANNEL>MB</SUBCHANNEL>"+
           "<APPSERVLOG>APP1</APPSERVLOG>"+
           "<USERIDLOG>" + currentUserId + "</USERIDLOG>"+
           "<USERALPHACODE>"+ currentUserId+"</USERALPHACODE>"+
           "<CUSTID>"+ customerId+"</CUSTID>"+
           "<CUSTOMERGROUP>"+ customerGroupNo+"</CUSTOMERGROUP>"+
           "<EMAILID>"+ customerEmailId+"</EMAILID>"+
           "<EMAILPWDREQUIRED>"+emailPasswordRequired+"</EMAILPWDREQUIRED>"+
           "<SMSPWDREQ>"+smsPasswordRequired+"</SMSPWDREQ>"+
           "<CELLNO>"+customerMobileNo+"</CELLNO>"+
           "<PROVIDER>"+ cellProviderId +"</PROVIDER>"+
           "<BANKNAME></BANKNAME>"+
           "<BRANCHCODE>"+branchCode+"</BRANCHCODE>"+
           "<DRACNO>"+debitAccountNo+"</DRACNO>"+
           "<BENEFNAME>"+escapeXml(beneficiaryName)+"</BENEFNAME>"+
           "<AMOUNT>"+escapeXml(amount)+"</AMOUNT>"+
           "<CURRENCYCODE>"+currencyCode+"</CURRENCYCODE>"+
           "<STATECODE>"+stateCode+"</STATECODE>"+
           "<CITYCODE>"+cityCode+"</CITYCODE>"+
           "<SENDTO>"+addressType+"</SENDTO>"+
           "<APPLICANTNAME>"+escapeXml(applicantName)+"</APPLICANTNAME>"+
           "<ADDRESS1>"+escapeXml(address1)+"</ADDRESS1>"+
           "<ADDRESS2>"+escapeXml(address2)+"</ADDRESS2>"+
           "<ADDRESS3>"+escapeXml(address3)+"</ADDRESS3>"+
           "<CITYNAME>"+escapeXml(town)+"</CITYNAME>"+
           "<PINCODE>"+escapeXml(addressPinCode)+"</PINCODE>"+
           "<TRNDATE>"+transactionDate+"</TRNDATE>"+
           sessionTags + 
           "</VSTLREQUEST>";
		}
	
	/**
	 * Fetches the branches of the city in cityCode and refills the branch spinner. The worker
	 * thread gathers names and codes in the local branchNames and branchCodes lists, and the
	 * UI-thread handler copies them into branchNameList and branchCodeList; the worker fills the
	 * static address lists directly. The handler swaps the lists only when the worker added at
	 * least the placeholder. A gateway page, an invalid reply or an exception before that point
	 * therefore leaves the previous branches shown.
	 */
	private void loadBranchList(){
	        // Shown on the calling UI thread before the worker starts; the handler dismisses it
	        // for each reported outcome.
	        progressDialog57.show();
	        // The request thread sends a message back to this handler on completion.
	        final List<String> branchNames = new ArrayList<String>();
	        final List<String> branchCodes = new ArrayList<String>();
	        // Created on the UI thread, so handleMessage runs there and may touch the views.
	        final Handler resultHandler = new Handler(){
				public void handleMessage(Message msg)
	            {
					progressDialog57.dismiss();
	                // branchNames is empty only when the worker stopped before adding the
	                // placeholder. A non-zero RESULTCODE still leaves the placeholder, which cuts
	                // the spinner down to that one entry.
	                if (!branchNames.isEmpty()) {
	                    branchNameList.clear();
	                    branchNameList.addAll(branchNames);
	                    branchCodeList.clear();
	                    branchCodeList.addAll(branchCodes);
	                }
	                branchAdapter.notifyDataSetChanged();
	                branchSpinner.setAdapter(branchAdapter);	
	                // On success resultMessage is "", which clears any earlier message.
	                messageView.setText(resultMessage);
	           }
	       };
	           
	       // Request thread executing the network call
	       Thread requestThread = new Thread()
	       {
	       	public void run()
	       	{
	       		DefaultHttpClient httpClient = null;
	       		// cityCode is read when the request is built on this worker thread, so the city
	       		// listener sets it before calling this method.
	       		try{	       		    
	       			// build request xml
	       			requestXml =  "<VSTLREQUEST>"+
	                "<REQUESTTYPE>BRANCHDETAILBYCITY</REQUESTTYPE>"  +
	         		"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"  +
	         		"<PROGID>18</PROGID>"+
	                "<CHANNEL>MB</CHANNEL>"+
	                "<SUBCHANNEL>MB</SUBCHANNEL>"+
	                "<APPSERVLOG>APP1</APPSERVLOG>"+
	                "<USERIDLOG>" + currentUserId + "</USERIDLOG>"+
	                "<CITYCODE>" + cityCode + "</CITYCODE>"+
	                sessionTags + 
	                "</VSTLREQUEST>";
	      
	    
	       			// hash request 
	
	       			requestSignature = sha512Safe(requestXml);
	
	       			// append hash to request
	       			requestXml = appendChecksum(requestXml,requestSignature);
	       			    	       		    
	       			// execute request
	       			httpClient = new DefaultHttpClient();
	       			HttpParams params = httpClient.getParams();
	       			// Connect and read timeouts are 120000 ms each, two minutes, while the
	       			// non-cancelable dialog covers the screen.
	       			HttpConnectionParams.setConnectionTimeout(params, 120000); // 120 seconds
	       			HttpConnectionParams.setSoTimeout(params, 120000); // 120 seconds
	       			HttpPost httppost = new HttpPost(PreferenceHelper.serviceUrl(demanddraftorder.this, "https://ebanking.copeduplc.rw/cbsmwwebservice/Accounts.asmx/GetBranchDetailsByCity"));
	       			    	       		    
	       			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	       			nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
	       			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	       			// Cleared before the call. If the reply has no entity it stays null, the
	       			// indexOf check below throws, and the catch reports errMsg5.
	       			responseXml = null;
	       			// Get the response
	       			HttpResponse response = httpClient.execute(httppost);      
	       			HttpEntity entity = response.getEntity();
	                
	       			if (entity != null)       
	       			{       
	       				responseXml = EntityUtils.toString(entity).toUpperCase();
	       				// A DOCTYPE start gives errMsg1 and an HTML error title gives errMsg2.
	       				// Both are gateway pages rather than host XML, and both end the load
	       				// without touching the lists.
	       				if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))       
	       				{       
	       					// Wrong response from gateway
	       					if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))       
	       					{       
	       						resultMessage = getResources().getString(R.string.errMsg1);       
	       					}       
	       					else       
	       					{       
	       						resultMessage = getResources().getString(R.string.errMsg2);       
	       					}
	       					resultHandler.sendEmptyMessage(0);
	       					return;
	       				}    
	       			} 
	                
	       			// The tag name must appear past index 0. A reply starting "<VSTLRESPONSE>" has
	       			// it at index 1 and passes, while an absent name gives -1 and fails with
	       			// errMsg3.
	       			if (responseXml.indexOf("VSTLRESPONSE") <= 0)       
	       			{       
	       				// Invalid Response XML received from host
	       				resultMessage = getResources().getString(R.string.errMsg3);
	       				resultHandler.sendEmptyMessage(0);
	                   return;
	       			}
	                        	
	              // Index 0 of each of the seven lists is a placeholder ("0" for codes and
	              // addresses), so branch i from the reply lands at index i in all of them.
	              branchNames.add(0,getResources().getString(R.string.select1));
	              branchCodes.add(0, "0"); 
	              branchAddress1List.clear();
	              branchAddress1List.add(0, "0"); 
	              branchAddress2List.clear();
	              branchAddress2List.add(0, "0"); 
	              branchAddress3List.clear();
	              branchAddress3List.add(0, "0"); 
	              branchCityList.clear();
	              branchCityList.add(0, "0");
	              branchPinList.clear();
	              branchPinList.add(0, "0");

	       			if(getTagValue(responseXml, "RESULTCODE").equals("0")) 
	       			{                 
	       				// COUNT must parse as an int, or the catch reports errMsg5. With COUNT 2
	       				// the loop reads NAME1/CODE1 and NAME2/CODE2, and each list ends with
	       				// three entries.
	       				int branchCount = Integer.parseInt(getTagValue(responseXml, "COUNT")); 
	       				for (int i=1; i<=branchCount; i++)
	       				{
	       					// add(i, ...) on a list of size i appends, so the tags fill indexes 1
	       					// to COUNT in order.
	       					branchNames.add(i, getTagValue(responseXml, "NAME"+i));
	       					branchCodes.add(i, getTagValue(responseXml, "CODE"+i));
	       					branchAddress1List.add(i,getTagValue(responseXml, "ADDRESS1"+i));// branch address line 1
	       					branchAddress2List.add(i,getTagValue(responseXml, "ADDRESS2"+i));// branch address line 2
	       					branchAddress3List.add(i,getTagValue(responseXml, "ADDRESS3"+i));// branch address line 3
	       					branchCityList.add(i,getTagValue(responseXml, "CITY"+i));// branch city
	       					branchPinList.add(i,getTagValue(responseXml, "PIN"+i)); // branch PIN code
	       				}
	       				resultMessage = "";
	       	         resultHandler.sendEmptyMessage(0);
	       				return;        				
	                        	
	       			} 
	       			else 
	       			{                
	       				// On failure the lists keep only their placeholders, and the message shows
	       				// the host's RESULTDESC.
	       				resultMessage = getTagValue(responseXml, "RESULTDESC");
	                  resultHandler.sendEmptyMessage(0);
	                  return;
	            }
	              
	       		} 
	       		catch (Exception e)
	       		{
	       			e.printStackTrace();
	       			resultMessage = getResources().getString(R.string.errMsg5);
	       			resultHandler.sendEmptyMessage(0);
	       		}
	       		finally
	       		{
	       			// httpClient is null only when the failure came before it was created, for
	       			// example while building or signing the request.
	       			if (httpClient != null)
	       				httpClient.getConnectionManager().shutdown();
	       		}
	     	}
	     };

			// The method returns at once; the results arrive later through resultHandler.
			requestThread.start();
		    }
	
	/**
	 * Same flow as loadBranchList, for the cities of stateCode. It refills cityNameList (names)
	 * and cityCodeList (codes), with the placeholder at index 0.
	 */
	private void loadCityList(){
        progressDialog57.show();
        // The request thread sends a message back to this handler on completion.
        final List<String> cityNames = new ArrayList<String>();
        final List<String> cityCodes = new ArrayList<String>();
        final Handler resultHandler = new Handler(){
			public void handleMessage(Message msg)
            {
				progressDialog57.dismiss();
                // As in loadBranchList, the lists change only if the worker got as far as adding
                // the placeholder.
                if (!cityNames.isEmpty()) {
                    cityNameList.clear();
                    cityNameList.addAll(cityNames);
                    cityCodeList.clear();
                    cityCodeList.addAll(cityCodes);
                }
                cityAdapter.notifyDataSetChanged();
                citySpinner.setAdapter(cityAdapter);	
                messageView.setText(resultMessage);
           }
       };
           
       // Request thread executing the network call
       Thread requestThread = new Thread()
       {
       	public void run()
       	{

       		DefaultHttpClient httpClient = null;
       		// stateCode is read here on the worker thread, so the state listener sets it before
       		// calling this method.
       		try{	       		    
       			// build request xml
       			requestXml =  "<VSTLREQUEST>"+
                "<REQUESTTYPE>CITYLIST</REQUESTTYPE>"  +
         		"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"  +
         		"<PROGID>18</PROGID>"+
                "<CHANNEL>MB</CHANNEL>"+
                "<SUBCHANNEL>MB</SUBCHANNEL>"+
                "<APPSERVLOG>APP1</APPSERVLOG>"+
                "<USERIDLOG>" + currentUserId + "</USERIDLOG>"+
                "<STATECODE>"+ stateCode+"</STATECODE>"+
                "<TYPE>1</TYPE>"+
                
                sessionTags + 
                "</VSTLREQUEST>";
      
    
       			// hash request 
       			requestSignature = sha512Safe(requestXml);
       			// append hash to request
       			requestXml = appendChecksum(requestXml,requestSignature);
       			    	       		    
       			// execute request
       			httpClient = new DefaultHttpClient();
       			HttpParams params = httpClient.getParams();
       			HttpConnectionParams.setConnectionTimeout(params, 120000); // 120 seconds
       			HttpConnectionParams.setSoTimeout(params, 120000); // 120 seconds
       			HttpPost httppost = new HttpPost(PreferenceHelper.serviceUrl(demanddraftorder.this, "https://ebanking.copeduplc.rw/cbsmwwebservice/Accounts.asmx/GetCityList"));
       			    	       		    
       			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
       			nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
       			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
       			responseXml = null;
       			// Get the response
       			HttpResponse response = httpClient.execute(httppost);      
       			HttpEntity entity = response.getEntity();
                
       			if (entity != null)       
       			{       
       				responseXml = EntityUtils.toString(entity).toUpperCase();
       				if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))       
       				{       
       					// Wrong response from gateway
       					if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))       
       					{       
       						resultMessage = getResources().getString(R.string.errMsg1);       
       					}       
       					else       
       					{       
       						resultMessage = getResources().getString(R.string.errMsg2);       
       					}
       					resultHandler.sendEmptyMessage(0);
       					return;
       				}    
       			} 
                
       			// If the reply had no entity, responseXml is still null here, so this check throws
       			// and the catch reports errMsg5.
       			if (responseXml.indexOf("VSTLRESPONSE") <= 0)       
       			{       
       				// Invalid Response XML received from host
       				resultMessage = getResources().getString(R.string.errMsg3);
       				resultHandler.sendEmptyMessage(0);
                   return;
       			}
                        	
              cityNames.add(0,getResources().getString(R.string.select1));
              cityCodes.add(0, "0"); 

       			if(getTagValue(responseXml, "RESULTCODE").equals("0")) 
       			{                 
       				// With COUNT 3 the loop fills indexes 1 to 3 from NAME1..NAME3 and
       				// CODE1..CODE3, after the placeholder at index 0.
       				int cityCount = Integer.parseInt(getTagValue(responseXml, "COUNT")); 
       				for (int i=1; i<=cityCount; i++)
       				{
       					cityNames.add(i, getTagValue(responseXml, "NAME"+i));
       					cityCodes.add(i, getTagValue(responseXml, "CODE"+i));
       				}
       				resultMessage = "";
       	         resultHandler.sendEmptyMessage(0);
       				return;        				
                        	
       			} 
       			else 
       			{                
       				// On failure the city spinner keeps only the placeholder and shows the host's
       				// RESULTDESC.
       				resultMessage = getTagValue(responseXml, "RESULTDESC");
                  resultHandler.sendEmptyMessage(0);
                  return;
            }
              
       		} 
       		catch (Exception e)
       		{
       			e.printStackTrace();
       			resultMessage = getResources().getString(R.string.errMsg5);
       			resultHandler.sendEmptyMessage(0);
       		}
       		finally
       		{
       			if (httpClient != null)
       				httpClient.getConnectionManager().shutdown();
       		}
     	}
     };

		requestThread.start();
	    }
	
	/**
	 * Runs on the startup thread. Loads the name and postal details used to prefill the
	 * own-address fields. Every normal return sets loadStatus to 1. An exception escapes to
	 * onCreate's thread, which then sets loadStatus to 2 and skips the state list.
	 */
	private void loadUserMasterData() throws IOException{
		requestXml =  "<VSTLREQUEST>"+
        "<REQUESTTYPE>IBUSERMASTERDATA</REQUESTTYPE>"  +
 		"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"  +
 		"<PROGID>18</PROGID>"+
        "<CHANNEL>MB</CHANNEL>"+
        "<SUBCHANNEL>MB</SUBCHANNEL>"+
        "<APPSERVLOG>APP1</APPSERVLOG>"+
        "<USERALPHACODE>"+ currentUserId +"</USERALPHACODE>"+
        sessionTags + 
        "</VSTLREQUEST>";
		requestSignature = sha512Safe(requestXml);
		requestXml = appendChecksum(requestXml,requestSignature);
		DefaultHttpClient httpClient = new DefaultHttpClient();
       	HttpParams params = httpClient.getParams();
       	HttpConnectionParams.setConnectionTimeout(params, 120000); // 120 seconds
       	HttpConnectionParams.setSoTimeout(params, 120000); // 120 seconds
       	HttpPost httppost = new HttpPost(PreferenceHelper.serviceUrl(demanddraftorder.this, "https://ebanking.copeduplc.rw/cbsmwwebservice/Login.asmx/GetIBUserMasterData"));
       	    	       		    
       	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
       	nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
       	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
       	// Get the response
       	try
       	{
       		// The try has no catch. An IOException from execute or from reading the entity goes up
       		// to onCreate's loader thread after the finally block has shut down the connection
       		// manager.
       		HttpResponse response = httpClient.execute(httppost);      
       		HttpEntity entity = response.getEntity();
       		if (entity != null)       
       		{       
       			responseXml = EntityUtils.toString(entity).toUpperCase();
       			if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))       
       			{       
       				// Wrong response from gateway
       				loadStatus = 1;
       				// A gateway page still sets loadStatus to 1, so loading goes on to the state
       				// list with the profile fields left at their initial empty values.
       				return;
       			}    
       		} 
       	}
       	finally
       	{
       		httpClient.getConnectionManager().shutdown();
       	}
        
       	// responseXml is not cleared before this call. If the reply has no entity it keeps its
       	// earlier value; at first load that is null, so indexOf throws and onCreate's catch sets
       	// loadStatus to 2.
       	if (responseXml.indexOf("VSTLRESPONSE") <= 0)       
       	{       
       		// Invalid Response XML received from host
       		loadStatus = 1;
           	return;
       	}
       	
       	if(getTagValue(responseXml, "RESULTCODE").equals("0")) 
			{
				resultMessage = "";
				messageView.setText(resultMessage);
				
				// The tag names are uppercase because the reply was uppercased. The values are
				// uppercase too, so the prefilled name and address appear in capitals.
				customerName = getTagValue(responseXml,"NAME");
				houseNo = getTagValue(responseXml,"HOUSE");
				streetName = getTagValue(responseXml,"STREET");
				areaName = getTagValue(responseXml,"AREA");
				cityName = getTagValue(responseXml,"CITY");
				userPinCode = getTagValue(responseXml,"PINCODE");
												
			} 
       	
		else 
		{                
			resultMessage = getTagValue(responseXml, "RESULTDESC");
			messageView.setText(resultMessage);
        				
			// A non-zero RESULTCODE empties the profile, so the own-address fields are later
			// prefilled blank.
			customerName = "";
			houseNo = "";
			streetName = "";
			areaName = "";
			cityName = "";
			userPinCode = "";
		}
       	loadStatus = 1;
	}
	
	/**
	 * Loads the state names and codes into stateNameList/26 and sets loadStatus to 2 on every
	 * normal return, which ends onCreate's wait. On a non-zero RESULTCODE only the placeholder
	 * stays.
	 */
	private void loadStateList() throws IOException{
		// STATELIST is sent with TYPE 1 and without a user tag; the city request also sends TYPE
		// 1.
		requestXml =  "<VSTLREQUEST>"+
        "<REQUESTTYPE>STATELIST</REQUESTTYPE>"  +
 		"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"  +
 		"<PROGID>18</PROGID>"+
        "<CHANNEL>MB</CHANNEL>"+
        "<SUBCHANNEL>MB</SUBCHANNEL>"+
        "<APPSERVLOG>APP1</APPSERVLOG>"+
        "<TYPE>1</TYPE>"+
				sessionTags + 
				"</VSTLREQUEST>";
		
		requestSignature = sha512Safe(requestXml);
		requestXml = appendChecksum(requestXml,requestSignature);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
       	HttpParams params = httpClient.getParams();
       	HttpConnectionParams.setConnectionTimeout(params, 120000); // 120 seconds
       	HttpConnectionParams.setSoTimeout(params, 120000); // 120 seconds
       	HttpPost httppost = new HttpPost(PreferenceHelper.serviceUrl(demanddraftorder.this, "https://ebanking.copeduplc.rw/cbsmwwebservice/Accounts.asmx/GetStateList"));
       	    	       		    
       	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
       	nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
       	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
       	// Cleared before the call. With no entity it stays null and the indexOf check throws,
       	// which onCreate's catch turns into errMsg5 and loadStatus 2.
       	responseXml = null;
       	// Get the response
       	try
       	{
       		HttpResponse response = httpClient.execute(httppost);      
       		HttpEntity entity = response.getEntity();
       		if (entity != null)       
       		{       
       			responseXml = EntityUtils.toString(entity).toUpperCase();
       			if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))       
       			{       
       				// Wrong response from gateway
       				loadStatus = 2;
       				// A gateway page ends loading with stateNameList not cleared or refilled.
       				return;
       			}    
       		} 
       	}
       	finally
       	{
       		httpClient.getConnectionManager().shutdown();
       	}
        
       	if (responseXml.indexOf("VSTLRESPONSE") <= 0)       
       	{       
       		// Invalid Response XML received from host
       		loadStatus = 2;
           	return;
       	}
       	
       	// The list is cleared only after the reply has passed both checks.
       	stateNameList.clear();
    	stateNameList.add(0, getResources().getString(R.string.select1));
		stateCodeList.clear();
		stateCodeList.add(0, "0"); 
		
		if(getTagValue(responseXml, "RESULTCODE").equals("0")) 
		{                 
			// With COUNT 4 the loop fills indexes 1 to 4 after the placeholder, giving five
			// spinner entries.
			int stateCount = Integer.parseInt(getTagValue(responseXml, "COUNT")); 
			for (int i=1; i<=stateCount; i++)
			{
				stateNameList.add(i, getTagValue(responseXml, "NAME"+i));
				stateCodeList.add(i, getTagValue(responseXml, "CODE"+i));
			}
		}
       	// Reaching 2 releases the wait in onCreate, which then builds the state adapter over this
       	// list.
       	loadStatus = 2;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		demanddraftorder.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutInflater.from(demanddraftorder.this).inflate(R.layout.demanddraftorder,null));

		resultMessage = "";
		messageView = (TextView)findViewById(R.id.strMsg);		 
		
		// The profile and the state list load in sequence on one thread, so the state list is
		// requested only after the profile call returns. An exception in either skips the rest
		// and sets loadStatus to 2.
		new Thread() {
			public void run() {
				try {
					loadUserMasterData();
					loadStateList();
				}
				catch(Exception e) {
					// messageView was looked up before this thread started, so it is available
					// here.
					messageView.setText(R.string.errMsg5);
					loadStatus =2;
				}
			}
		}.start();
		
		// wait until user master data and state list are loaded
		while(loadStatus<2){}		
				
		// Views below are wired only after the wait. So the state adapter is built over the loaded
		// stateNameList, and the own-address fields see the loaded profile.
		FrameLayout addressLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		addressTable = (TableLayout) findViewById(R.id.tblAddress);
		branchTable = (TableLayout) findViewById(R.id.tblBranch);		
				
		//get handles to controls
		final EditText beneficiaryField = (EditText) findViewById(R.id.txtFavouring);
		final EditText amountField = (EditText) findViewById(R.id.txtAmount);
		final RadioButton ownAddressButton = (RadioButton) findViewById(R.id.rbOwnAdd);
		final RadioButton otherAddressButton = (RadioButton) findViewById(R.id.rbOtherAdd);
		final RadioButton branchAddressButton = (RadioButton) findViewById(R.id.rbFromBranch);
        final EditText applicantField = (EditText) findViewById(R.id.txtAppName);
        final EditText address1Field = (EditText) findViewById(R.id.txtAddress1);
        final EditText address2Field = (EditText) findViewById(R.id.txtAddress2);
        final EditText address3Field = (EditText) findViewById(R.id.txtAddress3);
        final EditText townField = (EditText) findViewById(R.id.txtTown);
        final EditText pinCodeField = (EditText) findViewById(R.id.txtPinCode);
        
		// load debit account spinner data
		final Spinner debitAccountSpinner = (Spinner)findViewById(R.id.cmbDrAcNo);
		// The account spinner shows operativeAccountNos. DraftSubmitListener reads the currency from
		// accountCurrencyCodes at the same position, so both lists must keep the same order.
		accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		debitAccountSpinner.setAdapter(accountAdapter);
		debitAccountSpinner.setClickable(true); 
		debitAccountSpinner.requestFocus(0);		

		// load state spinner data
		final Spinner stateSpinner = (Spinner)findViewById(R.id.cmbFavorState);
		stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stateNameList);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(stateAdapter);
		stateSpinner.setClickable(true); 
		stateSpinner.requestFocus(0);						
		
		// load city spinner data
		cityNameList.clear();
		// The city list starts as only the placeholder, with code "0" at the same index, and fills
		// when a state is chosen.
		cityNameList.add(0,getResources().getString(R.string.select1));
		cityCodeList.clear();
		cityCodeList.add(0, "0");
		citySpinner = (Spinner)findViewById(R.id.cmbFavorCity);
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityNameList);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);
		citySpinner.setClickable(true); 
		citySpinner.requestFocus(0);
		
		// load branch spinner data
		branchNameList.clear();
		// The branch names, codes and five address lists all restart with one placeholder, so
		// index 0 lines up across them.
		branchNameList.add(0,getResources().getString(R.string.select1));
		branchCodeList.clear();
		branchCodeList.add(0, "0"); 
		branchAddress1List.clear();// branch address line 1
		branchAddress1List.add(0,"0");// branch address line 1
		branchAddress2List.clear();// branch address line 2
		branchAddress2List.add(0,"0");// branch address line 2
		branchAddress3List.clear();// branch address line 3
		branchAddress3List.add(0,"0");// branch address line 3
		branchCityList.clear();// branch city
		branchCityList.add(0,"0");// branch city
		branchPinList.clear();// branch PIN code
		branchPinList.add(0,"0");// branch PIN code
		branchSpinner = (Spinner)findViewById(R.id.cmbBranch);
		branchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, branchNameList);
		branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		branchSpinner.setAdapter(branchAdapter);
		branchSpinner.setClickable(true); 
		branchSpinner.requestFocus(0);		
		
	    // set defaults		
		addressType = "1";
		// The check-change listeners are attached further down, so none of them fires for these
		// calls; that is why the own-address prefill is repeated here.
		ownAddressButton.setChecked(true);
		otherAddressButton.setChecked(false);
		branchAddressButton.setChecked(false);
		applicantField.setText(customerName);
		applicantField.setEnabled(false);		
		address1Field.setText(houseNo);
		address2Field.setText(streetName);
		address3Field.setText(areaName);
		townField.setText(cityName);
		pinCodeField.setText(userPinCode);		
		
		address1Field.setEnabled(false);
		address2Field.setEnabled(false);
		address3Field.setEnabled(false);
		townField.setEnabled(false);
		pinCodeField.setEnabled(false);	
		
		addressLayout.setVisibility(View.VISIBLE);
		branchTable.setVisibility(View.GONE);
		addressTable.setVisibility(View.VISIBLE);
		
		// clear variables
		debitAccountNo = "";
		beneficiaryName = "";
		amount = "";
		branchCode = "";
	 	applicantName = "";
	 	address1 = "";
	 	address2 = "";
	 	address3 = "";
	 	town = "";
	 	addressPinCode = "";
	 	transactionDate = "";
		 
		// Created after the startup wait, so the startup loads never show it; the later loads and
		// the submit request share it.
		progressDialog57 = new ProgressDialog(this);
		progressDialog57.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog57.setTitle(R.string.bank_name);
		progressDialog57.setIndeterminate(true); 
		progressDialog57.setIcon(R.drawable.icon);
		progressDialog57.setCancelable(false);

		// Configure sign out button
		ImageView signOutButton = (ImageView) findViewById(R.id.imageViewSignOut);		
		// Shows a toast, waits about 200 ms on a background thread, then kills this app's process.
		signOutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			Toast logoutToast = Toast.makeText(demanddraftorder.this," Logging Out ... ",Toast.LENGTH_SHORT);
			logoutToast.show();
	        new Thread() {
	            public void run() {
	                try{
	                	// Four 50 ms sleeps: waited goes 0, 50, 100, 150, 200 and the loop ends.
	                	// The finally kills the process whether the sleeps finish or are
	                	// interrupted.
	                	int waited = 0;
	                	while (waited < 200) {
	                		sleep(50);
	                		waited += 50;
	                	}
	               }catch(InterruptedException e){
	            	   // interrupted: log out immediately
	               }
	                finally
	                {
	                	// kill the process here
	                	android.os.Process.killProcess(android.os.Process.myPid());
	                }
	            }
	        }.start();
			}
		});
		
		// Configure home button
		ImageView homeButton = (ImageView) findViewById(R.id.imageViewHome);		
		// finish closes only this activity.
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// To close the current Activity
				finish();
			}
		});

		// create common alert message builder & set default title.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.bank_name);

		// complete alertBuilder setup (neutral button for single "OK" button, dummy OnClickListener to automatically dismiss dialog)
		alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}); 
		
		// configure state spinner selection handler
		stateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Position 0 is the placeholder; choosing it empties the city list instead of calling
			// the host. Any other position maps to the state code at the same index in
			// stateCodeList.
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Only the city list is reset here; the branch spinner keeps its current entries.
				if (pos == 0) {
					// reset city spinner
					cityNameList.clear();
					cityNameList.add(0,getResources().getString(R.string.select1));
					cityCodeList.clear();
					cityCodeList.add(0, "0");					
					cityAdapter.notifyDataSetChanged();
		            citySpinner.setAdapter(cityAdapter);
				} else {
					// Without network the method returns before the last line, so addressLayout's
					// visibility is not changed and the city list keeps its old entries.
					if (!isNetworkAvailable(demanddraftorder.this))
	                {
	     				resultMessage = getResources().getString(R.string.connotavailable);
	     				messageView.setText(resultMessage);
	     				return;
	                }
	                // stateCode must be set before loadCityList, whose worker reads it when
	                // building the request.
	                stateCode = demanddraftorder.this.stateCodeList.get(pos);
	                // loads the city list for the selected state in the background & displays modal "wait" dialog
	                loadCityList();
	             }
				// Reached after the reset or after starting a load; the load itself finishes later
				// on its own thread.
				addressLayout.setVisibility(View.VISIBLE);
	          }

	      public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// configure city spinner selection handler
			citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Only the branch names and codes are reset. The address lists keep their entries,
				// which the branch listener does not read while only the placeholder is shown.
				if (pos == 0) {
					// reset branch spinner
					branchNameList.clear();
					branchNameList.add(0,getResources().getString(R.string.select1));
					branchCodeList.clear();
					branchCodeList.add(0, "0"); 					
					branchAdapter.notifyDataSetChanged();
		            branchSpinner.setAdapter(branchAdapter);	
				} else {
					if (!isNetworkAvailable(demanddraftorder.this))
	                {
	     				resultMessage = getResources().getString(R.string.connotavailable);
	     				messageView.setText(resultMessage);
	     				return;
	                }
	                // stateCode is taken again from the state spinner's current position, along
	                // with cityCode, before the branch load.
	                stateCode = demanddraftorder.this.stateCodeList.get(stateSpinner.getSelectedItemPosition());
	                // cityCode must be set before loadBranchList, whose worker reads it when
	                // building the request.
	                cityCode = demanddraftorder.this.cityCodeList.get(pos);
	                // loads the branch list for the selected city in the background & displays modal "wait" dialog
	                loadBranchList();
	             }
				addressLayout.setVisibility(View.VISIBLE);
	          }

	      public void onNothingSelected(AdapterView<?> parent) {}
		}); 
		
	// configure radioButton(send to)	
		// send to own address selected 
		ownAddressButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        // Own address reloads the profile values into the fields and locks them, so the
		        // submit checks for typed lines do not apply.
		        if(isChecked) {
		        	addressType = "1";
		        	address1Field.setText(houseNo);
		    		address2Field.setText(streetName);
		    		address3Field.setText(areaName);
		    		townField.setText(cityName);
		    		pinCodeField.setText(userPinCode);		    		
		    		
		    		address1Field.setEnabled(false);
		    		address2Field.setEnabled(false);
		    		address3Field.setEnabled(false);
		    		townField.setEnabled(false);
		    		pinCodeField.setEnabled(false);
		    		
		    		branchTable.setVisibility(View.GONE);
		    		addressTable.setVisibility(View.VISIBLE);
		        }
		    }
		});
		
		// send to other address selected
		otherAddressButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
		        	addressType = "2";
		        	address1Field.setText("");
		    		address2Field.setText("");
		    		address3Field.setText("");
		    		townField.setText("");
		    		pinCodeField.setText("");		    		
		    		
		    		address1Field.setEnabled(true);
		    		address2Field.setEnabled(true);
		    		address3Field.setEnabled(true);
		    		townField.setEnabled(true);
		    		pinCodeField.setEnabled(true);
		    		
		    		branchTable.setVisibility(View.GONE);
		    		addressTable.setVisibility(View.VISIBLE);
		    		address1Field.requestFocus(0);
		        }
					
	}});
		
		// send to branch address selected 
		branchAddressButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Branch mode blanks and locks the fields and shows the branch table. The fields
				// are filled from the branch lists when the branch spinner selection changes
				// afterwards.
				if(isChecked) {
					addressType = "3";
		        	address1Field.setText("");
		    		address2Field.setText("");
		    		address3Field.setText("");
		    		townField.setText("");
		    		pinCodeField.setText("");		    		
		    		
		    		address1Field.setEnabled(false);
		    		address2Field.setEnabled(false);
		    		address3Field.setEnabled(false);
		    		townField.setEnabled(false);
		    		pinCodeField.setEnabled(false);
		    		
		    		branchTable.setVisibility(View.VISIBLE);
		    		addressTable.setVisibility(View.VISIBLE);		    	
		    		branchSpinner.requestFocus(0);
				}	    
			}
		});
// configure branch spinner selection handler 
		branchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// The selected position indexes the address lists, which line up with branchNameList
			// because loadBranchList fills them all in one loop.
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (pos == 0) {
					// clear address fields
					address1Field.setText("");
		    		address2Field.setText("");
		    		address3Field.setText("");
		    		townField.setText("");
		    		pinCodeField.setText("");					
				} else {
					// getSelectedItemPosition equals pos here, so branch i's address is read from
					// index i of each static list; for example, position 2 takes the second branch
					// from the last reply.
					address1Field.setText(branchAddress1List.get(branchSpinner.getSelectedItemPosition()));
					address2Field.setText(branchAddress2List.get(branchSpinner.getSelectedItemPosition()));
					address3Field.setText(branchAddress3List.get(branchSpinner.getSelectedItemPosition()));
					townField.setText(branchCityList.get(branchSpinner.getSelectedItemPosition()));
					pinCodeField.setText(branchPinList.get(branchSpinner.getSelectedItemPosition()));	
				}				
				// The fields are locked whichever position was chosen.
				address1Field.setEnabled(false);
				address2Field.setEnabled(false);
				address3Field.setEnabled(false);
				townField.setEnabled(false);
				pinCodeField.setEnabled(false);
	          }

	      public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// configure submit request button
		final Button submitButton = (Button) findViewById(R.id.btnSubmit);
		// The listener receives the views that are not activity fields, which it and
		// DraftResultHandler need in order to validate and reset the form.
		submitButton.setOnClickListener(new DraftSubmitListener(this,
				alertBuilder,debitAccountSpinner,
				beneficiaryField,amountField,stateSpinner,
				otherAddressButton,address1Field,townField,
				pinCodeField,branchAddressButton,applicantField,
				address2Field,address3Field,addressLayout,
				ownAddressButton));
		
	}
	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	
	}
}
