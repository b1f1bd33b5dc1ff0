package com.lanvilix;

import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

class TransferRequestThread extends Thread {
	final TransferClickListener parent;
	final Handler mHandler;
	
	TransferRequestThread(TransferClickListener parent, Handler mHandler){
		this.parent=parent;
		this.mHandler=mHandler;
	}
	
	@Override
	public void run() {
		Resources res = parent.activity.getResources();
		org.apache.http.client.HttpClient httpclient = null;
		
		try{		
			parent.activity.msg71="";
			parent.activity.success71=false;
			parent.activity.strResponse71=null;
			
			parent.activity.strRequest71 = parent.activity.buildTransactionRequest("","",0);
			
			Log.d("TAG","Transaction request built");
			
			parent.activity.hash71 = SessionActivity.sha512Safe(parent.activity.strRequest71);	
			
			parent.activity.strRequest71 = SessionActivity.appendChecksum(parent.activity.strRequest71, parent.activity.hash71);
			
			httpclient = new org.apache.http.impl.client.DefaultHttpClient();
			
			org.apache.http.params.HttpParams param= httpclient.getParams();
			
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(param, 120000);
			
			org.apache.http.params.HttpConnectionParams.setSoTimeout(param, 120000);
			
			org.apache.http.client.methods.HttpPost httppost = new org.apache.http.client.methods.HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GenerateTransaction");
			
			List<org.apache.http.NameValuePair> nameValuePairsList11 = new ArrayList<org.apache.http.NameValuePair>(2);
			
			nameValuePairsList11.add(new org.apache.http.message.BasicNameValuePair("strRequest", parent.activity.strRequest71));
			
			httppost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(nameValuePairsList11, "UTF-8"));

			org.apache.http.HttpEntity entity = httpclient.execute(httppost).getEntity();
			
			if(entity != null){
				parent.activity.strResponse71 = org.apache.http.util.EntityUtils.toString(entity).toUpperCase();
			
				if(parent.activity.strResponse71.toUpperCase().startsWith("<!DOCTYPE") || parent.activity.strResponse71.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
					
					if(parent.activity.strResponse71.toUpperCase().startsWith("<!DOCTYPE")){
						parent.activity.msg71 = parent.activity.getResources().getString(R.string.errMsg1);
					}
					else{
						parent.activity.msg71 = parent.activity.getResources().getString(R.string.errMsg2);
					}
					mHandler.sendEmptyMessage(0);
					return;
					}
			}
				
				String strTemp1 = SessionActivity.replaceAllOccurrences(parent.activity.strResponse71, "&LT;", "<");
				strTemp1 = SessionActivity.replaceAllOccurrences(strTemp1, "&GT;", ">");
				strTemp1 = SessionActivity.replaceAllOccurrences(strTemp1, "&AMP;", "&");
				// reject responses whose checksum does not match the response body
				if(!(SessionActivity.sha512Safe("<VSTLRESPONSE>" + SessionActivity.getXmlTagValue(strTemp1, "VSTLRESPONSE") +  "</VSTLRESPONSE>")).equalsIgnoreCase(parent.activity.strResponse71.indexOf("VSTLCHECKSUM")>0?SessionActivity.getXmlTagValue(strTemp1, "VSTLCHECKSUM"):"0" )){
					parent.activity.msg71 = parent.activity.getResources().getString(R.string.errMsg4);
				mHandler.sendEmptyMessage(0);
				return;
			}
				
		if(SessionActivity.getTagValue(parent.activity.strResponse71,"RESULTCODE").equals("0")){
			parent.activity.msg71 = "";
			parent.activity.strScrl =  SessionActivity.getTagValue(parent.activity.strResponse71,"SCROLLID");
			parent.activity.strSMS = SessionActivity.getTagValue(parent.activity.strResponse71 , "SMSSENT");
			parent.activity.strEmail = SessionActivity.getTagValue(parent.activity.strResponse71 , "EMAILSENT");
			
			parent.activity.success71 = true;
			mHandler.sendEmptyMessage(0);
    		return;
    		
		}else{
			parent.activity.success71 = false;
			parent.activity.msg71 = SessionActivity.getTagValue(parent.activity.strResponse71,"RESULTDESC");
			mHandler.sendEmptyMessage(0);
			return;
			
		}
		
        
        	} catch(org.apache.http.client.ClientProtocolException e){
            	e.printStackTrace();
    			parent.activity.msg71 = res.getString(R.string.errMsg7);
        		mHandler.sendEmptyMessage(0);
        		return;
        		
			}catch (ConnectTimeoutException e){
   	 	e.printStackTrace();
		parent.activity.msg71 = res.getString(R.string.errMsg6);
		mHandler.sendEmptyMessage(0);
		return;
	
	}catch(Exception e){
		e.printStackTrace();
		parent.activity.msg71 = res.getString(R.string.errMsg5);
		mHandler.sendEmptyMessage(0);
		return;
	}finally{
		if(httpclient != null){
			httpclient.getConnectionManager().shutdown();
		}
	}
    }
}
