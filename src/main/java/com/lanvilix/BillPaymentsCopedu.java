/*
 * Runs a two-stage bill payment screen that switches between two frames of one layout. On the home
 * frame the user picks one of ten fixed service entries and fills in an identifier and an amount.
 * confirmNewButton checks these fields, builds a bill-details request, posts it on a worker
 * thread, and a main-thread Handler then opens the confirm frame and fills in the name, limits or
 * package list from the reply. On the confirm frame confirmButton is clicked twice: the first
 * click sends a preview, whose reply supplies a scroll id and flags for the OTP and
 * transaction-PIN inputs, and the second sends the payment with that scroll id and the entered
 * PINs. All three requests are XML strings passed through sha512Safe and appendChecksum and posted
 * as one form field, and their results come back through the shared fields responseXml and
 * errMessage. The bill-details step has to come first, because it sets strService and tvtrnamount,
 * which the preview and payment requests reuse.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Uses progressDialog, operativeAccountNos, currentUserId, customerId, workingDate, sessionTags,
 * getTagValue, sha512Safe, appendChecksum, xorEncodeBase64 and showExitDialog, none of which are
 * declared here, so they come from SessionActivity's hierarchy.
 */
public class BillPaymentsCopedu extends SessionActivity 
{
	/**
	 * Shared builder for validation and server error messages. Its OK button only dismisses the
	 * dialog, so the user stays on whichever frame is showing and can correct the input.
	 */
	private AlertDialog.Builder alertDialogBuilder;
    /**
     * Builder used only for the payment success message. Its OK button also calls finish, which
     * ends the whole flow.
     */
    private AlertDialog.Builder successDialogBuilder;
    /**
     * confirmNewButton starts the bill-details step and cancelNewButton leaves the screen.
     * confirmButton drives the preview and then the payment, and cancelButton goes back from the
     * confirm frame to the home frame.
     */
    private Button confirmButton, confirmNewButton, cancelButton, cancelNewButton;
    /**
     * The click handlers always switch these two as a pair: homeFrame is for entering service
     * data, and confirmFrame opens after a successful bill-details reply.
     */
    private FrameLayout homeFrame,confirmFrame;
    
    private Spinner serviceSpinner,accountSpinner;    
    private ArrayAdapter<String> serviceAdapter;
    private ArrayAdapter<String> fromAdapter;
    private ArrayList<String> fromAccountNos = new ArrayList<String>();
    private ArrayList<String> fromAccountNames = new ArrayList<String>();
    /**
     * Parallel lists filled in onCreate. serviceName backs the service spinner, so a spinner
     * position is also the index into both lists, and it is the number every position check in
     * this class compares against.
     */
    private ArrayList<String> serviceId = new ArrayList<String>();
    private ArrayList<String> serviceName = new ArrayList<String>();
    
    /**
     * Inputs for the one-time password and the transaction PIN. confirmButton checks them only
     * when the preview reply has made their layouts visible.
     */
    private EditText etTrnPin,etOTPPin;
    private EditText tvmeterNo,tvamount;
    private EditText tvwaterMeterNo,tvwaterAmount;
    private EditText tvmobileNo,tvairAmount;
    private EditText tvsmartCardNo,tvstarAmount;
    private EditText tvDSTVsmartCardNo,tvdstAmount;
    private EditText tvCanalSmartCardNo,tvcanalAmount;
    private EditText tvdocumentNo,teTaxAmount;
    private EditText tvreferenceNo,tvruraAmount;
    private EditText tvtrnamount;
    /**
     * Sent as REFNO in all three requests. It stays fixed for one payment attempt and is rebuilt
     * at start-up and whenever cancelButton returns to the home frame.
     */
    private String refNo;
    
    private TextView meterNoText,electricityNameText,tvminimumAmt,tvmaximumAmt;
    private TextView mobileNoText,tvairtimeName,tvAirTimeminimumAmt,tvAirTimemaximumAmt;
    private TextView watermeterNoText,tvwaterName,tvwaterminimumAmt;
    private TextView starTimemobileNoText,tvstarName;
    private TextView canalSmartCardNoText,tvcanalName;
    private TextView serviceTypeText,tvwaterBillAmount,nodetailsfound,nodetailsfoundCanal;
    
    /**
     * These two list views show the package choices that come back for service positions 4 and 6.
     * Each has its own adapter and its own backing list.
     */
    private ListView ifsclist;
    private ListView ifsclistCanal;
    private IfscCodeAdapter ifscCodeAdapter;
    private IfscCodeAdapter canalCodeAdapter;
    
    /**
     * Input layouts on the home frame for service positions 1 to 8, in that order. onItemSelected
     * shows at most one of them.
     */
    private LinearLayout lyelectricityPayment,lywater,lyair,lystar,lydstv,lycanal,lyeTax,lyRura;
    /**
     * Detail layouts on the confirm frame. Only positions 1, 2, 3, 4 and 6 have one.
     */
    private LinearLayout lyelectricityPaymentConfirm,lywaterConfirm,lyairConfirm,lystarConfirm,lycanalConfirm;
    /**
     * Containers for the package lists and for the OTP and transaction-PIN inputs. The preview
     * reply turns the PIN containers on, and cancelButton turns them off.
     */
    private LinearLayout lyifscValue,otpLayer,lyifsccanal,lyTrnPinLayer;
    
    /**
     * Written by the worker threads and read by the main-thread handlers after sendEmptyMessage.
     * The reply is stored uppercased, so every tag name looked up in it, and every value shown
     * from it, is uppercase.
     */
    String responseXml = null;//hold response message 
    /**
     * An empty string means success, and any other text is shown as the error. Each worker thread
     * sets it before posting to its handler.
     */
    String errMessage = null;//hold response error message 
    /**
     * Holds the request for the current step. The worker thread replaces it with the string
     * returned by appendChecksum, and that string is what gets posted.
     */
    private String strRequest = "";
    /**
     * Holds the sha512Safe output for the request built in the same step.
     */
    private String strRequestSign = "";
    /**
     * Stays empty until a preview succeeds. confirmButton uses this emptiness to tell the preview
     * click from the payment click, and the value is sent back as TSCROLLID.
     */
    private String strScrollId = "";
    /**
     * The service fragment (CUSTNO, AMOUNT, PRODID) built by DSTBillDetailsRequest. The preview
     * and payment requests reuse it unchanged.
     */
    String strService = "";
    /**
     * These same list objects are handed to the two package adapters in onCreate. For that reason
     * they are cleared and refilled in place, never replaced.
     */
    ArrayList<HashMap<String, String>> mylistPackage = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mylistPackageCanal = new ArrayList<HashMap<String, String>>();
    private ImageView imageViewSignOut,imageViewHome;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView is called
		// below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater mInflater = LayoutInflater.from(this);   
		View mainView = mInflater.inflate(R.layout.activity_bill_payments_copedu, null);
		setContentView(mainView);
		
		// Shown before each network step and dismissed first thing in each handler. Because it is
		// not cancelable, the user cannot touch the screen while a request is running.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog.setTitle(R.string.bank_name);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setCancelable(false);
		
		// Position 0 is a placeholder, and every handler below treats it as no service chosen.
		serviceId.add(0, "0");serviceName.add(0, "Select"); 
    	serviceId.add(1, "1");serviceName.add(1, "Electricity");
    	serviceId.add(2, "2");serviceName.add(2, "Water");
    	serviceId.add(3, "3");serviceName.add(3, "Airtime");
    	serviceId.add(4, "4");serviceName.add(4, "Startime"); 
    	serviceId.add(5, "5");serviceName.add(5, "DSTV");
    	serviceId.add(6, "6");serviceName.add(6, "CANAL");
    	serviceId.add(7, "7");serviceName.add(7, "e-Tax");
    	serviceId.add(8, "8");serviceName.add(8, "RURA");
    	serviceId.add(9, "9");serviceName.add(9, "4G LTE");
    	
