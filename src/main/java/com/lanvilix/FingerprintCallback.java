package com.lanvilix;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;
import android.support.v4.content.ContextCompat;

/**
 * Fingerprint callback for API 23 and up. Every non-success outcome sets fingerprintMatched to "0" and
 * shows a toast.
 */
@TargetApi(23)
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
	
	private Context context;
	
	// Constuctor
	public FingerprintCallback(Context context){
		this.context = context;
	}
	@TargetApi(Build.VERSION_CODES.M)
	public void authenticate(FingerprintManager fingerprintManager,FingerprintManager.CryptoObject cryptoObject) {
		// A new signal is made on each call and not kept, so this authentication can't be
		// cancelled from outside.
		CancellationSignal cancellationSignal = new CancellationSignal();
		// nothing to do without the fingerprint permission
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// With a null handler, FingerprintManager delivers these callbacks on the main thread, so
		// the toasts below can be shown directly.
		fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
	}
	// onAuthenticationError is called when a fatal error has occurred. It provides the error code and error message as its parameters
	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		SessionActivity.fingerprintMatched ="0";
		Toast toast=Toast.makeText(context, "Fingerprint Authentication error\n" + errString,Toast.LENGTH_LONG);
		toast.show();
	}
	// onAuthenticationFailed is called when the fingerprint doesnt match with any of the fingerprints registered on the device
	@Override
	public void onAuthenticationFailed() {
		SessionActivity.fingerprintMatched ="0";
		Toast toast=Toast.makeText(context, "Fingerprint Authentication failed",Toast.LENGTH_LONG);
		toast.show();
	}
	// onAuthenticationHelp is called when a non-fatal error has occurred. This method provides additional information about the error,
	// so to provide the user with as much feedback as possible
	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		SessionActivity.fingerprintMatched ="0";
		Toast toast=Toast.makeText(context, "Fingerprint Authentication help\n" + helpString,Toast.LENGTH_LONG);
		toast.show();
	}
	// onAuthenticationSucceeded is called when a fingerprint has been successfully matched to one of the fingerprints stored on the user's device
	@Override
	public void onAuthenticationSucceeded(
			FingerprintManager.AuthenticationResult result) {
		Toast toast=Toast.makeText(context, "Fingerprint Authentication succeeded.",Toast.LENGTH_LONG);
		toast.show();
		// Success goes straight to loginnew.autoLogin with the stored context. fingerprintMatched is
		// left unchanged here.
		loginnew.autoLogin(context);
	}
}
