/*
 * Shows a form for picking one of the group's accounts and a financial year, then asks for that
 * account's interest information. onCreate fills both spinners and prepares shared dialogs. It
 * then hands the widgets to the submit listener. The request and response fields are shared with
 * the background fetch, which reads buildRequestXml and writes the result fields back for the
 * handler.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class viewaccintinfo extends SessionActivity {

	/**
	 * The background fetch writes these fields. responseXml stays null until a response body has
	 * been read.
	 */
	String requestXml = "", requestSignature = "", responseXml = null, errorMessage = null;
	FrameLayout formLayout, resultLayout;
	ProgressDialog progressDialog124;

	/**
	 * These three lists run in parallel: index i of yearLabels pairs with fromDates[i] and
	 * toDates[i]. Index 0 is the "select" placeholder, and its dates are "0".
	 */
	ArrayList<String> yearLabels = new ArrayList<String>(), fromDates = new ArrayList<String>(), toDates = new ArrayList<String>();
	ArrayAdapter<String> accountAdapter, yearAdapter;

	/**
	 * The values are put into the request XML as they stand. Each is set to "" in onCreate, so
	 * until the form fills them the request carries empty tags.
	 */
	String accountNo = null, fromDate = null, toDate = null, trnDate = null;

	/**
	 * currentUserId, customerId and sessionTags are not declared here, so they come from
	 * SessionActivity. Each call yields a different UNIQUEREQNO.
	 */
	final String buildRequestXml() {
		return "<VSTLREQUEST><REQUESTTYPE>ACCOUNTINTERESTINFO</REQUESTTYPE>"
				+ "<UNIQUEREQNO>"
				+ UUID.randomUUID().toString()
				+ "</UNIQUEREQNO>"
				+ "<PROGID>82</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + currentUserId
				+ "</USERIDLOG>" + "<CUSTID>" + customerId
				+ "</CUSTID><BASETYPE>2</BASETYPE>" + "<ACNO>" + accountNo
				+ "</ACNO><FROMDATE>" + fromDate + "</FROMDATE><TODATE>"
				+ toDate + "</TODATE>" + "<TRNDATE>" + trnDate + "</TRNDATE>"
				+ sessionTags + "</VSTLREQUEST>";

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflation and all dialogs use the parent activity where the screen is embedded in one
		// (host()).
		View rootView = LayoutInflater.from(host()).inflate(
				R.layout.viewaccintinfo, null);
		setContentView(rootView);

		errorMessage = "";
		accountNo = "";
		fromDate = "";
		toDate = "";
		trnDate = "";

		formLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		resultLayout = (FrameLayout) findViewById(R.id.frameLayout2);
		TextView strMsg = (TextView) findViewById(R.id.strMsg);

		Spinner cmbAcNo = (Spinner) findViewById(R.id.cmbAcNo);
		// The account spinner is backed directly by groupAccountNos, so its positions match that
		// list's order.
		accountAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, groupAccountNos);
		accountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbAcNo.setAdapter(accountAdapter);
		cmbAcNo.setClickable(true);
		cmbAcNo.requestFocus(0);

		// Clearing first keeps the placeholder at index 0 in all three lists, which keeps them
		// aligned.
		yearLabels.clear();
		yearLabels.add(0, getResources().getString(R.string.select1));
		fromDates.clear();
		fromDates.add(0, "0");
		toDates.clear();
		toDates.add(0, "0");
		// Financial years from 1 April to 31 March, for the last five years
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// The loop includes both ends, so it adds six years. For a year Y it adds the label
		// Y-(Y+1), the from date Y0401 and the to date (Y+1)0331. The spinner then holds seven
		// items in all.
		for (int year = currentYear - 5; year <= currentYear; year++) {
			yearLabels.add(Integer.toString(year) + "-"
					+ Integer.toString(year + 1));
			fromDates.add(Integer.toString(year) + "0401");
			toDates.add(Integer.toString(year + 1) + "0331");
		}

		Spinner cmbYear = (Spinner) findViewById(R.id.cmbYear);
		yearAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, yearLabels);
		yearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbYear.setAdapter(yearAdapter);
		cmbYear.setClickable(true);
		cmbYear.requestFocus(0);

		// The screen opens on the form, with the result area hidden.
		formLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		progressDialog124 = new ProgressDialog(host());
		progressDialog124.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog124.setTitle(R.string.bank_name);
		progressDialog124.setIndeterminate(true);
		progressDialog124.setIcon(R.drawable.icon);
		// Because it cannot be cancelled, the back key cannot dismiss the wait dialog while a
		// request runs.
		progressDialog124.setCancelable(false);

		final ImageView imageViewSignOut = (ImageView) findViewById(R.id.imageViewSignOut);
		imageViewSignOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sign-out confirmation gets this activity rather than host().
				showExitDialog(viewaccintinfo.this);

			}
		});

		ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
		imageViewHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home only finishes this screen and returns to whatever started it.
				finish();

			}
		});

		// A single builder with a neutral OK button that just dismisses is shared with the submit
		// listener for its messages.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(host());
		alertBuilder.setTitle(R.string.bank_name);
		alertBuilder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		final Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		// The listener gets both spinners and the message view, so it can read the chosen account
		// and year at click time.
		btnSubmit
				.setOnClickListener(new SubmitClickListener23(this, alertBuilder,
						cmbAcNo, cmbYear, strMsg));

	}

	/**
	 * These lifecycle overrides only call through to SessionActivity and add no behaviour of their
	 * own.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
