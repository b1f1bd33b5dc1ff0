/*
 * Sets up a DTH recharge screen that runs inside a parent activity. It fills a provider picker
 * with a prompt and six named providers and fills a debit-account picker from operativeAccountNos.
 * It also shows the first frame, hides the second and prepares a progress dialog. The sign-out
 * icon ends the whole process after a short pause, and the home icon hands the back action to the
 * parent. The parent is used for inflating, dialogs and navigation, so the screen must be hosted
 * as a child of a ListViewGroup4.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class dthrecharge extends SessionActivity {

    ArrayAdapter<String> accountAdapter, providerAdapter;

    ProgressDialog progressDialog63;

    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
         // getParent() supplies the inflater's context; it is null unless this activity is
         // embedded in another, and LayoutInflater.from then fails.
         LayoutInflater inflatercls = LayoutInflater.from(getParent());
        View contentView = inflatercls.inflate(R.layout.dthrecharge, null);
        setContentView(contentView);

        FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
        FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout2);

        TextView strMsg = (TextView) findViewById(R.id.strMsg);

        Spinner cmbProvider = (Spinner) findViewById(R.id.cmbDTHProvider);
        Spinner cmbDrAcNo = (Spinner) findViewById(R.id.cmbDrAcNo);

        EditText txtSubscriberID = (EditText) findViewById(R.id.txtSubscriberID);
        EditText txtAmount = (EditText) findViewById(R.id.txtAmount);

        EditText txtTrnPin = (EditText) findViewById(R.id.txtTrnPin);
        EditText txtOTPPin = (EditText) findViewById(R.id.txtOTPPin);

        TextView txtCnfProvider = (TextView) findViewById(R.id.txtCnfDTHProvider);
        TextView txtCnfDrAcNo = (TextView) findViewById(R.id.txtCnfDrAcNo);
        TextView txtCnfSubscriberID = (TextView) findViewById(R.id.txtCnfSubscriberID);
        TextView txtCnfAmount = (TextView) findViewById(R.id.txtCnfAmount);

        // pickerLabels (names) and pickerValues (codes) are parallel lists, so the name at index i
        // pairs with the code at index i. They are cleared first so that creating the screen again
        // does not append a second copy.
        pickerLabels.clear();
        pickerValues.clear();

        // After the clears, each index passed to add equals the list's current size, so these
        // calls append. The label and code at the same index form one pair, with position 0
        // holding the prompt and code "0".
        pickerLabels.add(0, getResources().getString(R.string.select1));
        pickerValues.add(0, "0");
        pickerLabels.add(1, "AIRTEL DTH");
        pickerValues.add(1, "1");
        pickerLabels.add(2, "BIG TV");
        pickerValues.add(2, "2");
        pickerLabels.add(3, "DISH TV");
        pickerValues.add(3, "3");
        pickerLabels.add(4, "SUN DIRECT");
        pickerValues.add(4, "4");
        pickerLabels.add(5, "TATA SKY");
        pickerValues.add(5, "5");
        pickerLabels.add(6, "VIDEOCON DTH");
        pickerValues.add(6, "6");

        // The adapter shows pickerLabels, so the provider chosen at spinner position i corresponds
        // to the code in pickerValues at i.
        providerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pickerLabels);
        providerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbProvider.setAdapter(providerAdapter);

        cmbProvider.setClickable(true);
        cmbProvider.requestFocus(0);
        
        // The account spinner shows operativeAccountNos as it stands. This screen does not fill that
        // list.
        accountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operativeAccountNos);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbDrAcNo.setAdapter(accountAdapter);

        cmbDrAcNo.setClickable(true);
        cmbDrAcNo.requestFocus(0);

        /*
         Default View Setup.
         */
        frameLayout1.setVisibility(FrameLayout.VISIBLE);
        frameLayout2.setVisibility(FrameLayout.GONE);

        // Built on the parent activity and marked non-cancelable, so once shown the back key
        // cannot dismiss it; at this point it is only configured.
        progressDialog63 = new ProgressDialog(this.getParent());
        progressDialog63.setMessage(this.getResources().getString(R.string.waitMsg));
        progressDialog63.setTitle(R.string.bank_name);
        progressDialog63.setIndeterminate(true);
        progressDialog63.setIcon(R.drawable.icon);
        progressDialog63.setCancelable(false);

         ImageView imageViewSignOut =(ImageView)findViewById(R.id.imageViewSignOut);

        imageViewSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              Toast.makeText(dthrecharge.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();

            // Sleeps four times for 50 ms (sum goes 0, 50, 100, 150, 200), so about 200 ms pass
            // before finishing. The finally block finishes the activity and kills this app's
            // process even if a sleep is interrupted.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        int sum = 0;
                        while (sum < 200) {
                            Thread.sleep(50);
                            sum += 50;
                        }
                    } catch (InterruptedException exe) {
                    } finally {
                        finish();
                        // exit the application
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            };
            thread.start();
        }
    });

       ImageView imageViewHome =(ImageView)findViewById(R.id.imageViewHome);

        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // The cast requires the parent to be a ListViewGroup4, otherwise a
                  // ClassCastException is thrown; the group's own back handling decides where Home
                  // leads.
                  ListViewGroup4   listViewGroup  = (ListViewGroup4)getParent();
                listViewGroup.onBackPressed();
        }
    });


    AlertDialog.Builder dialog = new AlertDialog.Builder(this.getParent());
        dialog.setTitle(R.string.bank_name);
        dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    });


}

}
