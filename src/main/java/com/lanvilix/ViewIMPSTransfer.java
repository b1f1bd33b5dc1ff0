/*
 * Looks up one IMPS transfer by its reference number. onCreate inflates the layout, binds the
 * result fields, fills the account spinner from operativeAccountNos and gives the submit button a
 * SubmitClickListener4 holding this activity and the error-dialog builder. RequestThread reaches
 * back into this activity through that listener. It calls buildImpsRequest with an empty account
 * number and the referenceno text, then writes requestXml, checksum, response and errorMessage
 * here.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

public class ViewIMPSTransfer extends SessionActivity
{
	EditText referenceno;
	TextView txtTransactionType, txtAmount, txtBenMobAc, txtBenMMID, txtBenStatus, txtFromAccount;
	TextView txtTransactionDate, txtBenMob, txtReferenceNo, txtBenIdIFsc;
	ProgressDialog progressDialog31;
	Spinner balqueryacnospinner;
	ArrayAdapter<String> adapter;
	private ImageView signOutIcon, homeIcon;
	
	String requestXml = "", checksum = "";
	/**
	 * RequestThread resets response to "" and errorMessage to "" before each request, so null
	 * appears only before the first submit.
	 */
	String response = null, errorMessage = null;
	private Button submitButton;
	LinearLayout detailsLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View totalView = inflater.inflate(R.layout.activity_view_impstransfer, null);
		setContentView(totalView);
		
		txtTransactionType = (TextView) findViewById(R.id.rTransactionType);
		txtReferenceNo = (TextView) findViewById(R.id.rReferenceNo);
		txtTransactionDate = (TextView) findViewById(R.id.rTransactionDate);
		txtFromAccount = (TextView) findViewById(R.id.rFromAccount);
		txtAmount = (TextView) findViewById(R.id.rAmount);
		txtBenMob = (TextView) findViewById(R.id.rBeneficiaryMobileNo);
		txtBenMMID = (TextView) findViewById(R.id.rBeneficiaryMMID);
		txtBenStatus = (TextView) findViewById(R.id.rBenStatus);		
		referenceno = (EditText) findViewById(R.id.referenceno);
		txtBenMobAc = (TextView) findViewById(R.id.txtBenMobAc);
		txtBenIdIFsc = (TextView) findViewById(R.id.txtBenIdIFsc);		
		submitButton = (Button) findViewById(R.id.btnSubmit);
		balqueryacnospinner = (Spinner) findViewById(R.id.balqueryacnospinner);
		detailsLayout = (LinearLayout) findViewById(R.id.detailsInfo);
		
		progressDialog31 = new ProgressDialog(ViewIMPSTransfer.this);
		progressDialog31.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog31.setTitle(R.string.bank_name);
		progressDialog31.setIndeterminate(true);
		progressDialog31.setIcon(R.drawable.icon);
		progressDialog31.setCancelable(false);
		
		// create an adapter from the list
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
		// The adapter reads operativeAccountNos as it stands when onCreate runs.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		balqueryacnospinner.setAdapter(adapter);
		balqueryacnospinner.setClickable(true);
		balqueryacnospinner.requestFocus(0);
		
		signOutIcon = (ImageView) findViewById(R.id.imageViewSignOut);
		homeIcon = (ImageView) findViewById(R.id.imageViewHome);
		
		signOutIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showExitDialog(ViewIMPSTransfer.this);
			}
		});
		
		homeIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Passed to the submit listener, and its OK button only dismisses, so the user stays on
		// the screen after an error.
		AlertDialog.Builder builder = new AlertDialog.Builder(ViewIMPSTransfer.this);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog.Builder builderFinish = new AlertDialog.Builder(ViewIMPSTransfer.this);
		builderFinish.setTitle(R.string.bank_name);
		builderFinish.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				finish();
			}
		});
		
		submitButton.setOnClickListener(new SubmitClickListener4(ViewIMPSTransfer.this, builder));
	}	
	
	/**
	 * Only the account number and the reference are XML-escaped. The user id, customer id, mobile
	 * number and sessionTags are inserted as they are, with sessionTags placed just before the
	 * closing tag. TPIN is sent empty and QUERY as 1.
	 */
	final String buildImpsRequest(String accountNo, String ref) 
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<VSTLREQUEST><REQUESTTYPE>GETIMPSTRN</REQUESTTYPE><UNIQUEREQNO>");
		sb.append(UUID.randomUUID());
		sb.append("</UNIQUEREQNO>");
		sb.append("<PROGID>11</PROGID>");
		sb.append("<CHANNEL>MB</CHANNEL>");
		sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
		sb.append("<USERIDLOG>").append(currentUserId).append("</USERIDLOG>");
		sb.append("<USERALPHACODE>").append(currentUserId).append("</USERALPHACODE>");
		sb.append("<TPIN></TPIN>");
		sb.append("<MODULETYPE>2</MODULETYPE>");
		sb.append("<CUSTID>").append(customerId).append("</CUSTID>");
		sb.append("<ACNO>").append(escapeXml(accountNo)).append("</ACNO>");
		sb.append("<IMPSTRNREFNO>").append(escapeXml(ref)).append("</IMPSTRNREFNO>");
		sb.append("<MOBNO>").append(customerMobileNo).append("</MOBNO>");
		sb.append("<PRIMAC>0</PRIMAC>");
		sb.append("<QUERY>1</QUERY>");
		sb.append(sessionTags);
		sb.append("</VSTLREQUEST>");
		
		return sb.toString();
	}
	
	/**
	 * "&" is replaced first so the entities added next are not escaped again. For example, "A&B'"
	 * becomes "A&amp;B&apos;".
	 */
	private static String escapeXml(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * These lifecycle overrides only call the superclass, so no field here is saved or restored
	 * across stop and restart.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
