/*
 * Runs a two-panel Android screen for an IMPS payment to a beneficiary identified by account
 * number and bank code. The first panel collects the debit account, beneficiary details, amount
 * and remarks. Next checks them, copies them into the activity's fields and switches to the second
 * panel, where the user sees the details and enters a PIN. That Confirm button is handled by
 * ConfirmListener3, while buildRequestXml turns the stored fields and a PIN into the request XML.
 * Cancel clears the stored fields and returns to the first panel.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class impsifsc extends SessionActivity {
  ProgressDialog progressDialog;
  ArrayAdapter<String> accountAdapter;
  String confirmPassword;
  String requestXml = "";
  String checksum = "";
  String responseXml = null;
  String statusMessage = null;
  /**
   * Transfer details shared between the Next handler, which fills them, the Cancel handler, which
   * blanks them, and buildRequestXml, which reads them; onCreate sets each to "" so they start
   * non-null.
   */
  String debitAccount = null, beneficiaryAccount = null, beneficiaryBankCode = null;
  String beneficiaryAccountType = null, remarks = null, amount = null;
    Boolean transferSuccess = false;
    String currencyCode = null;

    /**
     * Escapes user-typed text with TextUtils.htmlEncode so characters such as & and < cannot break
     * the XML, e.g. "A&B" becomes "A&amp;B"; null is returned as null and then concatenates as the
     * text "null".
     */
    private static String xmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }
    
    /**
     * Returns the whole request as one string, built in a fixed tag order from this screen's
     * fields, the session values inherited from SessionActivity and the given PIN; amount and
     * debitAccount must be non-null or the calls on them throw.
     */
    final String buildRequestXml(String pin) {
        // Build timestamp for reference number
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1; each part below is zero-padded to two
        // digits.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        String monthStr = month < 10 ? "0" + Integer.toString(month) : Integer.toString(month);
        String dayStr = day < 10 ? "0" + Integer.toString(day) : Integer.toString(day);
        String hourStr = hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour);
        String minuteStr = minute < 10 ? "0" + Integer.toString(minute) : Integer.toString(minute);
        String secondStr = second < 10 ? "0" + Integer.toString(second) : Integer.toString(second);
        // E.g. month 3, day 5 at 09:07:03 gives MBTRN followed by the year and 0305090703; the
        // value only resolves to the second, so two calls in the same second share it.
        String refNo = "MBTRN" + Integer.toString(year) + monthStr + dayStr + hourStr + minuteStr + secondStr;

        StringBuffer sb = new StringBuffer();
        sb.append("<VSTLREQUEST>");
        sb.append("<REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE>");
        // A fresh random UUID on every call keeps each built request distinct even when refNo
        // repeats.
        sb.append("<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>");
        sb.append("<PROGID>11</PROGID>");
        sb.append("<CHANNEL>MB</CHANNEL>");
        sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
        sb.append("<USERALPHACODE>" + currentUserId + "</USERALPHACODE>");
        // The PIN goes through xorEncodeBase64 and is trimmed before insertion; it is never stored
        // in a field here.
        sb.append("<TPIN>" + xorEncodeBase64(pin).toString().trim() + "</TPIN>");
        sb.append("<EMAILPIN></EMAILPIN>");
        sb.append("<TSCROLLID></TSCROLLID>");
        sb.append("<USERTYPE>P</USERTYPE>");
        sb.append("<PRIMUSER></PRIMUSER>");
        sb.append("<CUSTBASETYPE>" + customerBaseType + "</CUSTBASETYPE>");
        sb.append("<TRNDATE>" + workingDate + "</TRNDATE>");
        sb.append("<MODULETYPE>21</MODULETYPE>");
        sb.append("<ATTEMPTNO>0</ATTEMPTNO>");
        sb.append("<CUSTID>" + customerId + "</CUSTID>");
        sb.append("<EMAILID>" + customerEmailId + "</EMAILID>");
        sb.append("<EMAILPWDREQUIRED>" + emailPasswordRequired + "</EMAILPWDREQUIRED>");
        sb.append("<SMSPWDREQ>" + smsPasswordRequired + "</SMSPWDREQ>");
        sb.append("<CELLNO>" + customerMobileNo + "</CELLNO>");
        sb.append("<PROVIDER>" + cellProviderId + "</PROVIDER>");
        sb.append("<BANKNAME></BANKNAME>");
        sb.append("<TRNAMOUNT>" + xmlText(amount.trim()) + "</TRNAMOUNT>");
        sb.append("<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>");
        // The debit account comes from the spinner list rather than free text, and is inserted
        // without xmlText.
        sb.append("<DRACNO>" + debitAccount.toString() + "</DRACNO>");
        sb.append("<DEBITREMARKS>" + xmlText(remarks) + "</DEBITREMARKS>");
        sb.append("<CREDITREMARKS>" + xmlText(remarks) + "</CREDITREMARKS>");
        sb.append("<INTERNETBANKREFNO>" + refNo + "</INTERNETBANKREFNO>");
        sb.append("<GENPIN>0</GENPIN>");
        sb.append("<GENTRN>1</GENTRN>");
        sb.append("<IMPSTRNTYPE>2</IMPSTRNTYPE>");
        sb.append("<MOBNO></MOBNO>");
        sb.append("<MMID></MMID>");
        sb.append("<IFSC>" + xmlText(beneficiaryBankCode) + "</IFSC>");
        sb.append("<BACNO>" + xmlText(beneficiaryAccount) + "</BACNO>");
        // sessionTags is appended as-is, just before the closing root tag.
        sb.append(sessionTags);
        sb.append("</VSTLREQUEST>");
        return sb.toString();
    }
  
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        final Activity host = host(); // the group inside ListViewGroup1, else this screen
        LayoutInflater factory = LayoutInflater.from(host);
        // Inflating through the host's inflater ties the layout to the same activity the dialogs
        // below use.
        View view = factory.inflate(R.layout.impsifsc,null);
		setContentView(view);
		
		final FrameLayout frameLayout1 = (FrameLayout)this.findViewById(R.id.frameLayout1);
		final FrameLayout frameLayout2 = (FrameLayout)this.findViewById(R.id.frameLayout2);
		final Spinner 
			balQueryACNOSpinner = (Spinner)this.findViewById(R.id.balqueryacnospinner);
		
		final EditText
				creditAcno = (EditText)this.findViewById(R.id.creditAcno),
				benyBankCode = (EditText)this.findViewById(R.id.benybankcode),
				benyAcctype = (EditText)this.findViewById(R.id.benyAcctype),
				amount = (EditText)this.findViewById(R.id.amount),
				particular = (EditText)this.findViewById(R.id.particular);
		
		final TextView strMsg = (TextView)this.findViewById(R.id.strMsg),
			dAcNo = (TextView)this.findViewById(R.id.dAcNo),
						dCreditAcno = (TextView)this.findViewById(R.id.dcreditAcno),
						dBenyBankCode = (TextView)this.findViewById(R.id.dbenybankcode),
						dBenyAcctype = (TextView)this.findViewById(R.id.dbenyAcctype),
						dAmount = (TextView)this.findViewById(R.id.damounttext),
			dParticular = (TextView)this.findViewById(R.id.dParticular);

		final EditText trnPin = (EditText)this.findViewById(R.id.trnpin);
		
		// The spinner lists operativeAccountNos; its selected position also indexes
		// accountCurrencyCodes in the Next handler, so the two lists must stay aligned.
		accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,operativeAccountNos);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		balQueryACNOSpinner.setAdapter(accountAdapter);
		balQueryACNOSpinner.setClickable(true);
		balQueryACNOSpinner.requestFocus(0);
		
		// The screen always starts on the entry panel with the confirmation panel hidden.
		frameLayout1.setVisibility(View.VISIBLE);
		frameLayout2.setVisibility(View.GONE);
		
        statusMessage = "";
        debitAccount = "";
        this.beneficiaryAccount = "";
        this.beneficiaryBankCode = "";
        this.beneficiaryAccountType = "";
        this.remarks = "";
        this.amount = "";
        remarks = "";
        currencyCode = "";
        
        // Indeterminate, non-cancelable progress dialog attached to the host, built once per
        // activity creation.
        progressDialog = new ProgressDialog(host);
        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog.setTitle(R.string.bank_name);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(R.drawable.icon);
        progressDialog.setCancelable(false);

        ImageView imageViewSignOut,imageViewHome;
        imageViewSignOut = (ImageView)this.findViewById(R.id.imageViewSignOut);
        // Sign-out shows a toast, then a background thread waits and kills the whole app process.
        imageViewSignOut.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            Toast.makeText(impsifsc.this," Logging Out ... ",Toast.LENGTH_SHORT).show();
            Thread timer = new Thread()
            {
                public void run () 
                {
                    try
                    {
                        int counter = 0;
                        // Four sleeps of 50 ms, about 200 ms in total, to give the toast time to
                        // appear.
                        while(counter < 200)
                        {
                            sleep(50);
                            counter +=50;
                        }
                    } 
                    catch (InterruptedException ex)
                    {
                    }
                    finally 
                    {
                        // Placed in finally, so the process is killed even if the sleep is
                        // interrupted.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            };
            timer.start();
          }
        });
        
        imageViewHome = (ImageView)this.findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // Home hands the back press to the host instead of finishing this screen directly.
            host.onBackPressed();
          }
        });
        
        // One builder is shared by every validation message and by ConfirmListener3; each use sets
        // a new message before show(), and its single OK button only dismisses.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host);
		dialogBuilder.setTitle(R.string.bank_name);
		dialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		
		Button btnConfirm = (Button)this.findViewById(R.id.btnconfirm);
		// Confirm gets this activity, the PIN field, the shared dialog builder, both panels and
		// the message view.
		btnConfirm.setOnClickListener(new ConfirmListener3(this, trnPin, dialogBuilder, frameLayout1, frameLayout2, strMsg));
		
		Button btnNext = (Button)this.findViewById(R.id.button1);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: debit account, beneficiary account, bank code, account
				// type, amount; the first failure shows its message, focuses that field, blanks
				// the matching stored field and stays on the entry panel. Remarks may be empty.
				if (balQueryACNOSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))) {
                    dialogBuilder.setMessage(R.string.plsselectacno);
                	dialogBuilder.show();
                	balQueryACNOSpinner.requestFocus(0);
                	debitAccount = "";
                	return;
                }
				else
					debitAccount = balQueryACNOSpinner.getSelectedItem().toString();
				
				// The currency code is stored before the text checks, so it keeps this value even
				// if a later check fails.
				currencyCode = accountCurrencyCodes.get(balQueryACNOSpinner.getSelectedItemPosition());
				if (creditAcno.getText().toString().length() == 0) {
					dialogBuilder.setMessage(R.string.plsenterbeneAccountNo);
					dialogBuilder.show();
					creditAcno.requestFocus();
					beneficiaryAccount = "";
					return;
				}
				else if (benyBankCode.getText().toString().length() == 0) {
					dialogBuilder.setMessage(R.string.benybankcode);
					dialogBuilder.show();
					benyBankCode.requestFocus();
					beneficiaryBankCode = "";
					return;
				}
				else if (benyAcctype.getText().toString().length() == 0) {
					dialogBuilder.setMessage(R.string.benyAcctype);
					dialogBuilder.show();
					benyAcctype.requestFocus();
					beneficiaryAccountType = "";
					return;
				}
				else if (amount.getText().toString().length() == 0){
					dialogBuilder.setMessage(R.string.plsenteramout);
					dialogBuilder.show();
					amount.requestFocus();
					impsifsc.this.amount = "";
					return;
				}
				else {
					// On success the inputs are copied into the fields, echoed on the confirmation
					// panel, and the entry form is cleared with the spinner reset to its first
					// entry, so a later Cancel shows an empty form.
					beneficiaryAccount = creditAcno.getText().toString();
					beneficiaryBankCode = benyBankCode.getText().toString();
					beneficiaryAccountType = benyAcctype.getText().toString();
					impsifsc.this.amount = amount.getText().toString();
					remarks = particular.getText().toString();
					dAcNo.setText(debitAccount);
					dCreditAcno.setText(beneficiaryAccount);
					dBenyBankCode.setText(beneficiaryBankCode);
					dBenyAcctype.setText(beneficiaryAccountType);
					dAmount.setText(impsifsc.this.amount);
					dParticular.setText(remarks);
					creditAcno.setText("");
					benyBankCode.setText("");
					benyAcctype.setText("");
					amount.setText("");
					particular.setText("");
					balQueryACNOSpinner.setSelection(0);
				}
				
				// Only reached after every check passes; swaps to the confirmation panel and moves
				// focus to the PIN field.
				frameLayout1.setVisibility(View.GONE);
				frameLayout2.setVisibility(View.VISIBLE);
				trnPin.requestFocus(0);
			}
		});
		
		Button btnCancel=(Button)this.findViewById(R.id.btncancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel blanks every stored detail, the typed PIN and the status text, then shows
				// the entry panel again; the entry inputs were already cleared by Next.
				statusMessage = "";
				debitAccount = "";
				beneficiaryAccount = "";
				beneficiaryBankCode = "";
				beneficiaryAccountType = "";
				remarks = "";
				confirmPassword = "";
				impsifsc.this.amount = "";
				remarks = "";
				currencyCode = "";
				trnPin.setText("");
				frameLayout1.setVisibility(View.VISIBLE);
				frameLayout2.setVisibility(View.GONE);
				balQueryACNOSpinner.requestFocus(0);
				strMsg.setText("");
			}
		});			
	}
	
	/**
	 * This and the lifecycle overrides below only delegate to the superclass.
	 */
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	protected void onRestart() {
		super.onRestart();
	}
	
	protected void onResume(){
		super.onResume();	
	}
	
	public void onStop() {
		super.onStop();		
	}
}
