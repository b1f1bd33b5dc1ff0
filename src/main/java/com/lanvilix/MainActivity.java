/*
 * Runs the signed-in main screen. It has a navigation drawer whose items open fragments in the
 * tabcontent container, picks a starting fragment from an intent extra, and has a logout that
 * posts a request and then closes the whole app. onCreate must run first, because it builds the
 * progress dialog that logout shows and fills the menu list that item selection logs from. Drawer
 * item visibility comes from a permission string held statically in SessionActivity, read through
 * menuItemIndexes, and is then partly overridden. Every logout path, success or failure, ends in
 * the same handler message, which dismisses the dialog and exits the process.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built once in onCreate and shown for the whole logout request, so logout needs onCreate to
     * have run first.
     */
    private ProgressDialog progressDialog;
    Menu navMenu;
    /**
     * Filled with every drawer item at the end of onCreate, and used only to log an item's
     * position when it is selected.
     */
    List<MenuItem> menuItems = new ArrayList();
    private TextView nameView, emailView;
    // permission index in SessionActivity.keyChars for each menu position
    int[] menuItemIndexes= {
            0,
            1,
            25,
            39,
            47,
            64,
            76,
            77,
            10,
            17,
            89,
            54,
            0,
            0
    };

    /**
     * Adds the fragment on top of whatever the container already holds. onCreate calls this only
     * when savedInstanceState is null, because after recreation the fragment manager restores the
     * earlier fragment itself and a second add would stack a copy.
     */
    private void showFragment(Fragment fragment, int resId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(resId, fragment);
        ft.commit();
    }

 /**
  * Only the Yes button acts: it starts logout, which closes the app once the server call ends. No
  * has no listener and only dismisses the dialog.
  */
 private void showExitConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logout();
            }
        });
        builder.setNegativeButton("No", null);
        builder.setMessage("Do you want to exit?");
        builder.setTitle(R.string.app_name);
        builder.show();
    }

    /**
     * Shows the non-cancellable dialog, then runs the network call on a background thread. The
     * Handler is created here on the calling thread, so handleMessage runs there as well. From the
     * exit dialog that is the main thread, where dismissing the dialog and finishing activities
     * must happen.
     */
    public void logout(){
        progressDialog.show();

        final  Handler messageHandler= new Handler() {
            @Override
            public void handleMessage(Message msg) {
                /*...close the app*/
                progressDialog.dismiss();
                // finishAffinity closes this activity and those below it in the task, and
                // System.exit then ends the process, so static session fields do not carry into a
                // later launch.
                finishAffinity();
                System.exit(0);
            }
        };

        // To run code in another thread in background

        Thread messageThread= new Thread() {
            @Override
            public void run() {
                // Stays empty when the server returns no entity, so the VSTLRESPONSE check below
                // gets -1 and the app still closes.
                String responseBody = "";
                // The request is built as one string: a fresh random UUID as the request number,
                // the current user id in both USERIDLOG and USERALPHACODE, the LOGINAUTO
                // preference (empty when unset), and the session tags before the closing tag. Its
                // hash then goes through appendChecksum, and that result is the single value sent.
                try {

                    //build the xml for the logout request
                    String xmlRequest = "<VSTLREQUEST><REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>" + "APP1" + "</APPSERVLOG><USERIDLOG>" + SessionActivity.currentUserId + "</USERIDLOG><USERALPHACODE>" + SessionActivity.currentUserId + "</USERALPHACODE><LOGINAUTO>"+ PreferenceHelper.getString(MainActivity.this,"LOGINAUTO", "") +"</LOGINAUTO><LOGOUTTYPE>99</LOGOUTTYPE>" + SessionActivity.sessionTags + "</VSTLREQUEST>";
                    //generate hash code
                    String xmlRequestHash = SessionActivity.sha512Safe(xmlRequest);
                    //append hash code
                    String xmlRequestWithHash = SessionActivity.appendChecksum(xmlRequest, xmlRequestHash);

                    // create http client
                    HttpClient httpClient = new DefaultHttpClient();

                    //set timeout to 120 sec
                    HttpParams params = httpClient.getParams();
                    // Both values are in milliseconds, so 120000 gives 120 s to connect and up to
                    // 120 s of silence between reads. On a dead network the dialog can stay up
                    // that long before the app closes.
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);

                    //init post params
                    HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Login.asmx/DoIBLogOut");

                    //add post parameters to list
                    List nameValuePairs = new ArrayList();
                    // The whole signed request travels as one form field named strRequest,
                    // URL-encoded as UTF-8 below.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", xmlRequestWithHash));
                    // url encoding
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    //do post and extract response
                    HttpEntity responsePost = httpClient.execute(httpPost).getEntity();
                    if (responsePost != null) {
                        // Uppercasing lets the tag checks below match whatever case the server
                        // uses. An HTML or error page is recognised by its opening and leads
                        // straight to exit.
                        responseBody = EntityUtils.toString(responsePost).toUpperCase();
                        httpClient.getConnectionManager().shutdown();
                        if ((responseBody.startsWith("<!DOCTYPE")) || (responseBody.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                            messageHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    /* if request failed to go thorough*/
                    if (responseBody.indexOf("VSTLRESPONSE") <= 0) {

                        // Reached when indexOf gives -1 or 0, so the tag must appear after the
                        // first character. For example, a body starting <VSTLRESPONSE> has it at
                        // index 1 and goes on to the result code, while a body without it closes
                        // the app at once.
                        messageHandler.sendEmptyMessage(0);
                    } /*otherwise if got it*/ else {
                        //get the result code
                        String returnedResultCode = SessionActivity.getTagValue(responseBody, "RESULTCODE");
                        // Both branches send the same message, so the app closes whether
                        // RESULTCODE is 0 or anything else.
                        if (returnedResultCode.equals("0")) {
                           messageHandler.sendEmptyMessage(0);

                        } else {
                           messageHandler.sendEmptyMessage(0);
                        }
                    }

                } catch (ClientProtocolException loadedException) {
                      // ClientProtocolException is a subclass of IOException, so it must be caught
                      // first. Both catch paths still close the app.
                      messageHandler.sendEmptyMessage(0);

                } catch (IOException e) {

                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);
                }
            }
        };
        messageThread.start();
    }

    /**
     * Marks the item checked, then maps its id to a fragment. Home finishes this activity, logout
     * only opens the confirmation, and any other id leaves fragment null so the content is
     * unchanged. The drawer closes in every case, and returning true keeps the item shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        item.setChecked(true);
        Fragment fragment = null;
        Log.d("TAG", "onNavigationItemSelected: position " + menuItems.indexOf(item));
        switch (id){
            case R.id.nav_home:
                this.finish();
                break;
            case R.id.nav_main_account:
                fragment = new AccountListFragment();
                break;
            case R.id.nav_maintransfer:
                fragment = new MainTransferFragment();
                break;
            case R.id.nav_deposits:
                fragment = new DepositMenuFragment();
                break;
            case R.id.nav_loans_advances:
                fragment = new AccountListFragment2();
                break;
            case R.id.nav_requests_utilities:
                fragment = new RequestMenuFragment();
                break;
            case R.id.nav_kits_menu:
                fragment = new PaymentMenuFragment();
                break;
            case R.id.nav_users:
                fragment = new AccountListFragment3();
                break;
            case R.id.nav_cheque_status:
                fragment = new ChequeStatusFragment();
                break;
            case R.id.nav_favourite:
                fragment = new ManageFavouriteFragment();
                break;
            case R.id.nav_logout:
                showExitConfirmation();
                break;
        }
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes whatever the container holds, including the fragment added in
            // onCreate, so repeated selections do not stack fragments.
            transaction.replace(android.R.id.tabcontent, fragment);
            transaction.commit();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * Back first closes an open drawer, and only ends this activity when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; through AppCompat, so that inside a
        // ListViewGroup, whose theme (with an action bar) a child inherits, the Toolbar still becomes the action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The instance is not kept, so only what its constructor does can matter here.
        new SessionActivity();

        Intent intent= getIntent();
        // A missing extra defaults to 0, which opens the account list. Anything outside 0 to 9
        // shows no initial fragment.
        int tabIndex= intent.getIntExtra("com.vstl.mbank.menuposition",0);
        Log.d("TAG", "tab position: " + tabIndex);
        Fragment fragment= null;
        // Tab numbers do not follow drawer positions. For example, 5 opens AccountListFragment3,
        // which the drawer reaches through nav_users, and 7 and 8 open fragments no drawer item
        // leads to.
        if (tabIndex== 0){
            fragment= new AccountListFragment();
        } else if (tabIndex== 1){
            fragment= new MainTransferFragment();
        }  else if(tabIndex== 2){
            fragment= new DepositMenuFragment();
        } else if(tabIndex== 3){
            fragment= new AccountListFragment2();
        } else if(tabIndex== 4){
            fragment= new RequestMenuFragment();
        } else if(tabIndex== 5){
            fragment= new AccountListFragment3();
        }else if(tabIndex== 6){
            fragment= new ChequeStatusFragment();
        }else if(tabIndex== 7){
            fragment= new SavingsGroupMenuFragment();
        }else if(tabIndex== 8){
            fragment= new WalletMenuFragment();
        }else if(tabIndex== 9){
            fragment= new PaymentMenuFragment();
        }
        if (fragment != null && savedInstanceState == null){
            showFragment(fragment, android.R.id.tabcontent);
        }

        // Not cancellable, so while logout runs the user can only wait for the handler to dismiss
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.waitMsg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to drawer slides to animate the toolbar icon, and syncState matches
        // that icon to the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navMenu= navigationView.getMenu();
        View header= navigationView.getHeaderView(0);
        nameView= (TextView) header.findViewById(R.id.txtName);
        emailView= (TextView) header.findViewById(R.id.txtEmail);
        nameView.setText(SessionActivity.currentUserName);
        Log.d("", "onCreate: "+ SessionActivity.menuRightsFlags);
        try {
            // customerEmailId may be null. The exception from toLowerCase is then caught and the
            // email field is cleared instead.
            emailView.setText(SessionActivity.customerEmailId.toLowerCase());
        }catch(Exception e){
            emailView.setText("");
        }

        //set up the individual  menus and submenu to hidden depending on user permissions
        for (int i= 0;i<navMenu.size(); i++) {
            // Position i reads keyChars[menuItemIndexes[i]] and stays visible only if that
            // character is 1; for example, position 3 reads keyChars[39]. The menu may hold at
            // most 14 items, the length of menuItemIndexes, and keyChars must reach index 89.
            if (!(String.valueOf(SessionActivity.keyChars[menuItemIndexes[i]]).equalsIgnoreCase("1"))) {
                navMenu.getItem(i).setVisible(false);
            }
        }

        // These run after the permission loop, so they win over it. Cheque status and positions 10
        // to 12 are always hidden, and the kits menu and positions 0 and 13 are always shown,
        // whatever the permission string says.
        navMenu.findItem(R.id.nav_cheque_status).setVisible(false);
        navMenu.findItem(R.id.nav_kits_menu).setVisible(true);
        navMenu.getItem(0).setVisible(true);
        navMenu.getItem(10).setVisible(false);
        navMenu.getItem(11).setVisible(false);
        navMenu.getItem(12).setVisible(false);
        navMenu.getItem(13).setVisible(true);

        // Hidden items are included as well, so the index logged on selection equals the item's
        // menu position.
        for (int i= 0;i<navMenu.size(); i++){
            menuItems.add(navMenu.getItem(i));
        }
    }
}
