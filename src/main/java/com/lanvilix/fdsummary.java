/*
 * Fetches the customer's fixed deposits from a web service and shows each deposit as a block of
 * label/value rows in a table. onCreate checks connectivity, shows a non-cancelable progress
 * dialog and starts a worker thread. The worker builds and checksums the request XML, posts it and
 * validates the reply. The worker and a main-thread handler share responseXml and errorMessage. On
 * each path the worker sets errorMessage (non-empty for failure, empty for success) before it
 * signals the handler, which dismisses the dialog and then either shows the error or builds the
 * table.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class fdsummary extends SessionActivity{
    /**
     * Shown just before the worker starts; the handler dismisses it first, whatever the outcome.
     */
    ProgressDialog progressDialog69;
    /**
     * Written only by the worker thread: first the bare request, then the request with its
     * checksum appended.
     */
    private String requestXml = "";
    private String checksum = "";
    /**
     * The reply body in uppercase, set by the worker and read by the handler; it stays null until
     * a response entity is read.
     */
    String responseXml = null;
    /**
     * Empty means success. The network check, the worker and its catch block set it to a
     * user-facing message, and the handler decides its path by length.
     */
    String errorMessage = null;

    /**
     * Builds a DEPOSTIDETAILSLIST request for the whole customer: ACNO is empty and SCHEMENATURE
     * is F. A fresh UUID makes each call's UNIQUEREQNO different. The SessionActivity statics are
     * concatenated as they are at call time, so a null one appears as the text "null".
     */
    private String buildRequestXml() {
        return "<VSTLREQUEST>"
                + "<REQUESTTYPE>DEPOSTIDETAILSLIST</REQUESTTYPE>"
                + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
                + "<PROGID>3</PROGID><CHANNEL>MB</CHANNEL>"
                + "<SUBCHANNEL>MB</SUBCHANNEL>"
                + "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>"
                + "<USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG>"
                + "<ACNO></ACNO>"
                + "<CUSTID>" + SessionActivity.customerId + "</CUSTID>"
                + "<SCHEMENATURE>" + "F" + "</SCHEMENATURE>"
                + SessionActivity.sessionTags
                + "</VSTLREQUEST>";
    }

    public @Override
    void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // requestWindowFeature has to run before setContentView, or Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.viewfdsummary); 
        // Starts as empty, so the handler reads success unless a later step sets a message.
        errorMessage = "";
        
        ((ImageView)findViewById(R.id.imageViewSignOut)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(fdsummary.this);
            }
        });

        ((ImageView)findViewById(R.id.imageViewHome)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Final so that the handler's inner class can write status and error text to it.
        final TextView messageView = (TextView) findViewById(R.id.strMsg);
        
        // CHECK FOR INTERNET AVAILABILITY
        if (!isNetworkAvailable(fdsummary.this)) {
        	// With no network the message is shown and onCreate returns before the dialog and the
        	// thread exist, so no request is sent.
        	errorMessage = getResources().getString(R.string.connotavailable);
			messageView.setText(errorMessage);
			return;
		}
        
        progressDialog69 = new ProgressDialog(fdsummary.this);
        progressDialog69.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog69.setTitle(R.string.bank_name);
        progressDialog69.setIndeterminate(true);
        progressDialog69.setIcon(R.drawable.icon);
        // Not cancelable, so the screen stays blocked until the handler dismisses it. That can
        // take up to the 120-second connect and read timeouts set in the worker.
        progressDialog69.setCancelable(false);
                     
         AlertDialog.Builder builder = new AlertDialog.Builder(fdsummary.this);
			builder.setTitle(R.string.bank_name);	
			               		
			builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {	               		
			   @Override
			   public void onClick(DialogInterface dialog, int whichButton) {
			      dialog.dismiss(); 			                
			   }
			});
			
			progressDialog69.show();
         
         // Created in onCreate, so the handler binds to the main thread's looper; handleMessage
         // runs on the UI thread and may touch views that the worker must not.
         final Handler handler = new Handler()
         {
         @Override
         public void handleMessage(Message message)
         {          	
         	progressDialog69.dismiss();
            
         	// A non-empty errorMessage skips the table entirely, leaving only the message.
         	if (errorMessage.length() > 0) {
				// CHECK FOR ERROR MESSAGE
				messageView.setText(errorMessage);
				return;
			}        	                          
            else
            {
            	TableLayout tl = (TableLayout)findViewById(R.id.tableDetails);
            	// COUNT is the number of deposits, and every per-deposit tag carries a 1-based
            	// suffix, e.g. ACNO1 and NAME1 for the first. A COUNT that doesn't parse as an int
            	// throws here on the main thread.
            	int countNo = Integer.parseInt(getTagValue(responseXml, "COUNT".toUpperCase()));
            	
            	 // Starts at 1 to match the tag suffixes. COUNT 0 adds nothing and only clears the
            	 // message.
            	 for (int i = 1; i <= countNo; i++){
            		 
            		TableRow tr1 = new TableRow(fdsummary.this);
                    // Each row type multiplies i by its own base, with the label cell at +1 and
                    // the value cell at +2. For i=2 the account row is 200, with cells 201 and
                    // 202.
                    tr1.setId(i*100);
                    tr1.setPadding(3, 3, 3, 3);
                    // Rows alternate the grd1 and grd2 backgrounds in a fixed order: account,
                    // name, reference, deposit date, principal, maturity date, maturity amount,
                    // interest rate, currency, interest amount.
                    tr1.setBackgroundColor(getResources().getColor(R.color.grd1));
                    TextView txtAccountNo = new TextView(fdsummary.this);
                    txtAccountNo.setId(i*100+1);
                    txtAccountNo.setText(R.string.accountno);
                    txtAccountNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtAccountNo.setTextColor(Color.parseColor("#000000"));
                    txtAccountNo.setPadding(0, 0, 5, 0);
                    tr1.addView(txtAccountNo);
                    TextView txtValue = new TextView(fdsummary.this);
                    txtValue.setId(i*100+2);
                    // The value comes from the tag name plus the index, e.g. ACNO3 for the third
                    // deposit; the label comes from a string resource.
                    txtValue.setText(getTagValue(responseXml, "ACNO"+i));
                    txtValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtValue.setTextColor(Color.parseColor("#000000"));
                    tr1.addView(txtValue);
                    
                    tl.addView(tr1, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    
                    //name
                    TableRow tr2 = new TableRow(fdsummary.this);
                    tr2.setId(i*1000);
                    tr2.setPadding(3, 3, 3, 3);
                    tr2.setBackgroundColor(getResources().getColor(R.color.grd2));                           
                    TextView txtName = new TextView(fdsummary.this);
                    txtName.setId(i*1000+1);
                    txtName.setText(R.string.Name);
                    txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtName.setTextColor(Color.parseColor("#000000"));
                    txtName.setPadding(0, 0, 5, 0);
                    tr2.addView(txtName);
                    TextView txtNameVal = new TextView(fdsummary.this);
                    txtNameVal.setId(i*1000+2);
                    txtNameVal.setText(getTagValue(responseXml, "NAME"+i));
                    txtNameVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtNameVal.setTextColor(Color.parseColor("#000000"));
                    tr2.addView(txtNameVal);
                    
                    tl.addView(tr2, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    
                    //refno
                    TableRow tr3 = new TableRow(fdsummary.this);
                    tr3.setId(i*10000);
                    tr3.setPadding(3, 3, 3, 3);
                    tr3.setBackgroundColor(getResources().getColor(R.color.grd1));                           
                    TextView txtRefNo = new TextView(fdsummary.this);
                    txtRefNo.setId(i*10000+1);
                    txtRefNo.setText(R.string.refno);
                    txtRefNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtRefNo.setTextColor(Color.parseColor("#000000"));
                    txtRefNo.setPadding(0, 0, 5, 0);
                    tr3.addView(txtRefNo);
                    TextView txtRefNoVal = new TextView(fdsummary.this);
                    txtRefNoVal.setId(i*10000+2);
                    // The reference number row shows the DEPOSITNUMBER tag as sent.
                    txtRefNoVal.setText(getTagValue(responseXml, "DEPOSITNUMBER"+i));
                    txtRefNoVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtRefNoVal.setTextColor(Color.parseColor("#000000"));
                    tr3.addView(txtRefNoVal);
                    
                    tl.addView(tr3, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    
                  //deposit date
                    TableRow tr4 = new TableRow(fdsummary.this);
                    tr4.setId(i*100000);
                    tr4.setPadding(3, 3, 3, 3);
                    tr4.setBackgroundColor(getResources().getColor(R.color.grd2));                           
                    TextView txtDepositDate = new TextView(fdsummary.this);
                    txtDepositDate.setId(i*100000+1);
                    txtDepositDate.setText(R.string.depositdate);
                    txtDepositDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtDepositDate.setTextColor(Color.parseColor("#000000"));
                    txtDepositDate.setPadding(0, 0, 5, 0);
                    tr4.addView(txtDepositDate);
                    TextView txtDepositDateVal = new TextView(fdsummary.this);
                    txtDepositDateVal.setId(i*100000+2);
                    // Dates are shown as received; no date parsing or formatting is done.
                    txtDepositDateVal.setText(getTagValue(responseXml, "DEPOSITDATE"+i));
                    txtDepositDateVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtDepositDateVal.setTextColor(Color.parseColor("#000000"));
                    tr4.addView(txtDepositDateVal);
                    
                    tl.addView(tr4, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    
                    double principalAmt;
                        //principal amount
                    TableRow tr5 = new TableRow(fdsummary.this);
                    tr5.setId(i*500000);
                    tr5.setPadding(3, 3, 3, 3);
                    tr5.setBackgroundColor(getResources().getColor(R.color.grd1));                           
                    TextView txtPrincipalAmt = new TextView(fdsummary.this);
                    txtPrincipalAmt.setId(i*500000+1);
                    txtPrincipalAmt.setText(R.string.principalamount);
                    txtPrincipalAmt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtPrincipalAmt.setTextColor(Color.parseColor("#000000"));
                    txtPrincipalAmt.setPadding(0, 0, 5, 0);
                    tr5.addView(txtPrincipalAmt);
                    TextView txtPrincipalAmtVal = new TextView(fdsummary.this);
                    txtPrincipalAmtVal.setId(i*500000+2);
                    // DEPOSITAMOUNT must parse as a double, or this throws on the main thread. The
                    // pattern gives 1234567.5 as "1,234,567.50" and 0.5 as "0.50", because the
                    // integer part has one required digit.
                    principalAmt = Double.parseDouble(getTagValue(responseXml, "DEPOSITAMOUNT"+i));
                    txtPrincipalAmtVal.setText(new DecimalFormat("#,###,##0.00").format(principalAmt));
                    txtPrincipalAmtVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtPrincipalAmtVal.setTextColor(Color.parseColor("#000000"));
                    tr5.addView(txtPrincipalAmtVal);
                    
                    tl.addView(tr5, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    
                    double maturityAmt;
                    //maturity date
                    TableRow tr6 = new TableRow(fdsummary.this);
                    tr6.setId(i*600000);
                    tr6.setPadding(3, 3, 3, 3);
                    tr6.setBackgroundColor(getResources().getColor(R.color.grd2));                           
                    TextView txtMaturityDate = new TextView(fdsummary.this);
                    txtMaturityDate.setId(i*600000+1);
                    txtMaturityDate.setText(R.string.maturitydate);
                    txtMaturityDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtMaturityDate.setTextColor(Color.parseColor("#000000"));
                    txtMaturityDate.setPadding(0, 0, 5, 0);
                    tr6.addView(txtMaturityDate);
                    TextView txtMaturityDateVal = new TextView(fdsummary.this);
                    txtMaturityDateVal.setId(i*600000+2);
                    txtMaturityDateVal.setText(getTagValue(responseXml, "MATURITYDATE"+i));
                    txtMaturityDateVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtMaturityDateVal.setTextColor(Color.parseColor("#000000"));
                    tr6.addView(txtMaturityDateVal);
                    
                    tl.addView(tr6, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    
                    //maturity Amount
                    TableRow tr7 = new TableRow(fdsummary.this);
                    tr7.setId(i*700000);
                    tr7.setPadding(3, 3, 3, 3);
                    tr7.setBackgroundColor(getResources().getColor(R.color.grd1));                           
                    TextView txtMaturityAmt = new TextView(fdsummary.this);
                    txtMaturityAmt.setId(i*700000+1);
                    txtMaturityAmt.setText(R.string.maturityamount);
                    txtMaturityAmt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtMaturityAmt.setTextColor(Color.parseColor("#000000"));
                    txtMaturityAmt.setPadding(0, 0, 5, 0);
                    tr7.addView(txtMaturityAmt);
                    TextView txtMaturityAmtVal = new TextView(fdsummary.this);
                    txtMaturityAmtVal.setId(i*700000+2);
                    // MATURITYAMOUNT, like the principal, must parse as a double and gets the same
                    // two-decimal grouped pattern.
                    maturityAmt = Double.parseDouble(getTagValue(responseXml, "MATURITYAMOUNT"+i));
                    txtMaturityAmtVal.setText(new DecimalFormat("#,###,##0.00").format(maturityAmt));
                    txtMaturityAmtVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtMaturityAmtVal.setTextColor(Color.parseColor("#000000"));
                    tr7.addView(txtMaturityAmtVal);
                    
                    tl.addView(tr7, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    
                    //interest rate
                    TableRow tr8 = new TableRow(fdsummary.this);
                    tr8.setId(i*800000);
                    tr8.setPadding(3, 3, 3, 3);
                    tr8.setBackgroundColor(getResources().getColor(R.color.grd2));                           
                    TextView txtintrate = new TextView(fdsummary.this);
                    txtintrate.setId(i*800000+1);
                    txtintrate.setText(R.string.interestrate);
                    txtintrate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtintrate.setTextColor(Color.parseColor("#000000"));
                    txtintrate.setPadding(0, 0, 5, 0);
                    tr8.addView(txtintrate);
                    TextView txtintrateVal = new TextView(fdsummary.this);
                    txtintrateVal.setId(i*800000+2);
                    // The interest rate is shown as text exactly as received, without number
                    // formatting.
                    txtintrateVal.setText(getTagValue(responseXml, "INTERESTRATE"+i));
                    txtintrateVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtintrateVal.setTextColor(Color.parseColor("#000000"));
                    tr8.addView(txtintrateVal);
                    
                    tl.addView(tr8, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    
                    //currency
                    TableRow tr9 = new TableRow(fdsummary.this);
                    tr9.setId(i*900000);
                    tr9.setPadding(3, 3, 3, 3);
                    tr9.setBackgroundColor(getResources().getColor(R.color.grd1));                           
                    TextView txtcurrency = new TextView(fdsummary.this);
                    txtcurrency.setId(i*900000+1);
                    txtcurrency.setText(R.string.currency);
                    txtcurrency.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtcurrency.setTextColor(Color.parseColor("#000000"));
                    txtcurrency.setPadding(0, 0, 5, 0);
                    tr9.addView(txtcurrency);
                    TextView txtcurrencyVal = new TextView(fdsummary.this);
                    txtcurrencyVal.setId(i*900000+2);
                    // Shows the CURRENCYCODE tag; the amounts above are formatted without any
                    // currency symbol.
                    txtcurrencyVal.setText(getTagValue(responseXml, "CURRENCYCODE"+i));
                    txtcurrencyVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtcurrencyVal.setTextColor(Color.parseColor("#000000"));
                    tr9.addView(txtcurrencyVal);
                    
                    tl.addView(tr9, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    
                    double interestamt;
                    //interest Amount
                    TableRow tr10 = new TableRow(fdsummary.this);
                    // The interest-amount row uses 110 as its base, so for i=1 the ids are 110,
                    // 111 and 112.
                    tr10.setId(i*110);
                    tr10.setPadding(3, 3, 3, 3);
                    tr10.setBackgroundColor(getResources().getColor(R.color.grd2));                           
                    TextView txtIntAmt = new TextView(fdsummary.this);
                    txtIntAmt.setId(i*110+1);
                    txtIntAmt.setText(R.string.interestamount);
                    txtIntAmt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtIntAmt.setTextColor(Color.parseColor("#000000"));
                    txtIntAmt.setPadding(0, 0, 5, 0);
                    tr10.addView(txtIntAmt);
                    TextView txtIntAmtVal = new TextView(fdsummary.this);
                    txtIntAmtVal.setId(i*110+2);
                    // INTERESTAMOUNT must parse as a double as well; e.g. 42 formats as "42.00".
                    interestamt = Double.parseDouble(getTagValue(responseXml, "INTERESTAMOUNT"+i));
                    txtIntAmtVal.setText(new DecimalFormat("#,###,##0.00").format(interestamt));
                    txtIntAmtVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    txtIntAmtVal.setTextColor(Color.parseColor("#000000"));
                    tr10.addView(txtIntAmtVal);
                    
                    tl.addView(tr10, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    
                    // A white spacer row with two empty cells separates one deposit's block from
                    // the next.
                    TableRow tr = new TableRow(fdsummary.this);
                    tr.setId(i*660000);
                    tr.setPadding(3, 3, 3, 3);
                    tr.setBackgroundColor(Color.WHITE);                           
                    TextView tv1 = new TextView(fdsummary.this);
                    tv1.setId(i*660000+1);
                    tv1.setText("");
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv1.setPadding(0, 0, 5, 0);
                    tr.addView(tv1);
                    TextView tv2 = new TextView(fdsummary.this);
                    tv2.setId(i*660000+2);
                    tv2.setText("");
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tr.addView(tv2);                        
                    
                    tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            	
            	 }
            
            	 // Clears the message area only after every deposit's rows have been added.
            	 messageView.setText("");
            } 
         }
         };
         
         
         
         
         // Network I/O runs off the main thread. Results pass back only through the shared fields,
         // followed by an empty message to the handler.
         new Thread()
         {
         public void run() {
             HttpClient httpClient = null;
             try
             {  
            requestXml = buildRequestXml();
          	// The checksum is taken over the request before anything is appended, then attached;
          	// reversing the order would make the checksum cover itself.
          	checksum = sha512Safe(requestXml);          	
          	requestXml = appendChecksum(requestXml, checksum); 
          	
         	// CALL WEB SERVICE
         	httpClient = new DefaultHttpClient();
         	// 120000 ms gives a two-minute limit for connecting and another two minutes for each
         	// socket read.
         	HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 120000);
           	HttpConnectionParams.setSoTimeout(httpClient.getParams(), 120000);
           	HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GETDEPOSITDETAILSLIST");
            
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
             // The whole request XML goes as a single form field, strRequest, URL-encoded as
             // UTF-8.
             nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
             httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));             
             HttpResponse response = httpClient.execute(httppost);
             HttpEntity entity = response.getEntity();
             
            if (entity != null) {
            // READ RESPONSE
                responseXml = EntityUtils.toString(entity).toUpperCase();
                                
                if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
                {                    
                	// A DOCTYPE page gives errMsg1, and a page whose title starts with ERROR gives
                	// errMsg2.
                	errorMessage = responseXml.toUpperCase().startsWith("<!DOCTYPE") ? getResources().getString(R.string.errMsg1) : getResources().getString(R.string.errMsg2);
                	handler.sendEmptyMessage(0);                    	
                    return;
                }
             }
            
            // An index of 0 or less rejects both a missing tag (-1) and one at the very start;
            // "<VSTLRESPONSE>" puts it at index 1. If no entity arrived on a first run,
            // responseXml is still null, so indexOf throws and the catch below reports errMsg5.
            if(responseXml.indexOf("VSTLRESPONSE")<=0)
            {
            	errorMessage = getResources().getString(R.string.errMsg3);
            	handler.sendEmptyMessage(0);               	
                return         ;
            }
                
            String decodedXml = replaceAllOccurrences(responseXml,"&LT;","<");
            decodedXml = replaceAllOccurrences(decodedXml,"&GT;",">");
            // &AMP; is decoded last, so "&AMP;LT;" becomes "&LT;" rather than "<".
            decodedXml = replaceAllOccurrences(decodedXml,"&AMP;","&");
            // PROCESS CHECKSUM        
            String responseBody = "<VSTLRESPONSE>" + getXmlTagValue(decodedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>";
            // The checksum is recomputed over the decoded VSTLRESPONSE content, rewrapped in its
            // tags, and compared case-insensitively with the VSTLCHECKSUM value. When that tag
            // name isn't found after position 0, the value compared is "0". A mismatch reports
            // errMsg4.
            if(!sha512Safe(responseBody).equalsIgnoreCase(responseXml.indexOf("VSTLCHECKSUM")<=0? "0" : getXmlTagValue(decodedXml, "VSTLCHECKSUM") ))
            {
            	errorMessage = getResources().getString(R.string.errMsg4);
            	handler.sendEmptyMessage(0);               	
                return        ;
            }
             
            // GET RESULT CODE
            if(!getTagValue(responseXml,"RESULTCODE").equals("0"))
            {            	
            	// Any RESULTCODE other than "0" shows the service's RESULTDESC text to the user.
            	// Both tags are read from the undecoded uppercase body.
            	errorMessage = getTagValue(responseXml,"RESULTDESC");
            	handler.sendEmptyMessage(0);            	
                return;                
            }
            // Cleared explicitly so that the handler takes the table-building path.
            errorMessage = "";
            
            // SEND HANDLER MESSAGE
            handler.sendEmptyMessage(0);
	             
             }
             
             catch (Exception e)
             {
            	 e.printStackTrace();
            	 // Any exception while building, sending, reading or parsing ends here with the
            	 // generic errMsg5; the handler is still signalled, so the dialog is dismissed.
            	 errorMessage = getResources().getString(R.string.errMsg5);
            	 handler.sendEmptyMessage(0);
             }
             finally
             {
            	 // Runs on every path, including the early returns, and releases the client's
            	 // connections.
            	 if (httpClient != null)
            		 httpClient.getConnectionManager().shutdown();
             }
          
         }
         }.start();
         
         
       		                   
    }

    /**
     * These lifecycle overrides only delegate to the superclass; none of them stops the worker
     * thread or removes handler messages.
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
