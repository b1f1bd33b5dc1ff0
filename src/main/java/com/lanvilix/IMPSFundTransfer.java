/*
 * Menu screen offering two ways to start a transfer, one by IFSC and one by MMID, each opened by
 * tapping its layout, with sign-out and home icons in the header.
 */
package com.lanvilix;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class IMPSFundTransfer extends SessionActivity {
	private ImageView signOutView;
	private ImageView homeView;
	private RelativeLayout usingIfscLayout;
	private RelativeLayout usingMmidLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		View globalView = inflater
				.inflate(R.layout.activity_impsfund_transfer, null);
		setContentView(globalView);

		usingIfscLayout = (RelativeLayout) findViewById(R.id.usingifsc);
		usingMmidLayout = (RelativeLayout) findViewById(R.id.usingmmid);

		signOutView = (ImageView) findViewById(R.id.imageViewSignOut);
		homeView = (ImageView) findViewById(R.id.imageViewHome);

		// Each tile only starts its transfer screen, passing no data in the Intent; this menu is
		// not finished and stays underneath.
		usingIfscLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						IMPS_IFSCTransfer.class);
				startActivity(intent);

			}

		});

		usingMmidLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						IMPS_MMIDTransfer.class);
				startActivity(intent);

			}

		});

		// Sign-out goes through the same exit dialog the other screens use, while home just
		// finishes this menu and shows whatever screen lies beneath it.
		signOutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog(IMPSFundTransfer.this);

			}

		});

		homeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});

	}

}