    	// Called once here so refNo exists before the first request. cancelButton calls it again
    	// later.
    	generateRefNo();
    	
    	serviceSpinner = (Spinner) findViewById(R.id.servicetype);
		accountSpinner = (Spinner) findViewById(R.id.balqueryacnospinner);
		
		// serviceName is passed directly to the adapter, so the adapter position equals the list
		// index.
		serviceAdapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, serviceName);
		serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serviceSpinner.setAdapter(serviceAdapter);
		serviceSpinner.setClickable(true);
		serviceSpinner.requestFocus(0);
		
		confirmButton = (Button) findViewById(R.id.btnSubmit);
		confirmNewButton = (Button) findViewById(R.id.btnSubmitNew);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelNewButton = (Button) findViewById(R.id.btnCancelNew);
		
		homeFrame = (FrameLayout) findViewById(R.id.frameLayout1);
		confirmFrame = (FrameLayout) findViewById(R.id.frameLayout2);
		
		lyelectricityPayment = (LinearLayout) findViewById(R.id.electricityPayment);
		lywater = (LinearLayout) findViewById(R.id.waterPayment);
		lyair = (LinearLayout) findViewById(R.id.airtimePayment);
		lystar = (LinearLayout) findViewById(R.id.startimePayment);
		lydstv = (LinearLayout) findViewById(R.id.dstvPayment);
		lycanal = (LinearLayout) findViewById(R.id.canalPayment);
		lyeTax = (LinearLayout) findViewById(R.id.eTaxPayment);
		lyRura = (LinearLayout) findViewById(R.id.ruraPayment);
		lyifscValue = (LinearLayout) findViewById(R.id.ifscvalue);
		lyifsccanal = (LinearLayout) findViewById(R.id.ifscvalueCanal);
		
		lyTrnPinLayer = (LinearLayout) findViewById(R.id.tPinLayout);
		etTrnPin = (EditText) findViewById(R.id.etTrnPin);
		
		ifsclistCanal = (ListView) findViewById(R.id.ifsclistCanal);
		ifsclist = (ListView) findViewById(R.id.ifsclist);
		
		// Each list view gets an adapter over its own package list, so the packages of the two
		// services never mix.
		ifscCodeAdapter = new IfscCodeAdapter(BillPaymentsCopedu.this, mylistPackage);
		ifsclist.setAdapter(ifscCodeAdapter);
		
		canalCodeAdapter = new IfscCodeAdapter(BillPaymentsCopedu.this, mylistPackageCanal);
		ifsclistCanal.setAdapter(canalCodeAdapter);
		
		lyelectricityPaymentConfirm = (LinearLayout) findViewById(R.id.electricPaymentConfirm);
		lywaterConfirm = (LinearLayout) findViewById(R.id.waterPaymentConfirm);
		lyairConfirm = (LinearLayout) findViewById(R.id.airtimePaymentConfirm);
		lystarConfirm = (LinearLayout) findViewById(R.id.startimePaymentConfirm);
		lycanalConfirm = (LinearLayout) findViewById(R.id.canalPaymentConfirm);
		
		otpLayer = (LinearLayout) findViewById(R.id.otpLayout);
		etOTPPin = (EditText) findViewById(R.id.etOTPPin);
		
		tvmeterNo = (EditText) findViewById(R.id.meterNo);
		tvamount = (EditText) findViewById(R.id.amount);
		
		tvwaterMeterNo = (EditText) findViewById(R.id.watermeterNo);
		tvwaterAmount = (EditText) findViewById(R.id.wateramount);
		
		tvmobileNo = (EditText) findViewById(R.id.mobileNumber);
		tvairAmount = (EditText) findViewById(R.id.airtimeamount);
		
		tvsmartCardNo = (EditText) findViewById(R.id.smartCardNumber);
		tvstarAmount = (EditText) findViewById(R.id.startimeamount);
		
		tvDSTVsmartCardNo = (EditText) findViewById(R.id.smartCardNumberDstv);
		tvdstAmount = (EditText) findViewById(R.id.dstvamount);
		
		tvCanalSmartCardNo = (EditText) findViewById(R.id.smartCardNumberCanal);
		tvcanalAmount = (EditText) findViewById(R.id.canalamount);
		
		tvdocumentNo = (EditText) findViewById(R.id.documentno);
		teTaxAmount = (EditText) findViewById(R.id.eTaxamount);
		
		tvreferenceNo = (EditText) findViewById(R.id.referenceNo);
		tvruraAmount = (EditText) findViewById(R.id.Ruraamount);
		
		tvtrnamount = (EditText) findViewById(R.id.trnamount);
		
		serviceTypeText = (TextView) findViewById(R.id.serviceTypeText);
		//electricity
		meterNoText = (TextView) findViewById(R.id.meternoText);
		electricityNameText = (TextView) findViewById(R.id.electricityName);
		tvminimumAmt = (TextView) findViewById(R.id.minimumAmt);
		tvmaximumAmt = (TextView) findViewById(R.id.maximumAmt);
		//water
		watermeterNoText = (TextView) findViewById(R.id.watermeternoText);
		tvwaterName = (TextView) findViewById(R.id.waterName);
		tvwaterminimumAmt = (TextView) findViewById(R.id.waterminimumAmt);
		tvwaterBillAmount = (TextView) findViewById(R.id.waterBillAmount);
		//airtime
		mobileNoText = (TextView) findViewById(R.id.mobilenoText);
		tvairtimeName = (TextView) findViewById(R.id.airtimeName);
		tvAirTimeminimumAmt = (TextView) findViewById(R.id.airtimeminimumAmt);
		tvAirTimemaximumAmt = (TextView) findViewById(R.id.airtimemaximumAmt);
		//startime
		starTimemobileNoText = (TextView) findViewById(R.id.StarTimemobilenoText);
		tvstarName = (TextView)findViewById(R.id.startimeName);
		nodetailsfound = (TextView)findViewById(R.id.nodetailsfound);
		//canal
		canalSmartCardNoText = (TextView)findViewById(R.id.smartCardNumberTextCanal);
		tvcanalName = (TextView)findViewById(R.id.canalName);
		nodetailsfoundCanal = (TextView)findViewById(R.id.nodetailsfoundCanal);
		
		fromAccountNos.clear();
		fromAccountNames.clear();
		
		fromAccountNos.add(0, getString(R.string.select));fromAccountNames.add(0, getString(R.string.select));
		
		// The debit-account spinner is backed by operativeAccountNos, and both request builders
		// index that same list by the selected position. The shown entry and the DRACNO value
		// therefore always match. confirmButton rejects position 0.
		fromAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, operativeAccountNos);
		fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(fromAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
		
		// Built once and reused. Each error path sets a new message and calls show, which makes a
		// fresh dialog from the builder.
		alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.bank_name);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
			}
		  });
		
		successDialogBuilder = new AlertDialog.Builder(this);
		successDialogBuilder.setTitle(R.string.bank_name);
		successDialogBuilder.setCancelable(false);
		successDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();finish();
			}
		  });
		
		//spinner for service type list
			serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> spinnerParent,View selectedItemView, int selectedItemPosition, long selectedId)
				{
					// Each branch shows at most one input layout and one confirm layout and hides
					// the rest. Positions 5, 7, 8 and 9 hide all five confirm layouts, and
					// position 9 also hides every input layout.
					if(selectedItemPosition > 0)
					{
						if(selectedItemPosition == 1)//electricity
						{
							lyelectricityPayment.setVisibility(View.VISIBLE);
							lywater.setVisibility(View.GONE);
							lyair.setVisibility(View.GONE);
							lystar.setVisibility(View.GONE);
							lydstv.setVisibility(View.GONE);
							lycanal.setVisibility(View.GONE);
							lyeTax.setVisibility(View.GONE);
							lyRura.setVisibility(View.GONE);
							
							lyelectricityPaymentConfirm.setVisibility(View.VISIBLE);
							lywaterConfirm.setVisibility(View.GONE);
							lyairConfirm.setVisibility(View.GONE);
							lystarConfirm.setVisibility(View.GONE);
							lycanalConfirm.setVisibility(View.GONE);
						}
						else if(selectedItemPosition == 2)//water
						{
							lyelectricityPayment.setVisibility(View.GONE);
							lywater.setVisibility(View.VISIBLE);
							lyair.setVisibility(View.GONE);
							lystar.setVisibility(View.GONE);
							lydstv.setVisibility(View.GONE);
							lycanal.setVisibility(View.GONE);
							lyeTax.setVisibility(View.GONE);
							lyRura.setVisibility(View.GONE);
							
							lyelectricityPaymentConfirm.setVisibility(View.GONE);
							lywaterConfirm.setVisibility(View.VISIBLE);
							lyairConfirm.setVisibility(View.GONE);
							lystarConfirm.setVisibility(View.GONE);
							lycanalConfirm.setVisibility(View.GONE);
						}
						else if(selectedItemPosition == 3)//Air-time
						{
							lyelectricityPayment.setVisibility(View.GONE);
							lywater.setVisibility(View.GONE);
							lyair.setVisibility(View.VISIBLE);
							lystar.setVisibility(View.GONE);
							lydstv.setVisibility(View.GONE);
							lycanal.setVisibility(View.GONE);
							lyeTax.setVisibility(View.GONE);
							lyRura.setVisibility(View.GONE);
							
							lyelectricityPaymentConfirm.setVisibility(View.GONE);
							lywaterConfirm.setVisibility(View.GONE);
							lyairConfirm.setVisibility(View.VISIBLE);
							lystarConfirm.setVisibility(View.GONE);
							lycanalConfirm.setVisibility(View.GONE);
						}
						else if(selectedItemPosition == 4)//star-time
						{
							lyelectricityPayment.setVisibility(View.GONE);
							lywater.setVisibility(View.GONE);
							lyair.setVisibility(View.GONE);
							lystar.setVisibility(View.VISIBLE);
							lydstv.setVisibility(View.GONE);
							lycanal.setVisibility(View.GONE);
							lyeTax.setVisibility(View.GONE);
							lyRura.setVisibility(View.GONE);
							
							lyelectricityPaymentConfirm.setVisibility(View.GONE);
							lywaterConfirm.setVisibility(View.GONE);
							lyairConfirm.setVisibility(View.GONE);
							lystarConfirm.setVisibility(View.VISIBLE);
							lycanalConfirm.setVisibility(View.GONE);
						}
						else if(selectedItemPosition == 5)//DSTV
						{
							lyelectricityPayment.setVisibility(View.GONE);
							lywater.setVisibility(View.GONE);
							lyair.setVisibility(View.GONE);
							lystar.setVisibility(View.GONE);
							lydstv.setVisibility(View.VISIBLE);
							lycanal.setVisibility(View.GONE);
							lyeTax.setVisibility(View.GONE);
							lyRura.setVisibility(View.GONE);
							
							lyelectricityPaymentConfirm.setVisibility(View.GONE);
							lywaterConfirm.setVisibility(View.GONE);
							lyairConfirm.setVisibility(View.GONE);
							lystarConfirm.setVisibility(View.GONE);
							lycanalConfirm.setVisibility(View.GONE);
						}
						else if(selectedItemPosition == 6)//CANAL
						{
							lyelectricityPayment.setVisibility(View.GONE);
							lywater.setVisibility(View.GONE);
							lyair.setVisibility(View.GONE);
							lystar.setVisibility(View.GONE);
							lydstv.setVisibility(View.GONE);
							lycanal.setVisibility(View.VISIBLE);
							lyeTax.setVisibility(View.GONE);
							lyRura.setVisibility(View.GONE);
							
							lyelectricityPaymentConfirm.setVisibility(View.GONE);
							lywaterConfirm.setVisibility(View.GONE);
							lyairConfirm.setVisibility(View.GONE);
							lystarConfirm.setVisibility(View.GONE);
							lycanalConfirm.setVisibility(View.VISIBLE);
						}
						else if(selectedItemPosition == 7)//eTax
						{
							lyelectricityPayment.setVisibility(View.GONE);
							lywater.setVisibility(View.GONE);
							lyair.setVisibility(View.GONE);
							lystar.setVisibility(View.GONE);
							lydstv.setVisibility(View.GONE);
							lycanal.setVisibility(View.GONE);
							lyeTax.setVisibility(View.VISIBLE);
							lyRura.setVisibility(View.GONE);
							
							lyelectricityPaymentConfirm.setVisibility(View.GONE);
							lywaterConfirm.setVisibility(View.GONE);
							lyairConfirm.setVisibility(View.GONE);
							lystarConfirm.setVisibility(View.GONE);
							lycanalConfirm.setVisibility(View.GONE);
						}
						else if(selectedItemPosition == 8)//Rura
						{
							lyelectricityPayment.setVisibility(View.GONE);
							lywater.setVisibility(View.GONE);
							lyair.setVisibility(View.GONE);
							lystar.setVisibility(View.GONE);
							lydstv.setVisibility(View.GONE);
							lycanal.setVisibility(View.GONE);
							lyeTax.setVisibility(View.GONE);
							lyRura.setVisibility(View.VISIBLE);
							
							lyelectricityPaymentConfirm.setVisibility(View.GONE);
							lywaterConfirm.setVisibility(View.GONE);
							lyairConfirm.setVisibility(View.GONE);
							lystarConfirm.setVisibility(View.GONE);
							lycanalConfirm.setVisibility(View.GONE);
						}
						else if(selectedItemPosition == 9)//4G LTE
						{
							lyelectricityPayment.setVisibility(View.GONE);
							lywater.setVisibility(View.GONE);
							lyair.setVisibility(View.GONE);
							lystar.setVisibility(View.GONE);
							lydstv.setVisibility(View.GONE);
							lycanal.setVisibility(View.GONE);
							lyeTax.setVisibility(View.GONE);
							lyRura.setVisibility(View.GONE);
							
							lyelectricityPaymentConfirm.setVisibility(View.GONE);
							lywaterConfirm.setVisibility(View.GONE);
							lyairConfirm.setVisibility(View.GONE);
							lystarConfirm.setVisibility(View.GONE);
							lycanalConfirm.setVisibility(View.GONE);
						}
					}
					else
					{
						// At the placeholder only the input layouts are hidden. The confirm
						// layouts are left as they were.
						lyelectricityPayment.setVisibility(View.GONE);
						lywater.setVisibility(View.GONE);
						lyair.setVisibility(View.GONE);
						lystar.setVisibility(View.GONE);
						lydstv.setVisibility(View.GONE);
						lycanal.setVisibility(View.GONE);
						lyeTax.setVisibility(View.GONE);
						lyRura.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
				}
				
			});
			
			//selecting a package fills in its amount
			ifsclist.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// The position indexes mylistPackage directly, because that is the list behind
					// this view's adapter. The PACKAMT written here becomes the amount that the
					// preview and payment send.
					HashMap<String, String> map = mylistPackage.get(position);
					tvtrnamount.setText(map.get("PACKAMT"));
				  }
			});
		
			ifsclistCanal.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// Same lookup for the second package list. Both listeners write into the
					// single shared tvtrnamount field.
					HashMap<String, String> map = mylistPackageCanal.get(position);
					tvtrnamount.setText(map.get("PACKAMT"));
				  }
			});
			
			// Leaves the screen without sending any request.
			cancelNewButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
			
			// Starts a fresh attempt from the home frame. Clearing strScrollId makes the next
			// confirmButton click a preview again, a new refNo is made, the amount and account
			// locked by the preview are unlocked, and both PIN inputs are hidden.
			cancelButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					homeFrame.setVisibility(View.VISIBLE);
					confirmFrame.setVisibility(View.GONE);
					// Moving the spinner back to position 0 lets onItemSelected hide the input
					// layouts, if the selection actually changed.
					serviceSpinner.setSelection(0);
					strScrollId = "";
					generateRefNo();
					tvtrnamount.setEnabled(true);
					accountSpinner.setEnabled(true);
					otpLayer.setVisibility(View.GONE);
					lyTrnPinLayer.setVisibility(View.GONE);
				}
			});
			
			confirmButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// An empty scroll id means no preview has succeeded yet, so this click sends
					// the preview. Once a preview reply sets the scroll id, the same button sends
					// the payment.
					if(strScrollId.equals(""))//First click event
					{
						// Only emptiness is checked here. The client does no numeric parsing of
						// the amount.
						if(tvtrnamount.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter amount");
							alertDialogBuilder.show();
							return;
						}
						else if(accountSpinner.getSelectedItemPosition() == 0)
						{
							alertDialogBuilder.setMessage("Please select debit account number");
							alertDialogBuilder.show();
							return;
						}
						//all validation is done and calling preview request now
						previewService();
						return;	
					}
					else//Second click send OTP and TPIN
					{
						// The PIN fields are required only when the preview reply turned their
						// layouts on. Hidden fields are still read and passed to xorEncodeBase64
						// in FirstServiceRequest.
						if(otpLayer.getVisibility() == View.VISIBLE)
						{
							if(etOTPPin.getText().toString().equals(""))
							{
								alertDialogBuilder.setMessage("Please enter otp");
								alertDialogBuilder.show();
								return;
							}
						}
						if(lyTrnPinLayer.getVisibility() == View.VISIBLE)
						{
							if(etTrnPin.getText().toString().equals(""))
							{
								alertDialogBuilder.setMessage("Please enter Transaction Pin");
								alertDialogBuilder.show();
								return;
							}
						}
					    // The non-cancelable progress dialog that firstServiceRequest shows keeps
					    // the user from clicking again while the payment is running.
					    firstServiceRequest();		
					}
				}
			});
			
			confirmNewButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Checks run in order, identifier first and then amount, and stop at the first
					// empty field, so each click shows at most one message.
					if(serviceSpinner.getSelectedItemPosition() == 0)
					{
						alertDialogBuilder.setMessage("Please select service type");
						alertDialogBuilder.show();
						return;
					}
					else if(serviceSpinner.getSelectedItemPosition() == 1)//Electricity
					{
						if(tvmeterNo.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter meter number");
							alertDialogBuilder.show();
							return;
						}
						else if(tvamount.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter amount");
							alertDialogBuilder.show();
							return;
						}
						
					}
					else if(serviceSpinner.getSelectedItemPosition() == 2)//water
					{
						if(tvwaterMeterNo.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter meter number");
							alertDialogBuilder.show();
							return;
						}
						else if(tvwaterAmount.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter amount");
							alertDialogBuilder.show();
							return;
						}
					}
					else if(serviceSpinner.getSelectedItemPosition() == 3)//air time
					{
						if(tvmobileNo.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter mobile number");
							alertDialogBuilder.show();
							return;
						}
						else if(tvairAmount.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter amount");
							alertDialogBuilder.show();
							return;
						}
					}
					else if(serviceSpinner.getSelectedItemPosition() == 4)//start Time
					{
						if(tvsmartCardNo.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter smart card number");
							alertDialogBuilder.show();
							return;
						}
						else if(tvstarAmount.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter amount");
							alertDialogBuilder.show();
							return;
						}
					}
					else if(serviceSpinner.getSelectedItemPosition() == 5)//DSTV
					{
						if(tvDSTVsmartCardNo.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter smart card number");
							alertDialogBuilder.show();
							return;
						}
						else if(tvdstAmount.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter amount");
							alertDialogBuilder.show();
							return;
						}
					}
					else if(serviceSpinner.getSelectedItemPosition() == 6)//CANAL
					{
						if(tvCanalSmartCardNo.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter smart card number");
							alertDialogBuilder.show();
							return;
						}
						else if(tvcanalAmount.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter amount");
							alertDialogBuilder.show();
							return;
						}
					}
					else if(serviceSpinner.getSelectedItemPosition() == 7)//e-Tax
					{
						if(tvdocumentNo.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter document number");
							alertDialogBuilder.show();
							return;
						}
						else if(teTaxAmount.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter amount");
							alertDialogBuilder.show();
							return;
						}
					}
					else if(serviceSpinner.getSelectedItemPosition() == 8)//Rura
					{
						if(tvreferenceNo.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter reference number");
							alertDialogBuilder.show();
							return;
						}
						else if(tvruraAmount.getText().toString().equals(""))
						{
							alertDialogBuilder.setMessage("Please enter amount");
							alertDialogBuilder.show();
							return;
						}
					}
					//All service type validation is done
					strRequest = DSTBillDetailsRequest();
					// The request was built just above on the main thread, because
					// DSTBillDetailsRequest reads views. It also sets strService, serviceTypeText
					// and tvtrnamount, which the later steps depend on.
					progressDialog.show();
					
					 // Created on the main thread inside a click handler, so the Handler is bound
					 // to the main looper and handleMessage can update views. The worker thread
					 // only sets fields and posts one empty message.
					 final Handler handler =new Handler()
					 {
					 	public void handleMessage(Message msg) 
					     {
					     	super.handleMessage(msg);
					     	
					     	progressDialog.dismiss();//Dismiss Progress/Waiting Dialog
					     	
					     	//validate response message
					     	if(errMessage.length() > 0)
					     	{		    		 
					     		// On error the home frame stays visible with the entered values,
					     		// so the user can edit them and try again.
					     		alertDialogBuilder.setMessage(errMessage);
					     		alertDialogBuilder.show();
					     	}
					     	else
					     	{
					     		// On success the confirm frame opens for every position. Only
					     		// positions 1, 2, 3, 4 and 6 fill extra detail views from the
					     		// reply.
					     		confirmFrame.setVisibility(View.VISIBLE);
					    		homeFrame.setVisibility(View.GONE);
					     		if(serviceSpinner.getSelectedItemPosition() == 1)//Electricity
					    		{
					    			// The tag names are uppercase because the whole reply was
					    			// uppercased when it was stored.
					    			meterNoText.setText(tvmeterNo.getText().toString());
					    			electricityNameText.setText(getTagValue(responseXml, "CUSTNAME"));
					    			tvminimumAmt.setText(getTagValue(responseXml, "MIN"));
					    			tvmaximumAmt.setText(getTagValue(responseXml, "MAX"));
					    		}
					    		else if(serviceSpinner.getSelectedItemPosition() == 2)//WaterPayment
					    		{
					    			watermeterNoText.setText(tvwaterMeterNo.getText().toString());
					     			tvwaterName.setText(getTagValue(responseXml, "CUSTNAME"));
					    			tvwaterminimumAmt.setText(getTagValue(responseXml, "MIN"));
					    			tvwaterBillAmount.setText(getTagValue(responseXml, "BILLAMT"));
					    		}
					    		else if(serviceSpinner.getSelectedItemPosition() == 3)//AirTime
					    		{
					    			mobileNoText.setText(tvmobileNo.getText().toString());
					    			tvairtimeName.setText(getTagValue(responseXml, "CUSTNAME"));
					    			tvAirTimeminimumAmt.setText(getTagValue(responseXml, "MIN"));
					    			tvAirTimemaximumAmt.setText(getTagValue(responseXml, "MAX"));
					    		}
					    		else if(serviceSpinner.getSelectedItemPosition() == 4)//StarTime
					    		{
					    			starTimemobileNoText.setText(tvsmartCardNo.getText().toString());
					     			tvstarName.setText(getTagValue(responseXml, "CUSTNAME"));
					     			
					     			List<HashMap<String, String>> ifscList = new ArrayList<HashMap<String, String>>();
					     			// packageCnt starts at 0. A non-numeric PACKAGECNT throws
					     			// NumberFormatException, which is swallowed here, so that case
					     			// falls into the no-details branch.
					     			int packageCnt = 0;
					     			try 
					     			{
					     			    packageCnt = Integer.parseInt(getTagValue(responseXml,"PACKAGECNT"));
					     			} catch (NumberFormatException nfe) {};
					     			if (packageCnt > 0)
					     			{
					     				// For a PACKAGECNT of 3, this reads PACKID1 to PACKID3,
					     				// PACKNM1 to PACKNM3 and PACKAMT1 to PACKAMT3 into three
					     				// maps.
					     				ifscList = packageDetails(responseXml,packageCnt);
					     			
					     				if (ifscList != null)
					     				{
					     					if (ifscList.size() > 0)
					     					{
					     						lyifscValue.setVisibility(View.VISIBLE);
					     						ifsclist.setVisibility(View.VISIBLE);
					     						nodetailsfound.setVisibility(View.GONE);
					     						// Refilled in place, because ifscCodeAdapter was
					     						// built over this exact list object.
					     						mylistPackage.clear();
					     						mylistPackage.addAll(ifscList);
					     						ifscCodeAdapter.notifyDataSetChanged();
					     						// Called only after the list holds the new rows and
					     						// the adapter has been notified.
					     						addbeneficiary.fitListViewHeight(ifsclist);
					     					}
					     				}
					     			}
					     			else
					     			{
					     				// With no count, the package views are hidden and the
					     				// no-details text is shown. Any earlier rows stay in
					     				// mylistPackage but are out of sight.
					     				lyifscValue.setVisibility(View.GONE);
					     				ifsclist.setVisibility(View.GONE);
					     				nodetailsfound.setVisibility(View.VISIBLE);
					     			}
					    		}
					    		else if(serviceSpinner.getSelectedItemPosition() == 5)//DSTV
					    		{
					     			
					    		}
					    		else if(serviceSpinner.getSelectedItemPosition() == 6)//CANAL
					    		{
					    			canalSmartCardNoText.setText(tvCanalSmartCardNo.getText().toString());
					    			tvcanalName.setText(getTagValue(responseXml, "CUSTNAME"));
					     			
					     			// Mirrors the package handling above, but uses
					     			// mylistPackageCanal, canalCodeAdapter, ifsclistCanal and
					     			// their own no-details text.
					     			List<HashMap<String, String>> canalList = new ArrayList<HashMap<String, String>>();
					     			int packageCnt = 0;
					     			try 
					     			{
					     			    packageCnt = Integer.parseInt(getTagValue(responseXml,"PACKAGECNT"));
					     			} catch (NumberFormatException nfe) {};
					     			if (packageCnt > 0)
					     			{
					     				canalList = packageDetails(responseXml,packageCnt);
					     			
					     				if (canalList != null)
					     				{
					     					if (canalList.size() > 0)
					     					{
					     						lyifsccanal.setVisibility(View.VISIBLE);
					     						ifsclistCanal.setVisibility(View.VISIBLE);
					     						nodetailsfoundCanal.setVisibility(View.GONE);
					     						mylistPackageCanal.clear();
					     						mylistPackageCanal.addAll(canalList);
					     						canalCodeAdapter.notifyDataSetChanged();
					     						addbeneficiary.fitListViewHeight(ifsclistCanal);
					     					}
					     				}
					     			}
					     			else
					     			{
					     				lyifsccanal.setVisibility(View.GONE);
					     				ifsclistCanal.setVisibility(View.GONE);
					     				nodetailsfoundCanal.setVisibility(View.VISIBLE);
					     			}
					    		}
					    		else if(serviceSpinner.getSelectedItemPosition() == 7)//eTax
					    		{
					    			
					    		}
					    		else if(serviceSpinner.getSelectedItemPosition() == 8)//Rura
					    		{
					    			
					    		}
					     	}
					      }
					 };
					 
					 // The network call runs off the main thread, because Android refuses network
					 // access on the main thread. The thread passes results back only through
					 // strRequest, responseXml and errMessage and one empty message.
					 new Thread() 
					 {
					     	public void run() 
					     	{
					     		// strRequest was built before start. Here it is replaced by its
					     		// checksummed form, and that form is what gets posted.
					     		strRequestSign = sha512Safe(strRequest);
					     		strRequest = appendChecksum(strRequest,strRequestSign);
					     		
					     		// Cleared so that a failed request cannot leave the previous reply
					     		// in place for the handler to read.
					     		responseXml = null;
					     		/** SENDING DSTBillDetails REQUEST TO CORE SERVER */
					     		HttpClient httpclient = new DefaultHttpClient();
					     		try
						    	{		    		
						            HttpParams httpParams = httpclient.getParams();
						    		// 120000 ms allows two minutes both for connecting and for
						    		// each socket read.
						    		HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
						    		HttpConnectionParams.setSoTimeout(httpParams, 120000);
					    			// The bill-details endpoint. The preview and payment requests
					    			// post to a different one.
					    			HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetBillDetailsESicia");
					    			
					    			List<NameValuePair> param = new ArrayList<NameValuePair>();
					     			param.add(new BasicNameValuePair("strRequest",strRequest));
					     			// The whole XML goes out as one URL-encoded form field named
					     			// strRequest, encoded as UTF-8.
					     			httppost.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
					     			HttpResponse response = httpclient.execute(httppost);
					    			HttpEntity entity = response.getEntity();
					     			
					    			if(entity != null)
					     			{
					     				// This is the step that uppercases the reply. Every later
					     				// lookup uses uppercase tag names, and any reply text
					     				// shown to the user is uppercase.
					     				responseXml = EntityUtils.toString(entity).toUpperCase();
					    			
					     				/** IF HTML TAG RETURNS, THEN GIVE SOME INTERNAL ERROR MESSAGE */
					     				if((responseXml.toUpperCase().startsWith("<!DOCTYPE".toUpperCase())) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>Error".toUpperCase())))
					     				{
					     					// Both sides of the comparison are uppercased, so an
					     					// HTML page in any letter case maps to the generic
					     					// errMsg5 text. The early return still runs the
					     					// finally block.
					     					errMessage = getResources().getString(R.string.errMsg5);
					     					handler.sendEmptyMessage(0);
					     					return;
					     				}
					     			}
					     			
					     			/** RECEIVED RESPONSE FROM THE CORE SERVER */
					     			if(getTagValue(responseXml, "RESULTCODE").equals("0"))
					     			{
					     				// RESULTCODE 0 is the only value treated as success. Any
					     				// other value makes RESULTDESC the message the handler
					     				// shows.
					     				errMessage = "";
					     			}
					     			else
					     			{
					     				errMessage = getTagValue(responseXml, "RESULTDESC");
					     			}
					     			
					     				// Exactly one empty message is posted per request. Its
					     				// meaning is carried by errMessage and responseXml.
					     				handler.sendEmptyMessage(0);
					     				return;
					    		}
					    		catch(Exception e)
					    		{
					    			e.printStackTrace();
					    			// Any exception ends here with errMsg5. The handler is still
					    			// posted, so the progress dialog gets dismissed.
					    			errMessage = getResources().getString(R.string.errMsg5);	    			
					     			handler.sendEmptyMessage(0);
					    		}
					    		finally
					    		{
					    			// Runs on every path, including the early returns, and
					    			// releases the connections of this request's client.
					    			httpclient.getConnectionManager().shutdown();
					    		}
					     	}
					  }.start();
					 
				}
			});
			
			imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
			imageViewHome = (ImageView) findViewById(R.id.imageViewHome);

			// Sign-out is handed to the inherited showExitDialog.
			imageViewSignOut.setOnClickListener(new View.OnClickListener() 
		 	{
				@Override
				public void onClick(View v) 
				{
					showExitDialog(BillPaymentsCopedu.this);
				}
			});
			
			imageViewHome.setOnClickListener(new View.OnClickListener() 
		 	{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});		 	
	}
	
	//Preview and Payment Process Handler goes here
	private void previewService()
	{
		// Runs the preview step. It reuses strService and refNo from the bill-details step, so it
		// is reached only from the confirm frame, through confirmButton's first click.
		progressDialog.show();
		
		 // Bound to the main looper. On error the screen stays as it is and strScrollId stays
		 // empty, so the next click repeats the preview.
		 final Handler handler =new Handler()
		 {
		 	public void handleMessage(Message msg) 
		     {
		     	super.handleMessage(msg);
		     	
		     	progressDialog.dismiss();//Dismiss Progress/Waiting Dialog
		     	
		     	//validate response message
		     	if(errMessage.length() > 0)
		     	{		    		 
		     		alertDialogBuilder.setMessage(errMessage);
		     		alertDialogBuilder.show();
		     	}
		     	else
		     	{
		     		// Storing the scroll id switches confirmButton to payment mode. The payment
		     		// request sends this value as TSCROLLID.
		     		strScrollId = getTagValue(responseXml, "SCROLLID");
		     		// The amount and account are locked so that the payment sends exactly what was
		     		// previewed. cancelButton unlocks them.
		     		tvtrnamount.setEnabled(false);
		     		accountSpinner.setEnabled(false);
		     		// A flag value of 1 shows the matching input, and confirmButton then requires
		     		// it. Any other value leaves the input as it was; the transaction-PIN flag
		     		// below works the same way.
		     		if(getTagValue(responseXml, "OTPTRN").equals("1"))
		     		{
		     			otpLayer.setVisibility(View.VISIBLE);
		     		}
		     		if(getTagValue(responseXml, "TPINTRN").equals("1"))
		     		{
		     			lyTrnPinLayer.setVisibility(View.VISIBLE);
		     		}
		     	}
		      }
		 };
		 
		 new Thread() 
		 {
		     	public void run() 
		     	{
		     		// Built in the worker thread from the current amount, the account position and
		     		// strService, with a fresh UNIQUEREQNO.
		     		strRequest = PreviewRequest();
		     		strRequestSign = sha512Safe(strRequest);
		     		strRequest = appendChecksum(strRequest,strRequestSign);
		     		
		     		responseXml = null;
		     		/** SENDING PREVIEW REQUEST TO CORE SERVER */
		     		HttpClient httpclient = new DefaultHttpClient();
		     		try
			    	{		    		
			            HttpParams httpParams = httpclient.getParams();
			    		HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			    		HttpConnectionParams.setSoTimeout(httpParams, 120000);
		    			// The payment request posts to this same endpoint. The two requests differ
		    			// in their PREVIEW, GENPIN and TSCROLLID tags and in the PIN values.
		    			HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/MakePaymentESicia");
		    			
		    			List<NameValuePair> param = new ArrayList<NameValuePair>();
		     			param.add(new BasicNameValuePair("strRequest",strRequest));
		     			httppost.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
		     			HttpResponse response = httpclient.execute(httppost);
		    			HttpEntity entity = response.getEntity();
		     			
		    			if(entity != null)
		     			{
		     				// Reply handling matches the bill-details thread: the reply is
		     				// uppercased, HTML pages map to errMsg5, and only a RESULTCODE of 0
		     				// clears errMessage.
		     				responseXml = EntityUtils.toString(entity).toUpperCase();
		    			
		     				/** IF HTML TAG RETURNS, THEN GIVE SOME INTERNAL ERROR MESSAGE */
		     				if((responseXml.toUpperCase().startsWith("<!DOCTYPE".toUpperCase())) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>Error".toUpperCase())))
		     				{
		     					errMessage = getResources().getString(R.string.errMsg5);
		     					handler.sendEmptyMessage(0);
		     					return;
		     				}
		     			}		     			
		     			
		     			/** RECEIVED RESPONSE FROM THE CORE SERVER */
		     			if(getTagValue(responseXml, "RESULTCODE").equals("0"))
		     			{
		     				errMessage = "";
		     			}
		     			else
		     			{
		     				errMessage = getTagValue(responseXml, "RESULTDESC");
		     			}
		     			
		     				handler.sendEmptyMessage(0);
		     				return;
		    		}
		    		catch(Exception e)
		    		{
		    			e.printStackTrace();
		    			errMessage = getResources().getString(R.string.errMsg5);	    			
		     			handler.sendEmptyMessage(0);
		    		}
		    		finally
		    		{
		    			httpclient.getConnectionManager().shutdown();
		    		}
		     	}
		  }.start();
	}
	
	//First Service Request
	private void firstServiceRequest()
	{
		// Sends the payment with PREVIEW set to 0 and the preview's scroll id. On success the
		// dialog's OK ends the activity. On failure the confirm frame and strScrollId stay as they
		// are, so the user can correct a PIN and click again.
		progressDialog.show();
		
		 final Handler handler =new Handler()
		 {
		 	public void handleMessage(Message msg) 
		     {
		     	super.handleMessage(msg);
		     	
		     	progressDialog.dismiss();//Dismiss Progress/Waiting Dialog
		     	
		     	//validate response message
		     	if(errMessage.length() > 0)
		     	{		    		 
		     		alertDialogBuilder.setMessage(errMessage);
		     		alertDialogBuilder.show();
		     	}
		     	else
		     	{
		     		// Combines the service label set by DSTBillDetailsRequest, the locked amount,
		     		// and the REFERENCENO and RECEIPT values from the reply, which are uppercase
		     		// like the rest of it.
		     		successDialogBuilder.setMessage(serviceTypeText.getText().toString()+" payment successful for amount "+tvtrnamount.getText().toString()+". Your Reference No : "+getTagValue(responseXml, "REFERENCENO")+". Receipt No :"+getTagValue(responseXml, "RECEIPT"));
		     		successDialogBuilder.show();
		     	}
		      }
		 };
		 
		 new Thread() 
		 {
		     	public void run() 
		     	{
		     		// Built in the worker thread. It reads the OTP and PIN fields as they stand at
		     		// this moment.
		     		strRequest = FirstServiceRequest();
		     		strRequestSign = sha512Safe(strRequest);
		     		strRequest = appendChecksum(strRequest,strRequestSign);
		     		
		     		responseXml = null;
		     		/** SENDING FIRST SERVICE REQUEST TO CORE SERVER */
		     		HttpClient httpclient = new DefaultHttpClient();
		     		try
			    	{		    		
			            HttpParams httpParams = httpclient.getParams();
			    		HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			    		HttpConnectionParams.setSoTimeout(httpParams, 120000);
		    			HttpPost httppost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/MakePaymentESicia");
		    			
		    			List<NameValuePair> param = new ArrayList<NameValuePair>();
		     			param.add(new BasicNameValuePair("strRequest",strRequest));
		     			httppost.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
		     			HttpResponse response = httpclient.execute(httppost);
		    			HttpEntity entity = response.getEntity();
		     			
		    			if(entity != null)
		     			{
		     				responseXml = EntityUtils.toString(entity).toUpperCase();
		    			
		     				/** IF HTML TAG RETURNS, THEN GIVE SOME INTERNAL ERROR MESSAGE */
		     				if((responseXml.toUpperCase().startsWith("<!DOCTYPE".toUpperCase())) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>Error".toUpperCase())))
		     				{
		     					errMessage = getResources().getString(R.string.errMsg5);
		     					handler.sendEmptyMessage(0);
		     					return;
		     				}
		     			}
		     			
		     			/** RECEIVED RESPONSE FROM THE CORE SERVER */
		     			if(getTagValue(responseXml, "RESULTCODE").equals("0"))
		     			{
		     				errMessage = "";
		     			}
		     			else
		     			{
		     				errMessage = getTagValue(responseXml, "RESULTDESC");
		     			}
		     			
		     				handler.sendEmptyMessage(0);
		     				return;
		    		}
		    		catch(Exception e)
		    		{
		    			// A failure here keeps the same scroll id, so clicking again resends the
		    			// payment with the same fields and only a new UNIQUEREQNO.
		    			e.printStackTrace();
		    			errMessage = getResources().getString(R.string.errMsg5);	    			
		     			handler.sendEmptyMessage(0);
		    		}
		    		finally
		    		{
		    			httpclient.getConnectionManager().shutdown();
		    		}
		     	}
		  }.start();
	}
	
	/**
	 * Turns numbered tags into rows. For each i from 1 to packageCnt it reads PACKIDi, PACKNMi and
	 * PACKAMTi into one map keyed PACKID, PACKNM and PACKAMT, so a packageCnt of 2 gives two maps.
	 * A count of 0 or less returns an empty list, never null.
	 */
	private ArrayList<HashMap<String, String>> packageDetails(String strRespMsg, int packageCnt)
	{
	    ArrayList<HashMap<String, String>> ifscList = new ArrayList<HashMap<String, String>>();
		// Starts at 1 because the tags in the reply are numbered from 1, not 0.
		for (int i=1; i <=packageCnt; i++)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			try
			{
			    map.put("PACKID", getTagValue(strRespMsg,"PACKID"+i));
			    map.put("PACKNM", getTagValue(strRespMsg,"PACKNM"+i));
			    map.put("PACKAMT", getTagValue(strRespMsg,"PACKAMT"+i));
				// An exception while reading one row skips only that row, and the loop goes on to
				// the next.
				ifscList.add(map);
			}
			catch(Exception e)
			{}
		}
		return ifscList;
     }
	
	/**
	 * Builds the bill-details XML. As side effects it sets serviceTypeText to the chosen label,
	 * rebuilds strService, and copies the entered amount into tvtrnamount, which the preview and
	 * payment later send. It reads views, so it runs on the main thread.
	 */
	private String DSTBillDetailsRequest()
	{
		serviceTypeText.setText(serviceSpinner.getSelectedItem().toString());
		// Reset first, so a position with no branch produces no service fragment rather than
		// reusing the previous one.
		strService = "";
		
		if(serviceSpinner.getSelectedItemPosition() == 1)//Electricity
		{
			// Each branch sends its identifier as CUSTNO and its spinner position as PRODID. For
			// example, position 3 with number 12345 and amount 500 gives CUSTNO 12345, AMOUNT 500
			// and PRODID 3.
			strService = "<CUSTNO>"+xmlText(tvmeterNo.getText().toString())+"</CUSTNO><AMOUNT>"+xmlText(tvamount.getText().toString())+"</AMOUNT><PRODID>"+"1"+"</PRODID>";
			// This copy is the amount the confirm frame shows and the later requests send, unless
			// a package click overwrites it.
			tvtrnamount.setText(tvamount.getText().toString());
		}
		else if(serviceSpinner.getSelectedItemPosition() == 2)//WaterPayment
		{
			strService = "<CUSTNO>"+xmlText(tvwaterMeterNo.getText().toString())+"</CUSTNO><AMOUNT>"+xmlText(tvwaterAmount.getText().toString())+"</AMOUNT><PRODID>"+"2"+"</PRODID>";
			tvtrnamount.setText(tvwaterAmount.getText().toString());
		}
		else if(serviceSpinner.getSelectedItemPosition() == 3)//AirTime
		{
			strService = "<CUSTNO>"+xmlText(tvmobileNo.getText().toString())+"</CUSTNO><AMOUNT>"+xmlText(tvairAmount.getText().toString())+"</AMOUNT><PRODID>"+"3"+"</PRODID>";
			tvtrnamount.setText(tvairAmount.getText().toString());
		}
		else if(serviceSpinner.getSelectedItemPosition() == 4)//StarTime
		{
			strService = "<CUSTNO>"+xmlText(tvsmartCardNo.getText().toString())+"</CUSTNO><AMOUNT>"+xmlText(tvstarAmount.getText().toString())+"</AMOUNT><PRODID>"+"4"+"</PRODID>";
			tvtrnamount.setText(tvstarAmount.getText().toString());
		}
		else if(serviceSpinner.getSelectedItemPosition() == 5)//DSTV
		{
			strService = "<CUSTNO>"+xmlText(tvDSTVsmartCardNo.getText().toString())+"</CUSTNO><AMOUNT>"+xmlText(tvdstAmount.getText().toString())+"</AMOUNT><PRODID>"+"5"+"</PRODID>";
			tvtrnamount.setText(tvdstAmount.getText().toString());
		}
		else if(serviceSpinner.getSelectedItemPosition() == 6)//CANAL
		{
			strService = "<CUSTNO>"+xmlText(tvCanalSmartCardNo.getText().toString())+"</CUSTNO><AMOUNT>"+xmlText(tvcanalAmount.getText().toString())+"</AMOUNT><PRODID>"+"6"+"</PRODID>";
			tvtrnamount.setText(tvcanalAmount.getText().toString());
		}
		else if(serviceSpinner.getSelectedItemPosition() == 7)//e-Tax
		{
			strService = "<CUSTNO>"+xmlText(tvdocumentNo.getText().toString())+"</CUSTNO><AMOUNT>"+xmlText(teTaxAmount.getText().toString())+"</AMOUNT><PRODID>"+"7"+"</PRODID>";
			tvtrnamount.setText(teTaxAmount.getText().toString());
		}
		else if(serviceSpinner.getSelectedItemPosition() == 8)//Rura
		{
			
			strService = "<CUSTNO>"+xmlText(tvreferenceNo.getText().toString())+"</CUSTNO><AMOUNT>"+xmlText(tvruraAmount.getText().toString())+"</AMOUNT><PRODID>"+"8"+"</PRODID>";
			tvtrnamount.setText(tvruraAmount.getText().toString());
		}
		
		// The header tags are the same as in the other two builders. UNIQUEREQNO is a new random
		// UUID on every call, while REFNO stays fixed for the attempt, and sessionTags is appended
		// as given.
		return "<VSTLREQUEST>"+
		"<REQUESTTYPE>"+"GETBILLDETAILSESICIA"+"</REQUESTTYPE>"+
		"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
		"<PROGID>"+"309"+"</PROGID>"+
		"<CHANNEL>"+"MB"+"</CHANNEL>"+
		"<SUBCHANNEL>"+"MB"+"</SUBCHANNEL>"+
		"<APPSERVLOG>"+"APP1"+"</APPSERVLOG>"+
		"<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
		"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
		"<CUSTID>"+customerId+"</CUSTID>"+
		"<CUSTOMERGROUP>"+"0"+"</CUSTOMERGROUP>"+
		"<TPIN>"+currentUserId+"</TPIN>"+
		"<EMAILPIN>"+""+"</EMAILPIN>"+
		"<TRNDATE>"+workingDate+"</TRNDATE>"+
		"<ATTEMPTNO>"+"0"+"</ATTEMPTNO>"+
		"<REFNO>"+refNo+"</REFNO>"+
		strService+
		sessionTags+
		"</VSTLREQUEST>";
	}
	
	/**
	 * Preview request: the debit account, amount and PARTICULARS (service label plus amount) are
	 * escaped with xmlText, strService is reused from the bill-details step, and PREVIEW=1 with
	 * GENPIN=1 marks it as the preview. A successful reply locks the amount and account it read.
	 */
	private String PreviewRequest()
	{
		return "<VSTLREQUEST>"+
		"<REQUESTTYPE>"+"ESICIAPAYMENTS"+"</REQUESTTYPE>"+
		"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
		"<PROGID>"+"309"+"</PROGID>"+
		"<CHANNEL>"+"MB"+"</CHANNEL>"+
		"<SUBCHANNEL>"+"MB"+"</SUBCHANNEL>"+
		"<APPSERVLOG>"+"APP1"+"</APPSERVLOG>"+
		"<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
		"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
		"<CUSTID>"+customerId+"</CUSTID>"+
		"<CUSTOMERGROUP>"+"0"+"</CUSTOMERGROUP>"+
		"<TPIN>"+currentUserId+"</TPIN>"+
		"<EMAILPIN>"+""+"</EMAILPIN>"+
		"<TRNDATE>"+workingDate+"</TRNDATE>"+
		"<ATTEMPTNO>"+"0"+"</ATTEMPTNO>"+
		"<DRACNO>"+xmlText(operativeAccountNos.get(accountSpinner.getSelectedItemPosition()))+"</DRACNO>"+
		"<AMOUNT>"+xmlText(tvtrnamount.getText().toString())+"</AMOUNT>"+
		"<PARTICULARS>"+xmlText(serviceSpinner.getSelectedItem().toString()+" "+tvtrnamount.getText().toString())+"</PARTICULARS>"+
		strService+
		"<REFNO>"+refNo+"</REFNO>"+
		"<PREVIEW>"+"1"+"</PREVIEW>"+
		"<GENERATE>"+"0"+"</GENERATE>"+
		"<GENPIN>"+"1"+"</GENPIN>"+
		"<GENTRN>"+"0"+"</GENTRN>"+
		sessionTags+
		"</VSTLREQUEST>";
	}
	
	/**
	 * Payment request. It has the same body as the preview but with PREVIEW and GENPIN set to 0.
	 * The entered PIN and OTP go through xorEncodeBase64 into TPIN and EMAILPIN, and the preview's
	 * scroll id goes into TSCROLLID. confirmButton calls it only after a preview has set
	 * strScrollId.
	 */
	private String FirstServiceRequest()
	{
		return "<VSTLREQUEST>"+
		"<REQUESTTYPE>"+"ESICIAPAYMENTS"+"</REQUESTTYPE>"+
		"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
		"<PROGID>"+"309"+"</PROGID>"+
		"<CHANNEL>"+"MB"+"</CHANNEL>"+
		"<SUBCHANNEL>"+"MB"+"</SUBCHANNEL>"+
		"<APPSERVLOG>"+"APP1"+"</APPSERVLOG>"+
		"<USERIDLOG>"+currentUserId+"</USERIDLOG>"+
		"<USERALPHACODE>"+currentUserId+"</USERALPHACODE>"+
		"<TPIN>"+xorEncodeBase64(etTrnPin.getText().toString())+"</TPIN>"+
		"<CUSTID>"+customerId+"</CUSTID>"+
		"<CUSTOMERGROUP>"+"0"+"</CUSTOMERGROUP>"+
		"<EMAILPIN>"+xorEncodeBase64(etOTPPin.getText().toString())+"</EMAILPIN>"+
		"<TRNDATE>"+workingDate+"</TRNDATE>"+
		"<ATTEMPTNO>"+"0"+"</ATTEMPTNO>"+
		"<DRACNO>"+xmlText(operativeAccountNos.get(accountSpinner.getSelectedItemPosition()))+"</DRACNO>"+
		"<AMOUNT>"+xmlText(tvtrnamount.getText().toString())+"</AMOUNT>"+
		"<PARTICULARS>"+xmlText(serviceSpinner.getSelectedItem().toString()+" "+tvtrnamount.getText().toString())+"</PARTICULARS>"+
		strService+
		"<REFNO>"+refNo+"</REFNO>"+
		"<PREVIEW>"+"0"+"</PREVIEW>"+
		"<GENERATE>"+"0"+"</GENERATE>"+
		"<GENPIN>"+"0"+"</GENPIN>"+
		"<GENTRN>"+"0"+"</GENTRN>"+
		"<TSCROLLID>"+strScrollId+"</TSCROLLID>"+
		sessionTags+
		"</VSTLREQUEST>";
	}
	
	/**
	 * Escapes &, < and >, the characters that would break element text in the hand-built XML.
	 * Quotes are left unchanged, because they matter only inside attribute values.
	 */
	private static String xmlText(String value)
	{
		// A null input comes back as null. String concatenation in the request builders would then
		// insert the text null.
		if (value == null)
		{
			return null;
		}
		// & must be replaced first; otherwise the & in a freshly made &lt; would be escaped again
		// into &amp;lt;. For example, A<B&C becomes A&lt;B&amp;C.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	//reference number: user id + "MBTRN" + yyyyMMddHHmmss
	private void generateRefNo() 
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January comes back as 0 and becomes 1 here.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Each part is padded to two digits so the stamp is always 14 digits wide. For example,
		// month 3 becomes 03, while minute 45 stays 45.
		String strMonth = month < 10 ? "0" + Integer.toString(month) : Integer.toString(month);
		String strDay = day < 10 ? "0" + Integer.toString(day) : Integer.toString(day);
		String strHour = hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour);
		String strMinute = minute < 10 ? "0" + Integer.toString(minute) : Integer.toString(minute);
		String strSecond = second < 10 ? "0" + Integer.toString(second) : Integer.toString(second);
		// The stamp has one-second resolution, so two calls by the same user within the same
		// second give the same refNo.
		refNo = currentUserId + "MBTRN" + Integer.toString(year) + strMonth + strDay + strHour + strMinute + strSecond;
	}
	
	/**
	 * These lifecycle overrides only call through to the superclass and add no behavior of their
	 * own.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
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
