/*
 * Screen that downloads the loan interest rate list as a PDF. Its package-visible fields hold the
 * shared state for the download. The click listener's worker fills requestXml, responseXml,
 * errorMessage and pdfBase64. After the worker's message, the save handler reads errorMessage and
 * pdfBase64 and dismisses progressDialog90. onCreate builds that dialog and the alert builder
 * before attaching the listener, because the listener and its handler use both.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

public class loaninterestratelist extends SessionActivity {

	String requestXml = "";
	String requestHash = "";
	String responseXml = null;

	/**
	 * These are package-visible rather than private because the fetch thread and save handler in
	 * this package read and write them directly.
	 */
	String errorMessage = null;
	String pdfBase64 = null;
	
	ProgressDialog progressDialog90;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.loaninterestratelist, null);
		setContentView(contentView);
		
		System.out.println("Load : ----");

		final TextView messageView = (TextView) findViewById(R.id.strMsg);
		final TableLayout messageTable = (TableLayout) findViewById(R.id.tblMsg);
		toggleTableVisibility(messageView, messageTable);

		// Both start as empty strings so they are non-null before the first download; the worker
		// resets them again at the start of each run.
		errorMessage = "";
		pdfBase64 = "";

		ImageView signOutImageView = (ImageView) findViewById(R.id.imageViewSignOut);
		signOutImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showExitDialog(loaninterestratelist.this);
			}
		});

		ImageView homeImageView = (ImageView) findViewById(R.id.imageViewHome);
		homeImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// The dialog cannot be cancelled by the user, so it stays up until the save handler
		// dismisses it.
		progressDialog90 = new ProgressDialog(this);
		progressDialog90.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog90.setTitle(R.string.bank_name);
		progressDialog90.setIndeterminate(true);
		progressDialog90.setIcon(R.drawable.icon);
		progressDialog90.setCancelable(false);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bank_name);
		builder.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		
		Button downloadButton = (Button) findViewById(R.id.btnDownload);
		// The builder, message view and table are passed once and reused on every click, while a
		// new worker and handler are created per click.
		downloadButton.setOnClickListener(new DownloadClickListener(this, builder, messageView, messageTable));
	}

	/**
	 * Each of these lifecycle overrides only calls through to the superclass.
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
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
