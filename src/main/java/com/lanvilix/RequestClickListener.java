/*
 * Validates the loan-repayment form when its submit button is pressed and starts the request in
 * the background only if every check passes. onClick reads the two spinners and two text fields,
 * writes the chosen accounts, currency, amount and particulars into fields of the loanrepayment
 * activity, and stops at the first failed check with a message from the shared dialog builder.
 * When all checks pass, it shows the activity's progress dialog and passes itself and a new
 * RequestHandler to RequestThread3. RequestHandler later reads the same activity fields and
 * changes the screen through this listener's views.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Holds the views that validation needs and that RequestHandler later updates; the handler reaches
 * them all through its listener field.
 */
class RequestClickListener implements View.OnClickListener {
  final loanrepayment activity;
  
  final Spinner debitSpinner;
  
  final AlertDialog.Builder dialogBuilder;
  
  final Spinner creditSpinner;
  
  final EditText amountField;
  
  final EditText particularsField;
  
  final FrameLayout formLayout;
  
  final FrameLayout otpLayout;
  
  final TextView resultView;
  
  final TextView debitAccountView;
  
  final TextView creditAccountView;
  
  final TextView amountView;
  
  final TextView particularsView;
  
  final EditText pinField;
  
  final TableLayout otpTable;
  
  final TextView otpMessageView;
  
  RequestClickListener(loanrepayment activity, Spinner debitSpinner, AlertDialog.Builder dialogBuilder, Spinner creditSpinner, EditText amountField, EditText particularsField, FrameLayout formLayout, FrameLayout otpLayout, TextView resultView, TextView debitAccountView, TextView creditAccountView, TextView amountView, TextView particularsView, EditText pinField, TableLayout otpTable, TextView otpMessageView) {
    this.activity = activity;
    this.debitSpinner = debitSpinner;
    this.dialogBuilder = dialogBuilder;
    this.creditSpinner = creditSpinner;
    this.amountField = amountField;
    this.particularsField = particularsField;
    this.formLayout = formLayout;
    this.otpLayout = otpLayout;
    this.resultView = resultView;
    this.debitAccountView = debitAccountView;
    this.creditAccountView = creditAccountView;
    this.amountView = amountView;
    this.particularsView = particularsView;
    this.pinField = pinField;
    this.otpTable = otpTable;
    this.otpMessageView = otpMessageView;
  }
  
  public void onClick(View view) {
    // A selection whose text equals the select string, compared ignoring case, means no account
    // was chosen, so the stored name is cleared and no value from an earlier submit is left
    // behind.
    if (this.debitSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(R.string.select))) {
      this.dialogBuilder.setMessage(R.string.plsselectacno);
      this.dialogBuilder.show();
      this.debitSpinner.requestFocus(0);
      this.activity.debitaccountname = "";
      return;
    } 
    if (this.creditSpinner.getSelectedItem().toString().equalsIgnoreCase(this.activity.getResources().getString(R.string.select))) {
      this.dialogBuilder.setMessage(R.string.plsselectacno);
      this.dialogBuilder.show();
      this.creditSpinner.requestFocus(0);
      this.activity.creditaccountname = "";
      return;
    } 
    this.activity.debitaccountname = this.debitSpinner.getSelectedItem().toString();
    // The debit currency is found by the account number's position in currencyLookupAccountNos, so
    // that list and currencyLookupCurrencies must stay in the same order.
    this.activity.strCurrency = SessionActivity.currencyLookupCurrencies.get(SessionActivity.currencyLookupAccountNos.indexOf(this.debitSpinner.getSelectedItem().toString()));
    this.activity.creditaccountname = this.creditSpinner.getSelectedItem().toString();
    if (this.activity.debitaccountname.equalsIgnoreCase(this.activity.creditaccountname)) {
      this.dialogBuilder.setMessage(R.string.cranddraccountcannotbesame);
      this.dialogBuilder.show();
      this.creditSpinner.requestFocus();
      return;
    } 
    // The credit currency is looked up by spinner position; onCreate builds the credit adapter
    // from loanAccountNos, so loanAccountCurrencies must be parallel to that list.
    if (!this.activity.strCurrency.equalsIgnoreCase(SessionActivity.loanAccountCurrencies.get(this.creditSpinner.getSelectedItemPosition()))) {
      this.dialogBuilder.setMessage(R.string.cranddraccountcurrencybesame);
      this.dialogBuilder.show();
      this.creditSpinner.requestFocus();
      return;
    } 
    if (this.amountField.getText().toString().length() == 0) {
      this.dialogBuilder.setMessage(R.string.plsenteramout);
      this.dialogBuilder.show();
      this.amountField.requestFocus();
      this.activity.strAmount = "";
      return;
    } 
    this.activity.strAmount = this.amountField.getText().toString();
    this.activity.strParticulars = this.particularsField.getText().toString();
    double amount;
    try {
      // "12.5" passes; "abc" throws and gets the same prompt as an empty field; "0" and "-3" parse
      // but are rejected below.
      amount = Float.parseFloat(this.activity.strAmount);
    } catch (NumberFormatException e) {
      this.dialogBuilder.setMessage(R.string.plsenteramout);
      this.dialogBuilder.show();
      this.amountField.requestFocus();
      return;
    }
    if (amount <= 0.0D) {
      this.dialogBuilder.setMessage("Amount Can not be Zero or Negative");
      this.dialogBuilder.show();
      return;
    } 
    // The network check comes after all input checks, so the user sees validation messages first
    // and no thread starts while offline.
    if (!SessionActivity.isNetworkAvailable(this.activity)) {
      this.dialogBuilder.setMessage(R.string.connotavailable);
      this.dialogBuilder.show();
      return;
    } 
    // The dialog is not cancelable, and RequestHandler dismisses it when its message arrives.
    this.activity.progressDialog91.show();
    RequestHandler requestHandler = new RequestHandler(this);
    RequestThread3 requestThread = new RequestThread3(this, requestHandler);
    requestThread.start();
  }
}
