/*
 * Gates the passbook behind a four-part PIN, showing a get-started panel until registration is
 * recorded and the PIN login panel afterwards. Typing in each PIN field masks it and moves focus
 * forward, and emptying a field moves focus back. Login joins the four fields and compares the
 * result with the stored PIN. A match resets the wrong-attempt count and opens the passbook after
 * a 2.5 second progress dialog. A mismatch increments a stored counter that clears the PIN on the
 * third failure.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class mPassbook extends SessionActivity {

	private Button getStartedButton,loginButton;
	private RelativeLayout getStartedLayout;
	private LinearLayout loginLayout;
	private ImageView homeImage;
	private EditText pinField1,pinField2,pinField3,pinField4;
	private TextView forgotPinText;
	private AlertDialog.Builder invalidPinDialogBuilder;
	/**
	 * Shown for the 2.5 second delay before opening the passbook, and made non-cancelable so it
	 * cannot be dismissed during that wait.
	 */
	private ProgressDialog progressDialog96;
	/**
	 * Kept as a field so onDestroy can cancel the pending navigation; the focus watchers post
	 * through separate throwaway Handlers that are not cancelled.
	 */
	private final Handler loginHandler = new Handler();
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_m_passbook);
		
		progressDialog96 = new ProgressDialog(this);
		progressDialog96.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog96.setIndeterminate(true);
		progressDialog96.setCancelable(false);
		
		getStartedLayout = (RelativeLayout) findViewById(R.id.getStarted);
		getStartedButton = (Button) findViewById(R.id.btnGetStarted);
		loginLayout = (LinearLayout) findViewById(R.id.loginScreen);
		homeImage = (ImageView) findViewById(R.id.imageViewHome);
		forgotPinText = (TextView) findViewById(R.id.forgetpin);
		pinField1 = (EditText) findViewById(R.id.edtPin1);
		pinField2 = (EditText) findViewById(R.id.edtPin2);
		pinField3 = (EditText) findViewById(R.id.edtPin3);
		pinField4 = (EditText) findViewById(R.id.edtPin4);
		loginButton = (Button) findViewById(R.id.btnLogin);
		
		// One builder is reused; each show() builds and shows a fresh dialog.
		invalidPinDialogBuilder = new AlertDialog.Builder(this);
		invalidPinDialogBuilder.setTitle(R.string.app_name);
		invalidPinDialogBuilder.setMessage("Invalid Pin!");
		invalidPinDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	     	   @Override
	     	   public void onClick(DialogInterface dialog, int which) {
	     		   dialog.dismiss();
	     	   }
	      });
		
		// After 250 ms, focus passes through field 1 and settles on field 2; unlike the other
		// fields, masking here is applied only when text is non-empty.
		pinField1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if(s.length() != 0){
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	pinField1.requestFocus();
					    	pinField2.requestFocus();
					    }
					}, 250);
					pinField1.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		pinField2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Focus moves to field 3 at once and again after the delayed runnables run in
				// posting order, so the last request leaves field 3 focused.
				if(s.length() != 0){
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	pinField1.requestFocus();
					    }
					}, 250);
					
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	pinField2.requestFocus();
					    	pinField3.requestFocus();
					    }
					}, 250);
					pinField3.requestFocus();
				}
				pinField2.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying this field steps focus back to the previous one, which lets deletion
				// walk backward.
				if(s.length() == 0){
					pinField1.requestFocus();
				}
			}
		});
		
		pinField3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The three delayed runnables run in order and end on field 4, repeating the
				// immediate request below.
				if(s.length() != 0){
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	pinField1.requestFocus();
					    }
					}, 250);
					
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	pinField2.requestFocus();
					    }
					}, 250);
					
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	pinField3.requestFocus();
					    	pinField4.requestFocus();
					    }
					}, 250);
					pinField4.requestFocus();
				}
				pinField3.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					pinField2.requestFocus();
				}
			}
		});
		
		pinField4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The last delayed request returns focus to field 4 itself, so focus stays on the
				// final field.
				if(s.length() != 0){
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	pinField1.requestFocus();
					    }
					}, 250);
					
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	pinField2.requestFocus();
					    }
					}, 250);
					
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	pinField3.requestFocus();
					    }
					}, 250);
					
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	pinField4.requestFocus();
					    }
					}, 250);
				}
				pinField4.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					pinField3.requestFocus();
				}
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// An empty field counts as invalid without touching the wrong-attempt counter;
				// focus is set after clearing because the watchers of the emptied fields move it
				// backward.
				if(pinField1.getText().toString().equals("") || pinField2.getText().toString().equals("") || pinField3.getText().toString().equals("") || pinField4.getText().toString().equals("")){
					pinField1.setText(""); pinField2.setText(""); pinField3.setText(""); pinField4.setText("");
					invalidPinDialogBuilder.show();
					pinField1.requestFocus();
				} else {
					// Fields "1", "2", "3" and "4" join to "1234"; each part is non-empty here, so
					// a cleared stored PIN of "" can never match.
					String mPin = pinField1.getText().toString()+pinField2.getText().toString()+pinField3.getText().toString()+pinField4.getText().toString();
					
					if(PreferenceHelper.getString(getApplicationContext(), SessionActivity.mPassbookPinKey,"").equals(mPin)){
						PreferenceHelper.putString(getApplicationContext(), SessionActivity.mPassbookWrongPinsKey, "0");
						progressDialog96.show();
						
						// After 2500 ms, dismisses the dialog, closes this screen and opens
						// ViewPassbook; onDestroy cancels this if the activity goes first.
						loginHandler.postDelayed(new Runnable() {
						    @Override
						    public void run() {
						    	progressDialog96.dismiss();
						    	finish();
								Intent mPassbookIntent = new Intent(getApplicationContext(), ViewPassbook.class);
								startActivity(mPassbookIntent);
						    }
						}, 2500);
						
					} else {
						// The counter is stored as text and must parse as an integer; e.g. stored
						// "2" gives 3, which writes "0" and clears the PIN, while stored "0" gives
						// 1 and writes "1".
						int wrongPins = Integer.parseInt(PreferenceHelper.getString(getApplicationContext(), SessionActivity.mPassbookWrongPinsKey, "0")) + 1;
						PreferenceHelper.putString(getApplicationContext(), SessionActivity.mPassbookWrongPinsKey, wrongPins < 3 ? String.valueOf(wrongPins) : "0");
						if(wrongPins >= 3){
							// the third wrong PIN drops the app PIN: only Forgot PIN sets a new one
							PreferenceHelper.putString(getApplicationContext(), SessionActivity.mPassbookPinKey, "");
						}
						pinField1.setText(""); pinField2.setText(""); pinField3.setText(""); pinField4.setText("");
						// Clearing field 4 last leaves focus on field 3 through its watcher, so
						// focus is sent back to field 1 explicitly.
						pinField1.requestFocus();
						invalidPinDialogBuilder.show();
					}
				}
			}
		});
		
		forgotPinText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished, so it stays beneath the PIN reset screen.
				Intent mPassbookIntent = new Intent(getApplicationContext(), ForgetMPin.class);
				startActivity(mPassbookIntent);
			}
		});
		
		
		// An absent or empty registration flag shows the get-started panel; any other value shows
		// the PIN login.
		if(PreferenceHelper.getString(this, SessionActivity.registerCompleteKey,"").equals("")){
			getStartedLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
		} else {
			getStartedLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);	
		}
		
		getStartedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing first removes this screen from the back stack, so leaving registration
				// does not return here.
				finish();
				Intent mPassbookIntent = new Intent(getApplicationContext(), MPassbookRegistration.class);
				startActivity(mPassbookIntent);
			}
		});
		
		homeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // The back key finishes the activity, and the event is still passed on to the superclass.
	   switch(keyCode) {
	   case KeyEvent.KEYCODE_BACK:
	      finish();
	      break;
	   }
	   return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending login navigation so ViewPassbook is not started after destruction, and
		// dismisses a showing dialog, which would otherwise leak its window.
		loginHandler.removeCallbacksAndMessages(null);
		if (progressDialog96 != null && progressDialog96.isShowing()) {
			progressDialog96.dismiss();
		}
		super.onDestroy();
	}
}
