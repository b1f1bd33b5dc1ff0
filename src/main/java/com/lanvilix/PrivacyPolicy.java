/*
 * Shows the privacy policy page in a full-screen WebView, with a wait dialog that follows the
 * page's load progress. Home simply finishes the screen, while the sign-out image and back both go
 * through showExitDialog inherited from SessionActivity. Back is handled in both onBackPressed and
 * onKeyDown; the key handler lets the screen close normally only when the terms-accepted
 * preference is 1.
 */
package com.lanvilix;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

//this class displays the privacy policy
public class PrivacyPolicy extends SessionActivity {

    private WebView webView;
    ProgressDialog progressDialog20;
    @Override
    public void onBackPressed() {
        showExitDialog(PrivacyPolicy.this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.privacypolicy);

        progressDialog20 = new ProgressDialog(this);
        progressDialog20.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog20.setIndeterminate(true);
        progressDialog20.setCancelable(false);

        //sign out button
        ImageView signOut= (ImageView) findViewById(R.id.imageViewSignOut);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(PrivacyPolicy.this);
            }
        });

        //home click
        ImageView homeBtn= (ImageView) findViewById(R.id.imageViewHome);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView= (WebView) findViewById(R.id.termsandconditions);

        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // show is called on every progress update and dismiss only at 100, so the dialog
                // stays up from the first report until the page finishes loading.
                progressDialog20.show();
                if (progress == 100) {
                    progressDialog20.dismiss();
                }

            }
        });
        webView.loadUrl("https://bank.example/privacy-policy.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The preference defaults to "2" when never saved, so a user with no stored acceptance
            // gets the exit dialog; only "1" lets back just close the screen. Returning true
            // consumes the key in both cases.
            String acceptedTerms = PreferenceHelper.getString(getApplicationContext(),termsAcceptedKey, "2");
            if (!acceptedTerms.equals("1")) {
                showExitDialog(PrivacyPolicy.this);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
