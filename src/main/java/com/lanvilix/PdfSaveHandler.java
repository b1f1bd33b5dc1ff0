/*
 * Receives the fetch thread's completion message and turns the activity's result fields into a
 * visible outcome. It dismisses the progress dialog first. A non-empty errorMessage shows a fixed
 * dialog. Otherwise the Base64 text in pdfBase64 is decoded, written to LoanIntList.pdf in a
 * vBankFld folder under app storage, announced with a toast, and handed to a PDF viewer.
 */
package com.lanvilix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class PdfSaveHandler extends Handler {
	final DownloadClickListener listener;

	PdfSaveHandler(DownloadClickListener listener) {
		this.listener = listener;
	}

	public void handleMessage(Message message) {
		listener.activity.progressDialog90.dismiss();
		// Any non-empty error text, whatever it says, leads to the same fixed "No Data Found"
		// message; the text itself is not shown.
		if (listener.activity.errorMessage.length() > 0) {
			listener.builder.setMessage("No Data Found");
			listener.builder.show();
		} else {
			listener.view.setText("");
			listener.activity.toggleTableVisibility(listener.view, listener.layout);

			// The app's external files directory is used when it is writable; otherwise the
			// internal cache directory is used.
			String storageRoot = listener.activity
					.isExternalStorageWritable() ? listener.activity
					.getExternalFilesDir(null).toString() : listener.activity
					.getCacheDir().toString();
			System.out.println("PDF File Len: "
					+ listener.activity.pdfBase64.length());
			String fpath = storageRoot + "/vBankFld/";
			File fdir = new File(storageRoot, "vBankFld");
			if (!fdir.exists() && !fdir.isDirectory()) {
				fdir.mkdir();
			}

			// Because the file name is fixed and append mode is false below, each download
			// overwrites the previous file.
			fpath = fpath + "LoanIntList.pdf";
			File pdfFile = new File(fpath);

			byte[] decodedBytes = Base64
					.decode(listener.activity.pdfBase64, Base64.DEFAULT);

			try {
				FileOutputStream outputStream = new FileOutputStream(pdfFile, false);
				try {
					outputStream.write(decodedBytes);
					outputStream.flush();
				} finally {
					outputStream.close();
				}

				Toast.makeText(
						listener.activity,
						listener.activity.getResources().getString(
								R.string.filedownloaded), Toast.LENGTH_SHORT)
						.show();

				// FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the user
				// leaves it. If no app handles application/pdf, a toast says so instead.
				Intent target = new Intent(Intent.ACTION_VIEW);
				target.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
				target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				try {
					listener.activity.startActivity(target);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(
							ControlApplication.appContext,
							ControlApplication.appContext.getResources()
									.getString(R.string.PDFViewernotfound),
							Toast.LENGTH_SHORT).show();
				}

			} catch (FileNotFoundException e) {
				// A failure to open or write the file shows a toast and skips launching the
				// viewer.
				e.printStackTrace();
				Toast.makeText(listener.activity, "Unable to save PDF", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(listener.activity, "Unable to save PDF", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
