/*
 * Shows a customer's standing instructions fetched from a banking web service, lets the user open
 * one in an edit form, and posts the edited instruction back to the service. onCreate starts a
 * thread that runs loadSiList and waits until loadDone is set before it fills the account spinners
 * from operativeAccountNos and beneficiaryAccountNos. loadSiList builds a block of table rows for
 * each instruction, and its code cell carries that instruction's fields as a comma-joined tag.
 * onLinkClick splits the tag to fill the form and swaps the list for the edit and submit tables.
 * Submit validates the form, builds and posts the request on a worker thread, and a Handler then
 * shows resultMessage and clears the form; the SICODE to TRNPIN fields and requestXml, responseXml
 * and resultMessage are shared between these UI callbacks and the worker threads.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Implements OnClickListener so that both date image buttons share one onClick, which tells them
 * apart by their view tags and opens the matching date picker.
 */
public class standinginstructionedit extends SessionActivity
implements OnClickListener{
    ArrayAdapter<String> adapterCmbFromAcNo;
    ArrayAdapter<String> adapterCmbToAcNo;
    Spinner cmbFromAcNo;
    Spinner cmbToAcNo;
    EditText txtAmount;
    EditText txtExpDate;
    EditText txtSIDate;
    EditText txtTrnPin;
    TextView strMsg;
    TableLayout tblList;
    TableLayout tblEdit;
    TableLayout tblSubmit;
    ProgressDialog progressDialog111;
    Boolean editing;
    /**
     * Rebuilt for each request, then replaced by the output of appendChecksum; loadSiList and the
     * submit thread both write it.
     */
    private String requestXml = "";
    /**
     * Holds the upper-cased body of the last response read; it is null until an entity has been
     * read, and the submit thread resets it to null before each post.
     */
    String responseXml = null;
    /**
     * Text that the submit Handler puts into strMsg; loadSiList also sets it from RESULTDESC when
     * the list request fails with a nonzero code.
     */
    String resultMessage = null;
    private String signature = "";
    /**
     * A value of 0 means the list request is still pending. Each return path of loadSiList sets it
     * to 1, and the runner thread sets it when loadSiList throws an Exception.
     */
    volatile Integer loadDone = 0; // read by onCreate's wait loop while the loader thread sets it

    /**
     * Values of the instruction being edited. SICODE is set only by onLinkClick, the others are
     * copied from the form when Submit passes validation, and onCreate and Cancel reset all of
     * them to "".
     */
    String SICODE = null;
    String FROMAC = null;
    String TOAC = null;
    String AMOUNT = null;
    String EXPDATE = null;
    String SIDATE = null;
    String TRNPIN = null;

    /**
     * Today's date, captured in onCreate and used as the starting date of both pickers; month is
     * zero-based, as Calendar.MONTH returns it.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Writes the picked expiry date into txtExpDate as dd/MM/yyyy, padding single digits with a
     * zero; dayOfMonth 5 becomes "05".
     */
    private DatePickerDialog.OnDateSetListener expDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            String _day = (dayOfMonth < 10 ? ("0" + dayOfMonth)
                    : String.valueOf(dayOfMonth));
            // DatePicker months are zero-based, so 1 is added before padding: index 8 gives "09"
            // and index 10 gives "11".
            String _month = ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : String.valueOf((monthOfYear + 1)));
            String _year = String.valueOf(year);
            txtExpDate.setText(_day + "/" + _month + "/" + _year);
        }
    };
    /**
     * Same dd/MM/yyyy formatting for the SI date. The submit thread slices both date fields at
     * fixed positions, so it depends on this exact layout.
     */
    private DatePickerDialog.OnDateSetListener siDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            String _day = (dayOfMonth < 10 ? ("0" + dayOfMonth)
                    : String.valueOf(dayOfMonth));
            String _month = ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : String.valueOf((monthOfYear + 1)));
            String _year = String.valueOf(year);
            txtSIDate.setText(_day + "/" + _month + "/" + _year);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.standinginstructionedit, null);
        setContentView(view);

        tblList = (TableLayout) findViewById(R.id.tblList);
        tblEdit = (TableLayout) findViewById(R.id.tblEdit);
        tblSubmit = (TableLayout) findViewById(R.id.tblSubmit);
        cmbFromAcNo = (Spinner) findViewById(R.id.cmbFromAcNo);
        cmbToAcNo = (Spinner) findViewById(R.id.cmbToAcNo);
        txtAmount = (EditText) findViewById(R.id.txtAmount);
        txtExpDate = (EditText) findViewById(R.id.txtExpDate);
        ImageButton imgExpDate = (ImageButton) findViewById(R.id.imgExpDate);
        txtSIDate = (EditText) findViewById(R.id.txtSIDate);
        ImageButton imgSIDate = (ImageButton) findViewById(R.id.imgSIDate);
        txtTrnPin = (EditText) findViewById(R.id.txtTrnPin);
        // At start only the list table is visible; the edit form and the submit buttons stay
        // hidden until a code in the list is tapped.
        tblList.setVisibility(View.VISIBLE);
        tblEdit.setVisibility(View.GONE);
        tblSubmit.setVisibility(View.GONE);

        // The tags are the only thing onClick uses to tell the two date buttons apart.
        imgExpDate.setTag("ExpDate");
        imgExpDate.setOnClickListener(this);
        imgSIDate.setTag("SIDate");
        imgSIDate.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        /** Fill SI List */
        resultMessage = "";
        strMsg = (TextView) findViewById(R.id.strMsg);
        // Runs the list request off the main thread. If loadSiList throws, the runner shows
        // errMsg5 and still sets loadDone, so the wait loop below can end.
        Thread runner = new Thread() {
            @Override
            public void run() {
                try {
                    loadSiList();
                } catch (Exception e) {
                    strMsg.setText(R.string.errMsg5);
                    loadDone = 1;
                }
            }
        };
        runner.start();
        // block until the SI list request has finished
        do { } while (loadDone < 1);

        /** Fill Account List */
        adapterCmbFromAcNo = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, operativeAccountNos);
        // The adapter is backed directly by operativeAccountNos, so a spinner position is also an
        // index into that list; Submit and onLinkClick both rely on this.
        adapterCmbFromAcNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbFromAcNo.setAdapter(adapterCmbFromAcNo);
        cmbFromAcNo.setClickable(true);
        cmbFromAcNo.requestFocus(0);

        // Backed by beneficiaryAccountNos, with the same match between position and list index as
        // the source spinner.
        adapterCmbToAcNo = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, beneficiaryAccountNos);
        adapterCmbToAcNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbToAcNo.setAdapter(adapterCmbToAcNo);
        cmbToAcNo.setClickable(true);

        // Every edit value starts empty. tblSubmit stays hidden until onLinkClick has filled
        // SICODE.
        SICODE = "";
        FROMAC = "";
        TOAC = "";
        AMOUNT = "";
        EXPDATE = "";
        SIDATE = "";
        TRNPIN = "";

        // The dialog cannot be cancelled and is dismissed only by the submit Handler, so every
        // exit path of the submit thread sends that Handler a message.
        progressDialog111 = new ProgressDialog(this);
        progressDialog111.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog111.setTitle(R.string.bank_name);
        progressDialog111.setIndeterminate(true);
        progressDialog111.setIcon(R.drawable.icon);
        progressDialog111.setCancelable(false);

        // Sign-out hands this activity to showExitDialog.
        ImageView ImageViewSignOut = (ImageView)findViewById(R.id.imageViewSignOut);
        ImageViewSignOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog(standinginstructionedit.this);
            }
        });
        // Home only finishes this activity and returns to whichever screen started it.
        ImageView ImageViewHome = (ImageView)findViewById(R.id.imageViewHome);
        ImageViewHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        // One builder serves every validation message; setMessage replaces the text before each
        // show, and OK only dismisses the dialog.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.bank_name);
        alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
            }
        });
        // Checks run in this order and stop at the first failure: network, source account,
        // destination account, amount, expiry date, SI date and PIN. A spinner whose selected text
        // equals R.string.select, ignoring case, counts as not chosen.
        Button Submit = (Button) findViewById(R.id.btnSubmit);
        Submit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isNetworkAvailable(standinginstructionedit.this)) {
                    alert.setMessage(R.string.connotavailable);
                    alert.show();
                } else if (cmbFromAcNo.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))) {
                    alert.setMessage(R.string.plsselectacno);
                    alert.show();
                    cmbFromAcNo.requestFocus(0);
                } else if (cmbToAcNo.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select))) {
                    alert.setMessage(R.string.plsselectacno);
                    alert.show();
                    cmbToAcNo.requestFocus(0);
                } else if (txtAmount.getText().toString().length() == 0) {
                    alert.setMessage(R.string.plsenteramout);
                    alert.show();
                    txtAmount.requestFocus(0);
                } else if (txtExpDate.getText().toString().length() == 0) {
                    alert.setMessage(R.string.plsenterexpirtydate);
                    alert.show();
                    txtExpDate.requestFocus(0);
                } else if (txtSIDate.getText().toString().length() == 0) {
                    alert.setMessage(R.string.plsenterSIdate);
                    alert.show();
                    txtSIDate.requestFocus(0);
                } else if (txtTrnPin.getText().toString().length() == 0) {
                    alert.setMessage(R.string.plsenterpassword);
                    alert.show();
                    txtTrnPin.requestFocus(0);
                } else {
                    // Account numbers are read by position from the lists that back the spinners,
                    // which is valid because each adapter wraps its list directly.
                    FROMAC = operativeAccountNos.get(cmbFromAcNo.getSelectedItemPosition());
                    TOAC = beneficiaryAccountNos.get(cmbToAcNo.getSelectedItemPosition());
                    AMOUNT = txtAmount.getText().toString();
                    EXPDATE = txtExpDate.getText().toString();
                    SIDATE = txtSIDate.getText().toString();
                    TRNPIN = txtTrnPin.getText().toString();
                    // The progress dialog is shown before the thread starts and blocks input until
                    // the Handler dismisses it.
                    progressDialog111.show();
                    // Created here, on the UI thread, so handleMessage runs on the main looper. It
                    // shows the result, clears the form and hides all three tables, which leaves
                    // strMsg as the visible outcome.
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            progressDialog111.dismiss();
                            strMsg.setText(resultMessage);
                            cmbFromAcNo.setSelection(0);
                            cmbToAcNo.setSelection(0);
                            txtAmount.setText("");
                            txtExpDate.setText("");
                            txtSIDate.setText("");
                            txtTrnPin.setText("");
                            tblList.setVisibility(View.GONE);
                            tblEdit.setVisibility(View.GONE);
                            tblSubmit.setVisibility(View.GONE);
                        }
                    };
                    // Builds, signs and posts the edit request. Each branch sets resultMessage
                    // before it sends message 0.
                    Thread submitThread = new Thread() {
                        public void run() {
                            HttpClient httpClient = null;
                            try {
                                // The previous outcome is cleared so a stale message or response
                                // cannot be shown for this request.
                                resultMessage = "";
                                responseXml = null;
                                // Dates are reordered from dd/MM/yyyy to yyyyMMdd: substring(6,10)
                                // takes the year, (3,5) the month and (0,2) the day. A date string
                                // shorter than 10 characters throws here, and the catch turns that
                                // into errMsg5. The amount and dates are HTML-escaped, while
                                // SICODE and the account numbers go in unchanged.
                                requestXml = "<VSTLREQUEST><REQUESTTYPE>STANDINGINSTREQ</REQUESTTYPE>"
                                        + "<UNIQUEREQNO>"
                                        + UUID.randomUUID().toString()
                                        + "</UNIQUEREQNO>"
                                        + "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>"
                                        + "<USERALPHACODE>"
                                        + currentUserId
                                        + "</USERALPHACODE>"
                                        + "<CUSTID>"
                                        + customerId
                                        + "</CUSTID>"
                                        + "<SICODE>"
                                        + SICODE
                                        + "</SICODE>"
                                        + "<DRACNO>"
                                        + FROMAC
                                        + "</DRACNO>"
                                        + "<CRACNO>"
                                        + TOAC
                                        + "</CRACNO>"
                                        + "<AMOUNT>"
                                        + TextUtils.htmlEncode(AMOUNT)
                                        + "</AMOUNT>"
                                        + "<EXPDATE>"
                                        + TextUtils.htmlEncode(EXPDATE.substring(6, 10)
                                        + EXPDATE.substring(3, 5)
                                        + EXPDATE.substring(0, 2))
                                        + "</EXPDATE>"
                                        + "<SIDATE>"
                                        + TextUtils.htmlEncode(SIDATE.substring(6, 10)
                                        + SIDATE.substring(3, 5)
                                        + SIDATE.substring(0, 2))
                                        + "</SIDATE>"
                                        + "<PASSWORD> "
                                        + xorEncodeBase64(TRNPIN)
                                        + "</PASSWORD>" + sessionTags
                                        + "</VSTLREQUEST>";
                                // The value from sha512Safe is computed over the request before
                                // appendChecksum adds it, so the signature covers the request as
                                // built above.
                                signature = sha512Safe(requestXml);
                                requestXml = appendChecksum(requestXml, signature);
                                httpClient = new DefaultHttpClient();
                                HttpParams params = httpClient.getParams();
                                // Both limits are 120 × 1000 ms, which is 120 seconds, for
                                // connecting and for waiting on the response.
                                HttpConnectionParams.setConnectionTimeout(params, 120 * 1000);
                                HttpConnectionParams.setSoTimeout(params, 120 * 1000);
                                HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/USSDService.asmx/StandingInstructionRequestUSSD");
                                List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
                                // The whole XML travels as the single form field strRequest,
                                // URL-encoded as UTF-8.
                                paramsPost.add(new BasicNameValuePair("strRequest", requestXml));
                                httpPost.setEntity(new UrlEncodedFormEntity(paramsPost, "UTF-8"));
                                HttpResponse response = httpClient.execute(httpPost);
                                HttpEntity resEntity = response.getEntity();
                                if (resEntity != null) {
                                    // The body is upper-cased once, so tag lookups use upper-case
                                    // names and every message taken from the response is shown in
                                    // upper case.
                                    responseXml = EntityUtils.toString(resEntity).toUpperCase();
                                    // An HTML page instead of XML is detected by its prefix: a
                                    // DOCTYPE gives errMsg1 and an error title gives errMsg2. The
                                    // thread then notifies the Handler and returns early.
                                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                                            resultMessage = getResources().getString(R.string.errMsg1);
                                        else
                                            resultMessage = getResources().getString(R.string.errMsg2);
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                }
                                // The test is > 0 rather than >= 0 because the name follows an
                                // opening bracket; a body starting "<VSTLRESPONSE>" finds it at
                                // index 1. When there was no entity, responseXml is null, this
                                // call throws, and the catch reports errMsg5.
                                if (responseXml.indexOf("VSTLRESPONSE") > 0) {
                                    // RESULTCODE "0" means success, and the message is SICODEMSG
                                    // followed by the SICODE the service returned. Any other code
                                    // shows the service's RESULTDESC.
                                    if (getTagValue(responseXml, "RESULTCODE")
                                            .equals("0")) {
                                        resultMessage = getResources().getString(R.string.SICODEMSG) +
                                                getTagValue(responseXml, "SICODE");
                                    } else {
                                        resultMessage = getTagValue(responseXml, "RESULTDESC");
                                    }
                                } else {
                                    // A body without the response envelope gets the generic
                                    // errMsg3.
                                    resultMessage = getResources().getString(R.string.errMsg3);
                                }
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception, including failed date slicing, network errors and
                                // a null body, ends with errMsg5 so that the Handler still runs.
                                resultMessage = getResources().getString(R.string.errMsg5);
                                handler.sendEmptyMessage(0);
                            } finally {
                                // httpClient is null if the failure happened before it was
                                // created, for example while the request string was being built.
                                if (httpClient != null)
                                    httpClient.getConnectionManager().shutdown();
                            }
                        }
                    };
                    submitThread.start();
                }
            }
        });
        // Cancel discards the edit and returns to the list: it clears every value and field and
        // shows only tblList again.
        Button Cancel = (Button) findViewById(R.id.btnCancel);
        Cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SICODE = "";
                FROMAC = "";
                TOAC = "";
                AMOUNT = "";
                EXPDATE = "";
                SIDATE = "";
                TRNPIN = "";
                strMsg.setText("");
                editing = false;
                cmbFromAcNo.setSelection(0);
                cmbToAcNo.setSelection(0);
                txtAmount.setText("");
                txtExpDate.setText("");
                txtSIDate.setText("");
                txtTrnPin.setText("");
                tblList.setVisibility(View.VISIBLE);
                tblEdit.setVisibility(View.GONE);
                tblSubmit.setVisibility(View.GONE);
                tblList.requestFocus(0);
            }
        });
    }

    /**
     * These lifecycle overrides only delegate to SessionActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Posts the list request and turns the upper-cased response into table rows. Failures from
     * execute or parsing propagate to the runner thread, which sets loadDone. The response is read
     * as COUNT plus numbered tags such as CODE1, DEBITACNO1 and so on up to COUNT.
     */
    private void loadSiList() throws IOException {
        requestXml = "<VSTLREQUEST><REQUESTTYPE>GetSIListFromIB</REQUESTTYPE>"
                + "<UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO>"
                + "<PROGID>102</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"+ "<USERIDLOG>" + currentUserId + "</USERIDLOG>" + "<CUSTID>" +  customerId + "</CUSTID>"
                + sessionTags
                + "</VSTLREQUEST>";
        // Signed the same way as the submit request: the sha512Safe value of the built XML is
        // appended with appendChecksum.
        signature = sha512Safe(requestXml);
        requestXml = appendChecksum(requestXml, signature);
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 120 * 1000);
        HttpConnectionParams.setSoTimeout(params, 120 * 1000);
        HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetSIListFromIB");
        List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
        paramsPost.add(new BasicNameValuePair("strRequest", requestXml));
        httpPost.setEntity(new UrlEncodedFormEntity(paramsPost, "UTF-8"));
        HttpResponse response;
        HttpEntity resEntity;
        try {
            // The finally block shuts the connection manager down even when execute throws, and
            // the exception still reaches the runner.
            response = httpClient.execute(httpPost);
            resEntity = response.getEntity();
            if (resEntity != null)
                responseXml = EntityUtils.toString(resEntity).toUpperCase();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // If the entity was null, responseXml keeps whatever it held before, which is null on the
        // first load, and the indexOf below then throws into the runner's catch.
        if (resEntity != null) {
            // An HTML error page ends the load without setting strMsg, so the list keeps the rows
            // from the layout.
            if (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                    responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                loadDone = 1;
                return;
            }
        }
        if (responseXml.indexOf("VSTLRESPONSE") > 0) {
            if (getTagValue(responseXml, "RESULTCODE").equals("0")) {
                // Rows from the layout are removed before the response rows are added. When COUNT
                // is 0 the table is therefore left empty and only the not-found message shows.
                tblList.removeAllViews();
                // One LayoutParams object is shared by every value cell; weight 1 lets the value
                // column take the width the label leaves.
                TableRow.LayoutParams dynamicTableParams = new TableRow.LayoutParams();
                dynamicTableParams.weight = 1.0f;
                dynamicTableParams.width = WRAP_CONTENT;
                // COUNT must parse as an integer; a missing or non-numeric value throws
                // NumberFormatException, which the runner reports as errMsg5.
                Integer count = Integer.parseInt(getTagValue(responseXml,"COUNT".toUpperCase()));
                if (count == 0) {
                    loadDone = 1;
                    strMsg.setText(R.string.recnotfound);
                    return;
                }
                // Each instruction i, counted from 1, gets eight rows: code, debit account, debit
                // name, amount, credit account, credit name, SI date and a blank spacer. Every tag
                // read for it carries the suffix i, such as CODE3 or AMOUNT3.
                for (Integer i = 1; i <= count; i++) {
                    TableRow tR = new TableRow(this);
                    // Row ids are i times 101 through 108, with cells at +1 and +2; for i = 2 this
                    // row is 202 and its cells are 203 and 204.
                    tR.setId(i * 101);
                    tR.setPadding(3, 3, 3, 3);
                    tR.setBackgroundColor(Color.parseColor("#ccecff"));
                    TextView label_field = new TextView(this);
                    label_field.setId(i * 101 + 1);
                    label_field.setText(R.string.lblCode);
                    label_field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label_field.setTextColor(Color.parseColor("#065480"));
                    label_field.setPadding(0, 0, 5, 0);
                    tR.addView(label_field);
                    TextView code_value = new TextView(this);
                    code_value.setId(i * 101 + 2);
                    // The code is underlined to mark it as the cell that can be tapped.
                    code_value.setText(Html.fromHtml("<u>" + getTagValue(responseXml,"CODE" + i) + "</u>"));
                    // The tag packs six values joined by commas in the order CODE, DEBITACNO,
                    // CREDITACNO, AMOUNT, EXPIRYDATE, SIDATE. onLinkClick splits on commas and
                    // reads positions 0 to 5, so none of these values may contain a comma.
                    code_value.setTag(
                            getTagValue(responseXml,"CODE" + i) + "," +
                                    getTagValue(responseXml,"DEBITACNO" + i) + "," +
                                    getTagValue(responseXml,"CREDITACNO" + i) + "," +
                                    getTagValue(responseXml,"AMOUNT" + i) + "," +
                                    getTagValue(responseXml,"EXPIRYDATE" + i) + "," +
                                    getTagValue(responseXml,"SIDATE" + i));
                    code_value.setClickable(true);
                    // Tapping a code opens that instruction in the edit form.
                    code_value.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onLinkClick(v);
                        }
                    });
                    code_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    code_value.setTextColor(Color.parseColor("#242424"));
                    code_value.setLayoutParams(dynamicTableParams);
                    tR.addView(code_value);
                    tblList.addView(tR,new TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

                    // Debit account number of instruction i.
                    tR = new TableRow(this);
                    tR.setId(i * 102);
                    tR.setPadding(3, 3, 3, 3);
                    tR.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    label_field = new TextView(this);
                    label_field.setId(i * 102 + 1);
                    label_field.setText(R.string.FromAcNo);
                    label_field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label_field.setTextColor(Color.parseColor("#065480"));
                    label_field.setPadding(0, 0, 5, 0);
                    tR.addView(label_field);
                    code_value = new TextView(this);
                    code_value.setId(i * 102 + 2);
                    code_value.setText(getTagValue(responseXml,"DEBITACNO" + i));
                    code_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    code_value.setTextColor(Color.parseColor("#242424"));
                    code_value.setLayoutParams(dynamicTableParams);
                    tR.addView(code_value);
                    tblList.addView(tR,new TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

                    // Debit account name, read from DEBITACNAME with the suffix i.
                    tR = new TableRow(this);
                    tR.setId(i * 103);
                    tR.setPadding(3, 3, 3, 3);
                    tR.setBackgroundColor(Color.parseColor("#ccecff"));
                    label_field = new TextView(this);
                    label_field.setId(i * 103 + 1);
                    label_field.setText(R.string.accountname);
                    label_field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label_field.setTextColor(Color.parseColor("#065480"));
                    label_field.setPadding(0, 0, 5, 0);
                    tR.addView(label_field);
                    code_value = new TextView(this);
                    code_value.setId(i * 103 + 2);
                    code_value.setText(getTagValue(responseXml,"DEBITACNAME" + i));
                    code_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    code_value.setTextColor(Color.parseColor("#242424"));
                    code_value.setLayoutParams(dynamicTableParams);
                    tR.addView(code_value);
                    tblList.addView(tR,new TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

                    // Amount, shown exactly as the service returned it.
                    tR = new TableRow(this);
                    tR.setId(i * 104);
                    tR.setPadding(3, 3, 3, 3);
                    tR.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    label_field = new TextView(this);
                    label_field.setId(i * 104 + 1);
                    label_field.setText(R.string.amount);
                    label_field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label_field.setTextColor(Color.parseColor("#065480"));
                    label_field.setPadding(0, 0, 5, 0);
                    tR.addView(label_field);
                    code_value = new TextView(this);
                    code_value.setId(i * 104 + 2);
                    code_value.setText(getTagValue(responseXml,"AMOUNT" + i));
                    code_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    code_value.setTextColor(Color.parseColor("#242424"));
                    code_value.setLayoutParams(dynamicTableParams);
                    tR.addView(code_value);
                    tblList.addView(tR,new TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

                    // Credit account number of instruction i.
                    tR = new TableRow(this);
                    tR.setId(i * 105);
                    tR.setPadding(3, 3, 3, 3);
                    tR.setBackgroundColor(Color.parseColor("#ccecff"));
                    label_field = new TextView(this);
                    label_field.setId(i * 105 + 1);
                    label_field.setText(R.string.toacno);
                    label_field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label_field.setTextColor(Color.parseColor("#065480"));
                    label_field.setPadding(0, 0, 5, 0);
                    tR.addView(label_field);
                    code_value = new TextView(this);
                    code_value.setId(i * 105 + 2);
                    code_value.setText(getTagValue(responseXml,"CREDITACNO" + i));
                    code_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    code_value.setTextColor(Color.parseColor("#242424"));
                    code_value.setLayoutParams(dynamicTableParams);
                    tR.addView(code_value);
                    tblList.addView(tR,new TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

                    // Credit account name, read from CREDITACNAME with the suffix i.
                    tR = new TableRow(this);
                    tR.setId(i * 106);
                    tR.setPadding(3, 3, 3, 3);
                    tR.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    label_field = new TextView(this);
                    label_field.setId(i * 106 + 1);
                    label_field.setText(R.string.accountname);
                    label_field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label_field.setTextColor(Color.parseColor("#065480"));
                    label_field.setPadding(0, 0, 5, 0);
                    tR.addView(label_field);
                    code_value = new TextView(this);
                    code_value.setId(i * 106 + 2);
                    code_value.setText(getTagValue(responseXml,"CREDITACNAME" + i));
                    code_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    code_value.setTextColor(Color.parseColor("#242424"));
                    code_value.setLayoutParams(dynamicTableParams);
                    tR.addView(code_value);
                    tblList.addView(tR,new TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

                    // SI date; the expiry date appears only inside the code cell's tag, not as its
                    // own row.
                    tR = new TableRow(this);
                    tR.setId(i * 107);
                    tR.setPadding(3, 3, 3, 3);
                    tR.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    label_field = new TextView(this);
                    label_field.setId(i * 107 + 1);
                    label_field.setText(R.string.sidate);
                    label_field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label_field.setTextColor(Color.parseColor("#065480"));
                    label_field.setPadding(0, 0, 5, 0);
                    tR.addView(label_field);
                    code_value = new TextView(this);
                    code_value.setId(i * 107 + 2);
                    code_value.setText(getTagValue(responseXml,"SIDATE" + i));
                    code_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    code_value.setTextColor(Color.parseColor("#242424"));
                    code_value.setLayoutParams(dynamicTableParams);
                    tR.addView(code_value);
                    tblList.addView(tR,new TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

                    // White, empty spacer row that separates one instruction's block from the
                    // next; unlike the other rows it spans the full width.
                    tR = new TableRow(this);
                    tR.setId(i * 108);
                    tR.setPadding(3, 3, 3, 3);
                    tR.setBackgroundColor(Color.WHITE);
                    label_field = new TextView(this);
                    label_field.setId(i * 108 + 1);
                    label_field.setText("");
                    label_field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    label_field.setTextColor(Color.WHITE);
                    label_field.setPadding(0, 0, 5, 0);
                    tR.addView(label_field);
                    code_value = new TextView(this);
                    code_value.setId(i * 108 + 2);
                    code_value.setText("");
                    code_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    code_value.setTextColor(Color.WHITE);
                    code_value.setLayoutParams(dynamicTableParams);
                    tR.addView(code_value);
                    tblList.addView(tR,new TableLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                }
            } else {
                // A nonzero result code leaves the layout's rows in place and shows the service's
                // RESULTDESC in strMsg.
                resultMessage = getTagValue(responseXml, "RESULTDESC");
                strMsg.setText(resultMessage);
            }
        }
        // This is also reached when the body has no response envelope; in that case nothing is
        // shown.
        loadDone = 1;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                return new DatePickerDialog(this, expDateListener, year, month, day);
            case 1000:
                return new DatePickerDialog(this, siDateListener, year, month, day);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag().toString().equalsIgnoreCase("ExpDate")) {
            showDialog(999);
        } else if (v.getTag().toString().equalsIgnoreCase("SIDate")) {
            showDialog(1000);
        }
    }

    /**
     * Switches from the list to edit mode and fills the form from the tag built in loadSiList.
     * indexOf returns -1 when the account number is not among the spinner's entries.
     */
    public void onLinkClick(View v) {
        tblList.setVisibility(View.GONE);
        tblEdit.setVisibility(View.VISIBLE);
        tblSubmit.setVisibility(View.VISIBLE);
        String[] aCmd = v.getTag().toString().split(",");
        SICODE = aCmd[0];
        cmbFromAcNo.setSelection(operativeAccountNos.indexOf(aCmd[1]));
        cmbToAcNo.setSelection(beneficiaryAccountNos.indexOf(aCmd[2]));
        txtAmount.setText(aCmd[3]);
        // Dates are copied as the service sent them. The submit thread slices them as dd/MM/yyyy,
        // so they must already have that layout or be picked again.
        txtExpDate.setText(aCmd[4]);
        txtSIDate.setText(aCmd[5]);
        // The PIN is always cleared and focused, so it has to be entered again for each edit.
        txtTrnPin.setText("");
        txtTrnPin.requestFocus(0);
    }
}
