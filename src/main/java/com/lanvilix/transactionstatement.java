/*
 * Activity screen for a transaction statement enquiry on the session's demat account. onCreate
 * wires the sign-out and home icons, fills the account spinner with a prompt and the single
 * DP-client pair, and hands the form views to SubmitClickListener21 on the submit button. Two
 * picker buttons write dd/MM/yyyy text into the from and to fields. buildRequest produces the
 * request XML, and the requestXml, checksum, responseXml and errorMessage fields carry state
 * between the request thread and the response handler.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class transactionstatement extends SessionActivity implements View.OnClickListener {   
  /**
   * Today's date, captured in onCreate and used as the starting selection of both date pickers.
   */
  private int year;
  private int month;
  private int day;
  private Calendar calendar;
  EditText fromDate,toDate;
  ProgressDialog progressDialog ;
  ArrayAdapter<String> spinnerAdapter;
  ArrayList<String> dematAccountList = new ArrayList<String>();

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutInflater.from(host()).inflate(R.layout.transactionstatement, null));
    ImageView signOut=(ImageView)findViewById(R.id.imageViewSignOut);
    signOut.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        Toast.makeText(transactionstatement.this ," Logging Out ... ",Toast.LENGTH_SHORT).show();   
         // add a delay for some time
        Thread kill_thread = new Thread(){
          @Override
          public void run()
          {
            try
            {
              int waited = 0;
              while(waited < 200)
              {
                Thread.sleep(50);
                waited += 50;
              }
            }
            catch(InterruptedException e)
            {
                   
            }
            finally
            {
              android.os.Process.killProcess(android.os.Process.myPid());
            }
          }
        };
        kill_thread.start();
      }
    });
    ImageView homeView=(ImageView)findViewById(R.id.imageViewHome);
    homeView.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v)
      {
        // Home delegates to the host's back behaviour.
        host().onBackPressed();
      }
    });
    final Spinner demat = (Spinner)findViewById(R.id.demat);
  	FrameLayout fl=(FrameLayout)findViewById(R.id.frameLayout1);
  	FrameLayout fl2=(FrameLayout)findViewById(R.id.frameLayout2); 
  	// The input frame is shown and the results frame hidden until a successful response swaps
  	// them.
  	fl.setVisibility(View.VISIBLE);        
  	fl2.setVisibility(View.GONE);       
  	// The list ends up with two entries: index 0 is the prompt text and index 1 is the account as
  	// dematDpId-dematClientId.
  	dematAccountList.clear();                  
  	dematAccountList.add(0,getResources().getString(R.string.select));
  	dematAccountList.add(1,dematDpId+"-"+dematClientId);	        	       
    spinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, dematAccountList);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    demat.setAdapter(spinnerAdapter);    
    demat.setClickable(true);
    demat.requestFocus(0); 
    // Starts with no error, so the handler's empty-string test holds before any request has run.
    errorMessage="";
    final TextView msgView=(TextView)findViewById(R.id.strMsg);
    final EditText isinEditText=(EditText)findViewById(R.id.isino);
    fromDate = (EditText)findViewById(R.id.fromdate); 
    toDate = (EditText)findViewById(R.id.todate); 
    ImageButton fdateButton=(ImageButton)findViewById(R.id.imageButton1);
	ImageButton tdateButton=(ImageButton)findViewById(R.id.imageButton2);
	// The tags tell the shared onClick which picker to open.
	fdateButton.setTag("fdate");
	fdateButton.setOnClickListener(this);
	tdateButton.setOnClickListener(this);
	tdateButton.setTag("tdate");
	calendar = Calendar.getInstance();
	day = calendar.get(Calendar.DAY_OF_MONTH);
	month = calendar.get(Calendar.MONTH);
	year = calendar.get(Calendar.YEAR);         
    // Not cancellable, so the user can't dismiss it while the request runs; ResponseHandler
    // dismisses it when the result arrives.
    progressDialog = new ProgressDialog(host());
    progressDialog.setMessage(getResources().getString(R.string.waitMsg));
    progressDialog.setTitle(R.string.bank_name);
    progressDialog.setIndeterminate(true);
    progressDialog.setIcon(R.drawable.icon);
    progressDialog.setCancelable(false);
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host());
    dialogBuilder.setTitle(R.string.bank_name);
    dialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();               
      }         
    });
    Button button = (Button) findViewById(R.id.button1);
    // The listener receives the spinner, dialog builder and form views; TransactionRequestThread
    // and ResponseHandler later read them through their listener field.
    button.setOnClickListener(new SubmitClickListener21(this,demat,dialogBuilder,msgView,isinEditText,fl,fl2));
  }
  
  @Override 
  public void onClick(View v) {
    // Maps the button tag to a dialog id, fdate to 999 and tdate to 1000; any other tag returns
    // without opening anything, and a view with no tag makes getTag().toString() throw.
    int id = 0;
    if(v.getTag().toString().equalsIgnoreCase("fdate")){
      id = 999;
    }else if(v.getTag().toString().equalsIgnoreCase("tdate")){
      id = 1000;
    }else{
    	return;
    }
    // showDialog calls onCreateDialog only the first time for each id and reuses that dialog
    // afterwards.
    showDialog(id);
  }    
  @Override 
  protected Dialog onCreateDialog(int id) 
  {
    // Both pickers start at the date captured in onCreate; an unknown id yields no dialog.
    switch (id)
    {
      case 999:
        return new DatePickerDialog(host(), fromDateListener, year, month, day);
      case 1000:
        return new DatePickerDialog(host(), toDateListener, year, month, day);
      default:
      	return null;           
    }
  }
  private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener()
  {
    @Override
    public void onDateSet(DatePicker view, int year,int month, int day)
    {
    	// Pads day and month to two digits after shifting the picker's zero-based month, e.g. day
    	// 5 with month 2 gives 05/03/ followed by the year.
    	String dayText =day<10?"0"+day : String.valueOf(day);
    	month=month+1;
    	String monthText=month<10?"0"+month:String.valueOf(month);    	 
      fromDate.setText(dayText+"/"+monthText+"/"+year);
    }			
  };
  private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener()
  {
    @Override
    public void onDateSet(DatePicker view, int year,int month, int day) 
    {
    	// Same formatting as the from-date listener, written into the to-date field instead.
    	String dayText =day<10?"0"+day : String.valueOf(day);
    	month=month+1;
    	String monthText=month<10?"0"+month:String.valueOf(month);   	 
      toDate.setText(dayText+"/"+monthText+"/"+year);
    }
  };
  /**
   * DPID and CLIENTID come from the session fields, while the user's ISIN and date text is
   * HTML-encoded so characters such as < or & are escaped; sessionTags is appended inside the root
   * element just before it closes.
   */
  final String buildRequest(String dematid,String isin,String FromDate,String TODate)
  { 
    StringBuilder buffer=new StringBuilder();
    buffer.append("<VSTLREQUEST>");
    buffer.append("<REQUESTTYPE>TRANSACTIONENQUIRY</REQUESTTYPE>");
    buffer.append("<CUSTOMERNUMBER>").append(9126).append("</CUSTOMERNUMBER>");
    buffer.append("<DPID>").append(dematDpId).append("</DPID>");
    buffer.append("<CLIENTID>").append(dematClientId).append("</CLIENTID>");
    buffer.append("<ISINNO>").append(TextUtils.htmlEncode(isin)).append("</ISINNO>");
    buffer.append("<FDATE>").append(TextUtils.htmlEncode(FromDate)).append("</FDATE>");
    buffer.append("<TDATE>").append(TextUtils.htmlEncode(TODate)).append("</TDATE>");
    buffer.append(sessionTags);
    buffer.append("</VSTLREQUEST>");
    return buffer.toString();
  }
  /**
   * The request thread writes these fields and the response handler reads them after it receives
   * its message.
   */
  String requestXml="",checksum="";
  String responseXml,errorMessage;
  /**
   * This and the lifecycle overrides below only call the superclass.
   */
  @Override
	protected void onDestroy()
  {
		super.onDestroy();	
	}  
  @Override
  protected void onRestart()
  {
    super.onRestart();
  }  
  @Override
  protected void onResume() 
  {
    super.onResume();
  }  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  @Override
  public void onStop()
  {
    super.onStop();
  }
}
