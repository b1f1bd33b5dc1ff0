/*
 * Home screen shown after login: it hides the title bar, goes full screen, and fills in the
 * version, the user name and the last login. It then shows or hides each of ten menu tiles
 * according to an entry in keyChars. Each tile opens MainActivity with the welcome message, a menu
 * position and a menu id. Back, the back key and the sign-out icon all lead to the exit dialog. A
 * positive customerBirthDate value shows a birthday dialog after half a second, and onResume ends
 * the process shortly after when retryCount is 1.
 */
package com.lanvilix;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class index extends SessionActivity {
	/**
	 * Kept as a field so the close button's listener, built inside the delayed Runnable, can
	 * dismiss it.
	 */
	Dialog birthdayDialog;
	private TextView versionText,nameText,lastLoginText;
	private LinearLayout accountMenu,transactionMenu,depositMenu,loanAdvanceMenu,requestMenu,userMenu,clearingStatusMenu,savingGroupMenu,walletMenu,pesalinkMenu;
	/**
	 * The one place that shows the exit dialog; back, the back key and the sign-out icon all call
	 * it.
	 */
	private void promptExit() {
		showExitDialog(this);

	}

	@Override
	public void onBackPressed() {
		// Shows the exit dialog, then still passes the press on to the base class's back handling.
		promptExit();
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				                 WindowManager.LayoutParams.FLAG_FULLSCREEN);  

			// The layout must be set before the findViewById calls below, which would otherwise
			// find nothing.
			setContentView(R.layout.home);
            
			ListView mListView = (ListView) findViewById(R.id.mListView);
		LinearLayout mLinearDetail = (LinearLayout) findViewById(R.id.mLinearDetail);
			nameText = (TextView) findViewById(R.id.txtName);
		lastLoginText = (TextView) findViewById(R.id.lastlogin);
		PreferenceHelper.getString(getApplicationContext(), fromQuickLoginKey, "");
		PreferenceHelper.getString(getApplicationContext(), passbookRegisterReplyKey, "");
		PreferenceHelper.getString(getApplicationContext(), quickAccessPreLoginResponseKey, "");
			Log.d("TAG","login auto values: "+       PreferenceHelper.getString(this, "LOGINAUTO", ""));	
			LinearLayout mLinearDetail2 = (LinearLayout) findViewById(R.id.mLinearDetail);
		versionText = (TextView) findViewById(R.id.txtVersionName);
		versionText.setText("Version : " + appVersion);

		
		// Indexes into keyChars for the ten tiles in menu-position order 0 to 9. Each entry also
		// equals the menu id sent by the tile at that position; for example, position 8 (wallet)
		// reads index 17 and sends "17". Keep the two in step when adding or moving a tile.
		int[] menuRights = new int[] {1,25,39,47,64,76,77,10,17,89,54};
			nameText.setText("WELCOME "+currentUserName);	
		lastLoginText.setText("Last Login : " + lastLoginTime);
		accountMenu = (LinearLayout) findViewById(R.id.mAccount);
		transactionMenu = (LinearLayout) findViewById(R.id.mTransaction);
		depositMenu = (LinearLayout) findViewById(R.id.mDeposit);
		loanAdvanceMenu = (LinearLayout) findViewById(R.id.mLoanAdvance);
		requestMenu = (LinearLayout) findViewById(R.id.mRequest);
		userMenu = (LinearLayout) findViewById(R.id.mUser);
		clearingStatusMenu = (LinearLayout) findViewById(R.id.mClearingStatus);
		savingGroupMenu = (LinearLayout) findViewById(R.id.mSavingGroup);
		walletMenu = (LinearLayout) findViewById(R.id.mwallet);
		pesalinkMenu = (LinearLayout) findViewById(R.id.mPesalink);
		//			..................  Menu Rights ........
			String accountmenu = getResources().getString( R.string.m1);
			String depositmenu = getResources().getString( R.string.savinggrp);
			String walletmenu = getResources().getString( R.string.wallet);
			String transactionmenu = getResources().getString( R.string.transactions);
			String loanadvancemenu = getResources().getString( R.string.m3);
			String casatodepositmenu = getResources().getString( R.string.m4);
			String casatowalletdepositmenu = getResources().getString( R.string.m5);
			String ministatementmenu = getResources().getString( R.string.m7);
			String requestmenu = getResources().getString( R.string.m8);
			String clearingstatusmenu = getResources().getString( R.string.clearingstatus);
			String changepasswordmenu = getResources().getString( R.string.m0);
		Log.d("TAG","All Menu Rights: "+String.valueOf(keyChars));
				// A tile is visible only when its entry equals "1", ignoring case; otherwise it is
				// GONE, so it takes no space in the layout. For example, accountMenu reads
				// keyChars[1] through menuRights[0]. keyChars needs at least 90 entries, as the
				// largest index used is 89.
				if (String.valueOf(keyChars[menuRights[0]]).equalsIgnoreCase("1")==true)
					accountMenu.setVisibility(View.VISIBLE);
				else

					accountMenu.setVisibility(View.GONE);

				// transactionMenu reads keyChars[25] through menuRights[1]; each following check
				// moves one entry further through menuRights.
				if (String.valueOf(keyChars[menuRights[1]]).equalsIgnoreCase("1")==true)
					transactionMenu.setVisibility(View.VISIBLE);
				else

					transactionMenu.setVisibility(View.GONE);

				if (String.valueOf(keyChars[menuRights[2]]).equalsIgnoreCase("1")==true)
					depositMenu.setVisibility(View.VISIBLE);
				else

					depositMenu.setVisibility(View.GONE);

				if (String.valueOf(keyChars[menuRights[3]]).equalsIgnoreCase("1")==true)
					loanAdvanceMenu.setVisibility(View.VISIBLE);
				else

					loanAdvanceMenu.setVisibility(View.GONE);
				if (String.valueOf(keyChars[menuRights[4]]).equalsIgnoreCase("1")==true)
					requestMenu.setVisibility(View.VISIBLE);
				else

					requestMenu.setVisibility(View.GONE);
				if (String.valueOf(keyChars[menuRights[5]]).equalsIgnoreCase("1")==true)
					userMenu.setVisibility(View.VISIBLE);
				else

					userMenu.setVisibility(View.GONE);

				if (String.valueOf(keyChars[menuRights[6]]).equalsIgnoreCase("1")==true)
					clearingStatusMenu.setVisibility(View.VISIBLE);
				else

					clearingStatusMenu.setVisibility(View.GONE);
				// Positions 7 to 9 control savingGroup, wallet and pesalink, which read
				// keyChars[10], [17] and [89].
				if (String.valueOf(keyChars[menuRights[7]]).equalsIgnoreCase("1")==true)
					savingGroupMenu.setVisibility(View.VISIBLE);
				else

					savingGroupMenu.setVisibility(View.GONE);
				if (String.valueOf(keyChars[menuRights[8]]).equalsIgnoreCase("1")==true)
					walletMenu.setVisibility(View.VISIBLE);
				else

					walletMenu.setVisibility(View.GONE);

				if (String.valueOf(keyChars[menuRights[9]]).equalsIgnoreCase("1")==true)
					pesalinkMenu.setVisibility(View.VISIBLE);
				else

					pesalinkMenu.setVisibility(View.GONE);


				// Every tile's listener builds the same Intent and changes only menuposition and
				// menuid; the ids match the menuRights entries that control each tile's
				// visibility.
				savingGroupMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(index.this, MainActivity.class);
						intent.putExtra("com.vstl.mbank.welcomemsg", welcomeMessage);
						intent.putExtra("com.vstl.mbank.menuposition", 7);
						intent.putExtra("com.vstl.mbank.menuid", "10");
						startActivity(intent);
						// Called right after startActivity, so the custom enter and exit
						// animations replace the default transition.
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				});
				// Wallet opens position 8 with id "17", matching menuRights[8].
				walletMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(index.this, MainActivity.class);
						intent.putExtra("com.vstl.mbank.welcomemsg", welcomeMessage);
						intent.putExtra("com.vstl.mbank.menuposition", 8);
						intent.putExtra("com.vstl.mbank.menuid", "17");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				});
				pesalinkMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(index.this, MainActivity.class);
						intent.putExtra("com.vstl.mbank.welcomemsg", welcomeMessage);
						intent.putExtra("com.vstl.mbank.menuposition", 9);
						intent.putExtra("com.vstl.mbank.menuid", "89");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				});
				accountMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						

						Intent intent = new Intent(index.this, MainActivity.class);
						intent.putExtra("com.vstl.mbank.welcomemsg", welcomeMessage);

						// Account is position 0 with id "1", the first entry of menuRights.
						intent.putExtra("com.vstl.mbank.menuposition", 0);
						intent.putExtra("com.vstl.mbank.menuid", "1");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				});
				transactionMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						Intent intent = new Intent(index.this, MainActivity.class);
						intent.putExtra("com.vstl.mbank.welcomemsg", welcomeMessage);
						intent.putExtra("com.vstl.mbank.menuposition", 1);
						intent.putExtra("com.vstl.mbank.menuid", "25");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				});

				depositMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(index.this, MainActivity.class);
						intent.putExtra("com.vstl.mbank.welcomemsg", welcomeMessage);
						intent.putExtra("com.vstl.mbank.menuposition", 2);
						intent.putExtra("com.vstl.mbank.menuid", "39");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				});

				loanAdvanceMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(index.this, MainActivity.class);
						intent.putExtra("com.vstl.mbank.welcomemsg", welcomeMessage);
						intent.putExtra("com.vstl.mbank.menuposition", 3);
						intent.putExtra("com.vstl.mbank.menuid", "47");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				});

				requestMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(index.this, MainActivity.class);
						intent.putExtra("com.vstl.mbank.welcomemsg", welcomeMessage);
						intent.putExtra("com.vstl.mbank.menuposition", 4);
						intent.putExtra("com.vstl.mbank.menuid", "64");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				});
				userMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(index.this, MainActivity.class);
						intent.putExtra("com.vstl.mbank.welcomemsg", welcomeMessage);
						intent.putExtra("com.vstl.mbank.menuposition", 5);
						intent.putExtra("com.vstl.mbank.menuid", "76");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				});
				clearingStatusMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(index.this, MainActivity.class);
						intent.putExtra("com.vstl.mbank.welcomemsg", welcomeMessage);
						intent.putExtra("com.vstl.mbank.menuposition", 6);
						intent.putExtra("com.vstl.mbank.menuid", "77");
						startActivity(intent);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}
				});
				
				
		TextView txtWelcome = (TextView) findViewById(R.id.welcometitle);
		
	
		ImageView mSignOut = (ImageView)findViewById(R.id.imageViewSignOut);
		// The sign-out icon leads to the same exit dialog as back.
		mSignOut.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				promptExit();
			}
		});
		
			// Logs the raw value before parsing, so the value that made parseInt throw can be
			// seen.
			Log.d("TAG","mBirthDate : " + customerBirthDate);
		// An empty customerBirthDate means 0, so no dialog. A non-numeric value makes parseInt throw
		// NumberFormatException, which is not caught here.
		int daysRemaining = 0;
		if(!customerBirthDate.equals(""))	
		{
			daysRemaining = Integer.parseInt(customerBirthDate);
		}
		
		// Any positive value, e.g. 3, schedules the dialog; 0 or a negative value shows nothing.
		if (daysRemaining > 0)
		{
			
			// Created on the UI thread inside onCreate, so the posted Runnable runs there and may
			// build and show the dialog.
			Handler handler = new Handler();
			
			// Delayed 500 ms, so the dialog opens half a second after the screen is created; it is
			// closed through the close text's listener.
			handler.postDelayed(new Runnable() 
			{
				public void run() 
				{
					birthdayDialog = new Dialog(index.this, R.style.Theme_Transparent);
	        		birthdayDialog.setContentView(R.layout.birthday);
					TextView close = (TextView) birthdayDialog.findViewById(R.id.close);
					close.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							birthdayDialog.dismiss();
						}});
		    	
					birthdayDialog.show();
				
				}
			}, 500);

		}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the key-down event of the back key is consumed, and it shows the exit dialog; every
	    // other key returns false without calling super.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    	promptExit();
	        return true;
	    }
	    return false;
	}

	
	@Override
	protected void onResume() {
		
		super.onResume();
		// A retryCount of exactly 1 ends the whole app process when this screen resumes; any other
		// value leaves it running.
		if (retryCount == 1) {
			Log.d("TAG","onResume: "+retryCount);
			Thread timerThread = new Thread() {
				@Override
				public void run() {
					try {
						// Sleeps 50 ms four times (i = 0, 50, 100, 150), about 200 ms in total,
						// before killing the process.
						for (int i = 0; i < 200; i += 50) {
							Thread.sleep(50);
						}
					} catch (InterruptedException e) {
					} finally {
						// In finally, so the process is killed even if the sleep is interrupted.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			};
			// Runs off the UI thread, so onResume returns and the screen keeps drawing during the
			// wait.
			timerThread.start();

		}
		
	}
   
}
