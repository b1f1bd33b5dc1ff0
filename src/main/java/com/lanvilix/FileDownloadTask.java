/*
 * Runs a file download off the UI thread while a non-cancelable progress dialog is shown, then
 * reports the outcome with a toast. doInBackground first checks the link with a HEAD request, then
 * picks a storage folder and saves the file under it; the background step and the result handler
 * share the fields url, fileName, baseDir and filePath. The result is 0 on success, 1 when the
 * folder can't be made, or 9 when the link is unreachable or the download throws an IOException.
 * Only on 0 does the listener receive the saved file's full path.
 */
package com.lanvilix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadTask extends AsyncTask<String, Void, Integer> {
	
	private Activity activity;
	private SelectionListener listener;
	String baseDir;
	String filePath;
	String url;
	String fileName;
	ProgressDialog progressDialog;
	private boolean downloadFailed = false;

	public FileDownloadTask(SelectionListener listener, Activity activity) {
		super();
		this.listener = listener;
		this.activity = activity;
		// A nested activity has a parent, and the dialog is built on that parent; otherwise the
		// activity itself is used.
		progressDialog = new ProgressDialog(this.activity.getParent() == null ? this.activity : this.activity.getParent());
		progressDialog.setMessage(this.activity.getResources().getString(R.string.waitMsg));
		progressDialog.setTitle(R.string.bank_name);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setCancelable(false);
	}
	
	private boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState().toString();       
	    // Returns true only when the state equals MEDIA_MOUNTED; any other state gives false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	    }
	    return false;
	}
	
	@Override
	protected Integer doInBackground(String... values) {
		// 0 stays the result unless one of the branches below changes it.
		Integer result = 0;	
		url = values[0];
        fileName = values[1];
        
        if(isUrlReachable(url))
		{
		
		// Uses the app's external files folder when writable, else the cache folder; for example a
		// base of ".../files" gives a filePath of ".../files/vBankFld/".
		baseDir = (isExternalStorageWritable() ? activity.getExternalFilesDir(null) : activity.getCacheDir()).toString();
		filePath = baseDir + "/vBankFld/";
			
		File f=new File(baseDir, "vBankFld");
		// Either an existing directory or a newly created one lets the download go ahead;
		// otherwise code 1 is returned.
		if((f.exists() && f.isDirectory()) || f.mkdir())
		{		
			downloadFile(values[0]);			
		}
		else
		{
			result = 1;
		}
		}
		else
		{
			
			result = 9;
		}
		// A download that set the flag overrides the 0 from the folder branch, so an IOException
		// is reported as 9.
		if(downloadFailed)
			result = 9;
		return result;
	}
	
	public boolean isUrlReachable(String link) {
		try
		{
			// This setting is static, so it applies to every later HttpURLConnection in the
			// process; with redirects off, a 301 or 302 answer counts as unreachable.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con =	(HttpURLConnection)new URL(link).openConnection();
			con.setRequestMethod("HEAD");
			// Only a status of 200 counts as reachable; any exception, such as a bad URL or no
			// network, gives false.
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	        return false;
	    }
	}

	public void downloadFile(String url)
    {              
        HttpClient httpClient = new DefaultHttpClient();
        InputStream responseInputStream = null;
        FileOutputStream fileoutputstream = null;
		try{
			List<NameValuePair> folderDownloadAuth =  new ArrayList<NameValuePair>(2);
	        HttpResponse getResponse = httpClient.execute(new HttpGet(url));
	        HttpEntity entity = getResponse.getEntity();
	        responseInputStream = entity.getContent();
	        fileoutputstream = new FileOutputStream( new File(filePath + fileName));
	        // The stream is copied in chunks of up to 1 MiB (1024 × 1024 bytes) until read returns
	        // -1 at the end of the stream.
	        int defaultBufferSize = 1024 * 1024;
	        byte[] buffer = new byte[defaultBufferSize];
	        int n = 0;
	        while ((n = responseInputStream.read(buffer)) > 0) {
	            fileoutputstream.write(buffer, 0, n);
	        }
	        fileoutputstream.close();
	        responseInputStream.close();
        }
        catch(IOException io){
        	// Only IOException is caught here; the flag is read back by doInBackground after this
        	// method returns.
        	downloadFailed = true;
        }
        finally {
        	// The finally block releases the stream, the file and the client's connections on both
        	// the normal and the failed path.
        	closeQuietly(fileoutputstream);
        	closeQuietly(responseInputStream);
        	httpClient.getConnectionManager().shutdown();
        }
    }

	private static void closeQuietly(Closeable c) {
		// A null argument is ignored, so streams that were never opened can be passed in.
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
   
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		progressDialog.dismiss();
		
		// Result 0 is the only case in which filePath was set, so only that branch builds the path
		// for the listener.
		if(result == 0)
		{
			Toast.makeText(activity, activity.getResources().getString(R.string.filedownloaded), Toast.LENGTH_SHORT).show();
			listener.onSelected(result, (filePath + fileName));
		}
		else if(result == 1)		
			Toast.makeText(activity, activity.getResources().getString(R.string.foldercannotbecreated), Toast.LENGTH_SHORT).show();		
		else
			Toast.makeText(activity, activity.getResources().getString(R.string.filenotfound), Toast.LENGTH_SHORT).show();			
	}
}
