/*
 * Shows the signed-in customer's cheques in a list. Once the host activity is created,
 * onActivityCreated binds the list view, the empty-text view and the adapter, builds a progress
 * dialog, and then calls loadCheques. loadCheques sends a checksummed XML request from a
 * background thread and stores the uppercased reply and any error text in fields. It then signals
 * a Handler made on the calling thread, which reads those fields. The Handler either shows the
 * error, fills the shared cheques list through parseCheques, or shows the empty view.
 */
package com.lanvilix;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChequeStatusFragment extends Fragment
{
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps working on the same list object.
	 */
	private ArrayList<HashMap<String, String>> cheques = new ArrayList<HashMap<String, String>>();
	private ListView listView;
	private ChequeListAdapter adapter;
	private TextView emptyView;

	private String requestXml="";
    private String requestChecksum="";
    private String checksumSource="";
    /**
     * The reply and errorMessage are written by the worker thread before it sends its message, and
     * handleMessage reads them afterwards.
     */
    private String response=null;
    private String errorMessage=null;
    ProgressDialog progressDialog;


	/**
	 * Must be called on a thread with a Looper, here the main thread from onActivityCreated,
	 * because the no-argument Handler below binds to the calling thread's looper; progressDialog
	 * and the views must already be set.
	 */
	private void loadCheques() {
        progressDialog.show();
        // Cleared so an error from an earlier load does not carry over; the worker sets it again
        // on any failure.
        errorMessage=null;


        // Runs on the main thread, so it can touch the views; it is the single place the progress
        // dialog is dismissed.
        final Handler handler = new Handler()
        {
                @Override
                public void handleMessage(Message msg)
                {
                	progressDialog.dismiss();
                    // On error the message replaces the list, and no parsing is attempted.
                    if (errorMessage != null)
                    {
                        emptyView.setText(errorMessage);
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        return;
                    }
                    int noRec=0;
                    ArrayList<HashMap<String, String>> data=new ArrayList<HashMap<String, String>>();
                    try
                	{
                		// The reply's COUNT tag gives the number of rows. A missing or non-numeric
                		// value counts as zero and leads to the empty view; for example, COUNT 3
                		// makes parseCheques read the tags suffixed 1 to 3.
                		noRec = Integer.parseInt(SessionActivity.getTagValue(response, "COUNT"));
                		Log.d("TAG", noRec+"");
                	}
                	catch (NumberFormatException nfe){
                		noRec=0;
                	}
                	if(noRec > 0)
                	{
                		data=parseCheques(response, noRec);
                        // If parsing yields no rows, the list and view visibility stay as they
                        // were.
                        if (data != null && data.size() > 0)
                        {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            cheques.clear();
                            cheques.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                	}
                	else
                    {
                    	emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
        };
        Thread thread = new Thread()
        {
        	@Override
        	public void run()
        	{
        		HttpClient httpClient=new DefaultHttpClient();
        		try
        		{
                    // The checksum is computed over the finished request and then appended, so any
                    // change to buildRequestXml changes what gets hashed.
                    requestXml=buildRequestXml();
                    requestChecksum=SessionActivity.sha512Safe(requestXml);
                    requestXml=SessionActivity.appendChecksum(requestXml,requestChecksum);
	
	                // Establish communication, create a parameter object and set it wait time
	                final HttpParams httpParameters = httpClient.getParams();
	                // Connect and read timeouts of 120000 ms, that is two minutes each.
	                HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
	                HttpConnectionParams.setSoTimeout(httpParameters, 120000);
	
	                // Create a POST http object
	                HttpPost post = new HttpPost("https://mb.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetDebitClearingTrnList");
	                // Create a list of name value pairs containing the request xml
	                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	                // The whole XML goes in a single form field named strRequest, UTF-8 encoded.
	                nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
	                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	
	                // POST the request and receive the response from server
	                HttpEntity httpEntity = httpClient.execute(post).getEntity();
	                if (httpEntity != null)
	                {
	                        // Convert the http entity into a string
	                        response= EntityUtils.toString(httpEntity).toUpperCase();

                            // The reply was uppercased, so the prefixes are matched in uppercase;
                            // a body that looks like an HTML page or an HTML error page gets a
                            // fixed message and no parsing.
                            if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
                            {
                                if (response.toUpperCase().startsWith("<!DOCTYPE"))
                                {
                                	errorMessage = getResources().getString(R.string.errMsg1);
                                }
                                else
                                {
                                	errorMessage = getResources().getString(R.string.errMsg2);
                                }
                                handler.sendEmptyMessage(0);
                                return;
                            }
	                }

	                // The XML arrives escaped, and after uppercasing its entities read &LT;, &GT;
	                // and &AMP;. &AMP; is decoded last, so &AMP;LT; becomes &LT; rather than <.
	                String decodedResponse = SessionActivity.replaceAllOccurrences(response, "&LT;", "<");
	                decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&GT;", ">");
	                decodedResponse = SessionActivity.replaceAllOccurrences(decodedResponse, "&AMP;", "&");
	                checksumSource = decodedResponse;
	                // The local checksum covers only the VSTLRESPONSE element, rebuilt with its
	                // own tags around the extracted content.
	                String checksum=SessionActivity.sha512Safe("<VSTLRESPONSE>"+SessionActivity.getXmlTagValue(decodedResponse,"VSTLRESPONSE")+"</VSTLRESPONSE>");

	                // The expected checksum is "0" unless the checksum source carries a VSTLCHECKSUM tag
	                String expectedChecksum;
	                // indexOf gives -1 when the tag is absent, and with <=0 a tag at position 0 is
	                // handled the same way.
	                if (checksumSource.indexOf("VSTLCHECKSUM")<=0)
	                {
	                        expectedChecksum="0";
	                }
	                else
	                {
	                        expectedChecksum=SessionActivity.getXmlTagValue(decodedResponse,"VSTLCHECKSUM");
	                }

	                // Compare the checksum value in response with checksum calculated at this end
	                if(!(checksum.equalsIgnoreCase(expectedChecksum)))
	                {
	                	// On a mismatch the handler shows this message instead of the rows.
	                	errorMessage = getResources().getString(R.string.errMsg4);
	                    handler.sendEmptyMessage(0);
	                }
	                else
	                {
	                    // On a match errorMessage stays null, so the handler goes on to parse the
	                    // stored reply.
	                    handler.sendEmptyMessage(0);
	                }
        		}
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Network, parsing and resource failures alike end in one generic message, and
                    // the handler is still signalled so the dialog closes.
                    errorMessage = getResources().getString(R.string.errMsg5);
                    handler.sendEmptyMessage(0);
                }
                finally
                {
                    // Releases the client's connections on every exit, including the early return
                    // after the HTML check.
                    httpClient.getConnectionManager().shutdown();
                }
        	}
        };
        thread.start();
    
			}

    /**
     * A fresh random UUID per call gives each request its own number. User, customer and session
     * values come from static SessionActivity fields, which must be set before this runs.
     */
    private String buildRequestXml()
    {
            return "<VSTLREQUEST>"
                            +"<REQUESTTYPE>"+"DEBITCLGTRNLIST"+"</REQUESTTYPE>"
                            +"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
                            +"<PROGID>"+"155"+"</PROGID>"
                            +"<CHANNEL>"+"MB"+"</CHANNEL>"
                            +"<SUBCHANNEL>"+"MB"+"</SUBCHANNEL>"
                            +"<APPSERVLOG>"+"APPWEB1"+"</APPSERVLOG>"
                            +"<USERIDLOG>"+SessionActivity.currentUserId+"</USERIDLOG>"
                            +"<USERALPHACODE>"+SessionActivity.currentUserId+"</USERALPHACODE>"
                            +"<CUSTID>"+SessionActivity.customerId+"</CUSTID>"
                            +SessionActivity.sessionTags
                      +"</VSTLREQUEST>";
    }


    /**
     * Rows come flattened into numbered tags, and each row is stored under the plain names. For
     * example, i=2 reads CHQNO2, PART2, CHQDT2, AMOUNT2, STS2 and ACNO2 into keys CHQNO through
     * ACNO. A row whose lookup throws is skipped, so the result can hold fewer than noRec entries.
     */
    private ArrayList<HashMap<String, String>> parseCheques(String response, int noRec)
    {
         ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String, String>>();
         for (int i=1; i <=noRec; i++)
         {
                 HashMap<String, String> hashMap = new HashMap<String, String>();
                 // Store the necessary elements in hash map and add them to array list.
                 try
                 {
                		Log.d("TAG", SessionActivity.getTagValue(response,"CHQNO"+i));
                         hashMap.put("CHQNO",  SessionActivity.getTagValue(response,"CHQNO"+i));
                         hashMap.put("PART",  SessionActivity.getTagValue(response,"PART"+i));
                         hashMap.put("CHQDT",  SessionActivity.getTagValue(response,"CHQDT"+i));
                         hashMap.put("AMOUNT",  SessionActivity.getTagValue(response,"AMOUNT"+i));
                         hashMap.put("STS",  SessionActivity.getTagValue(response,"STS"+i));
                         hashMap.put("ACNO",  SessionActivity.getTagValue(response,"ACNO"+i));

                         arrayList.add(hashMap);
                 }
                 catch(Exception e)
                 {
                         continue;
                 }
         }
         return arrayList;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        
    	// attachToRoot is false because the fragment machinery adds the returned view to the
    	// container itself.
    	return inflater.inflate(R.layout.activity_cheq_status, container, false);
    }
    @Override public void onPause() {
        super.onPause();
    }
    @Override public void onResume() {
        super.onResume();
    }

			    @Override
			    public void onActivityCreated(Bundle savedInstanceState) {
			        super.onActivityCreated(savedInstanceState);
			         
			        // Views are found through the activity, so this fragment's layout must already
			        // be in the activity's hierarchy, which holds by the time onActivityCreated
			        // runs.
			        listView=(ListView) getActivity().findViewById(R.id.listChequeStatus);
			        emptyView=(TextView)getActivity().findViewById(R.id.nofound);
			        adapter = new ChequeListAdapter(cheques, getActivity());
			        listView.setAdapter(adapter);
			        progressDialog = new ProgressDialog(getActivity());
			        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
			        progressDialog.setTitle(R.string.bank_name);
			        progressDialog.setIndeterminate(true);
			        progressDialog.setIcon(R.drawable.icon);
			        // Cannot be dismissed by the user; only handleMessage closes it.
			        progressDialog.setCancelable(false);
					TextView welcomeTitle= (TextView) getActivity().findViewById(R.id.welcometitle);
			        welcomeTitle.setText(SessionActivity.welcomeMessage);
			        // Loads every time the activity is created with this fragment, including after
			        // recreation.
			        loadCheques();
			    }
			   
			}
