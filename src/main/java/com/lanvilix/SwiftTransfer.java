/*
 * Runs a SWIFT transfer form in four steps on one screen: sender account, currency and amount;
 * beneficiary and intermediary bank codes; beneficiary details; and a confirm screen where an OTP
 * is entered and the transfer submitted. Startup loads accounts, industries, currencies and
 * countries in a chain, each request started from the previous one's handler, into spinners whose
 * position 0 is a placeholder. Each call builds XML, passes it through sha512Safe and
 * appendChecksum, and posts it as strRequest from a worker thread. The worker reports through the
 * shared responseBody and errorMessage fields to a main-thread Handler, and ScrollView visibility
 * records the current step.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Uses the session values currentUserId, customerId, loginUserType, custEmailId, customerMobileNo,
 * customerBranchCode, workingDate and sessionTags, and the helpers sha512Safe, appendChecksum,
 * getTagValue and xorEncodeBase64, none of which are declared in this class.
 */
public class SwiftTransfer extends SessionActivity {


	/**
	 * Shared between each worker thread and its Handler: the worker stores the upper-cased reply
	 * in responseBody and either an empty string or a message in errorMessage, then sends. The
	 * handler reads both on the main thread. errorMessage starts null, so a handler may only run
	 * after some worker has set it.
	 */
	String responseBody = null, errorMessage = null;
	private static final String LOG_TAG = SwiftTransfer.class.getSimpleName();
	/**
	 * accountDetailsLayout appears once a real account is picked, currencyDetailsLayout once a
	 * real currency is picked, and the bic and swift code layouts after successful lookups.
	 * scrollMainLayout is hidden while the confirm screen shows.
	 */
	private LinearLayout accountDetailsLayout, currencyDetailsLayout, bicDetailsLayout, swiftCodeDetailsLayout, scrollMainLayout;

	/**
	 * Free-text inputs; each one that goes into the transfer request passes through
	 * TextUtils.htmlEncode first.
	 */
	private EditText benAccountInput, benNameInput, benAddressInput, intermediaryAcInput, intermediaryCityInput, senderInfoInput, chequeNumberInput, amountInput, benBicInput, benBranchInput, benCityInput, benRoutingInput, intermediarySwiftInput, ifscInput;

	//Dropdowns
	private Spinner accountSpinner, industrySpinner, remittanceSpinner, currencySpinner, beneficiaryCountrySpinner, intermediaryCountrySpinner, chargesSpinner;
	/**
	 * verifyButton looks up the beneficiary code and verifyButton1 the intermediary code;
	 * nextButton2, nextButton3 and saveButton each validate one step before moving on.
	 */
	private Button calculateButton, nextButton2, verifyButton, verifyButton1, nextButton3, saveButton, submitButton;

	//Views
	private TextView accountNameView, addressView, mobileView, emailView, cityView, countryView, balanceView, buyingRateView, sellingRateView, marketRateView, customerDebitView, beneficiaryBankNameView, beneficiaryBankAddressView, intermediaryBankNameView, intermediaryBankAddressView, confirmAccountNameView, confirmAddressView, confirmEmailView, confirmMobileView, confirmIndustryView, confirmRemittanceView, confirmAmountView, confirmBuyingRateView, confirmSellingRateView, confirmDebitView, confirmBenBicView, confirmBenBankNameView, confirmBenBranchView, confirmBenCountryView, confirmInterCountryView, confirmInterAcView, confirmBenAcView, confirmChargesView, confirmSenderInfoView;


	/**
	 * Holds the last request built by any worker, after appendChecksum has joined requestSignature
	 * to it. Every worker rewrites both fields, so they reflect whichever request ran most
	 * recently.
	 */
	private String requestPayload = "";
	private String requestSignature = "";

	/**
	 * requestOtp, submitSwiftTransfer, lookupBic and the four load methods each replace this field
	 * before starting their worker, and the worker reads the field only when it sends. One of
	 * these calls must therefore finish before another starts, or the message reaches the newer
	 * handler. fetchBalance uses its own local handler instead.
	 */
	Handler responseHandler;
	/**
	 * Indeterminate, non-cancelable wait dialog that every request shows and its handler
	 * dismisses.
	 */
	ProgressDialog progressDialog27;
	private EditText otpInput;
	/**
	 * errorDialogBuilder only dismisses; successDialogBuilder dismisses and closes the activity;
	 * otpDialogBuilder copies the form into the confirm screen and switches to it. The builders
	 * are reused, so setMessage before each show replaces the previous text.
	 */
	AlertDialog.Builder errorDialogBuilder;
	AlertDialog.Builder successDialogBuilder;
	AlertDialog.Builder otpDialogBuilder;

	//Arraylists for spinners
	private ArrayList<String> remittanceTypeNames = new ArrayList<String>(), remittanceTypeCodes = new ArrayList<String>(), currencyNames = new ArrayList<String>(), countryNames = new ArrayList<String>(), countryCodes = new ArrayList<String>(), cityLabels = new ArrayList<String>(), cityCodes = new ArrayList<String>(), accountNumberLabels = new ArrayList<String>(), accountEmails = new ArrayList<String>(), accountBaseTypes = new ArrayList<String>(), currencyCodes = new ArrayList<String>(), accountWallets = new ArrayList<String>(), accountFvrs = new ArrayList<String>(), accountNames = new ArrayList<String>(), accountAddresses = new ArrayList<String>(), accountCities = new ArrayList<String>(), accountCountries = new ArrayList<String>(), accountMobiles = new ArrayList<String>(), industryCodes = new ArrayList<String>(), industryNames = new ArrayList<String>(), chargeLabels = new ArrayList<String>(), chargeCodes = new ArrayList<String>(), buyingRates = new ArrayList<String>(), sellingRates = new ArrayList<String>();
	/**
	 * Used only as a temporary while adapters are attached; each spinner keeps its own adapter,
	 * which is later reached through getAdapter() when its list grows.
	 */
	private ArrayAdapter<String> spinnerAdapter;

	//Scrollviews for individual forms
	private ScrollView mainScroll, secondScroll, thirdScroll, confirmScroll;
	/**
	 * The OTPID from a successful PIN request, sent back in the transfer request; it stays empty
	 * until requestOtp succeeds.
	 */
	private String otpId = "";

	/**
	 * Steps back one screen instead of leaving, and closes the activity only from the first step;
	 * the home icon repeats the same chain.
	 */
	@Override
	public void onBackPressed() {
		if (mainScroll.getVisibility() == View.VISIBLE) {
			finish();
		} else if (secondScroll.getVisibility() == View.VISIBLE) {
			secondScroll.setVisibility(View.GONE);
			mainScroll.setVisibility(View.VISIBLE);
		} else if (thirdScroll.getVisibility() == View.VISIBLE && confirmScroll.getVisibility() != View.VISIBLE) {
			// The OTP dialog hides scrollMainLayout but leaves thirdScroll VISIBLE. This branch
			// therefore also requires confirmScroll to be hidden, and the next branch returns from
			// confirmation to the third step by showing scrollMainLayout again.
			thirdScroll.setVisibility(View.GONE);
			secondScroll.setVisibility(View.VISIBLE);
		} else if (confirmScroll.getVisibility() == View.VISIBLE) {
			confirmScroll.setVisibility(View.GONE);
			scrollMainLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Seeds every list with its placeholder, builds the dialogs, finds the views, and attaches
	 * adapters and listeners. It then starts the master-data chain with loadAccounts. All step
	 * validation lives in the listeners attached here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_swift_transfer);

		// Lists are cleared before seeding so that index 0 is always the placeholder and list
		// positions match spinner positions.
		remittanceTypeCodes.clear();
		remittanceTypeNames.clear();
		chargeLabels.clear();
		chargeCodes.clear();

		// Charge codes are parallel to the labels: Sharing sends 0, Our Party 1, Beneficiary 2.
		// The placeholder's code 25 does not reach a request through this flow, because saveButton
		// refuses position 0 before an OTP can be requested.
		chargeCodes.add(0, "25");
		chargeLabels.add(0, getString(R.string.select));
		chargeLabels.add(1, "Sharing");
		chargeCodes.add(1, "0");
		chargeLabels.add(2, "Our Party");
		chargeCodes.add(2, "1");
		chargeLabels.add(3, "Beneficiary");
		chargeCodes.add(3, "2");


		accountNumberLabels.clear();
		accountEmails.clear();
		accountBaseTypes.clear();
		currencyCodes.clear();
		accountWallets.clear();
		accountFvrs.clear();
		accountNames.clear();
		accountAddresses.clear();
		accountCities.clear();
		accountCountries.clear();
		accountMobiles.clear();

		// Each account list gets a placeholder at index 0, so accountSpinner position pos reads
		// the same account from every list. loadAccounts appends real entries to all of them in
		// one loop, which keeps them aligned.
		accountNumberLabels.add(0, getString(R.string.select));
		accountEmails.add(0, "0");
		accountBaseTypes.add(0, "0");
		currencyCodes.add(0, "0");
		accountWallets.add(0, "0");
		accountFvrs.add(0, "0");
		accountNames.add(0, "0");
		accountAddresses.add(0, "0");
		accountCities.add(0, "0");
		accountCountries.add(0, "0");
		accountMobiles.add(0, "0");

		// currencyCodes is cleared a second time here, so the "0" added with the account lists is
		// dropped and only the one added below sits at index 0.
		industryNames.clear();
		industryCodes.clear();
		currencyCodes.clear();
		currencyNames.clear();
		buyingRates.clear();
		sellingRates.clear();

		//Populating arraylists with default values
		industryNames.add(0, getString(R.string.select));
		// Remittance types are fixed: Foreign sends code 1 and Local code 2. The industry,
		// currency, country and city lists only get placeholders here; server data is later
		// inserted after them at index 1.
		industryCodes.add(0, "0");
		remittanceTypeNames.add(0, getString(R.string.select));
		remittanceTypeCodes.add(0, "0");
		remittanceTypeNames.add(1, "Foreign");
		remittanceTypeNames.add(2, "Local");
		remittanceTypeCodes.add(1, "1");
		remittanceTypeCodes.add(2, "2");
		currencyNames.add(0, getString(R.string.select));
		currencyCodes.add(0, "0");
		buyingRates.add(0, "0");
		sellingRates.add(0, "0");
		countryNames.add(0, getString(R.string.select));
		countryCodes.add(0, "0");
		cityLabels.add(0, getString(R.string.select));
		cityCodes.add(0, "0");

		// One dialog serves every request; it cannot be cancelled, so only a handler's dismiss
		// ends the wait.
		progressDialog27 = new ProgressDialog(this);
		progressDialog27.setMessage(getResources().getString(R.string.waitMsg));
		progressDialog27.setTitle(R.string.bank_name);
		progressDialog27.setIndeterminate(true);
		progressDialog27.setIcon(R.drawable.icon);
		progressDialog27.setCancelable(false);

		errorDialogBuilder = new AlertDialog.Builder(this);
		errorDialogBuilder.setTitle(R.string.bank_name);
		errorDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		// OK on the success dialog also finishes the activity, so a successful transfer leaves the
		// screen.
		successDialogBuilder = new AlertDialog.Builder(this);
		successDialogBuilder.setTitle(R.string.bank_name);
		successDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		});

		otpDialogBuilder = new AlertDialog.Builder(this);
		otpDialogBuilder.setTitle(R.string.bank_name);
		otpDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Runs when the user acknowledges the OTP message. It swaps the form for the
				// confirm screen and copies values into it, so the confirm screen shows the form
				// as it was at that moment; later edits appear only after a new OTP request.
				scrollMainLayout.setVisibility(View.GONE);
				confirmScroll.setVisibility(View.VISIBLE);

				//Populate data in confirm view before showing it to user
				confirmAccountNameView.setText(accountNameView.getText().toString());
				confirmAddressView.setText(addressView.getText().toString());
				confirmEmailView.setText(emailView.getText().toString());
				confirmMobileView.setText(mobileView.getText().toString());
				// getSelectedItem returns the displayed text, so the confirm screen shows names
				// such as the industry name rather than the codes sent to the server.
				confirmIndustryView.setText(industrySpinner.getSelectedItem().toString());
				confirmRemittanceView.setText(remittanceSpinner.getSelectedItem().toString());
				// Shows the typed amount followed by the currency name, for example "100 - " plus
				// the selected currency label.
				confirmAmountView.setText(amountInput.getText().toString() + " - " + currencySpinner.getSelectedItem().toString());
				confirmBuyingRateView.setText(buyingRateView.getText().toString());
				confirmSellingRateView.setText(sellingRateView.getText().toString());
				confirmDebitView.setText(customerDebitView.getText().toString());
				confirmBenBicView.setText(benBicInput.getText().toString());
				confirmBenBankNameView.setText(beneficiaryBankNameView.getText().toString());
				confirmBenBranchView.setText(benBranchInput.getText().toString());
				confirmBenCountryView.setText(beneficiaryCountrySpinner.getSelectedItem().toString());
				confirmInterCountryView.setText(intermediaryCountrySpinner.getSelectedItem().toString());
				confirmInterAcView.setText(intermediaryAcInput.getText().toString());
				confirmBenAcView.setText(benAccountInput.getText().toString() + " - " + benNameInput.getText().toString());
				confirmChargesView.setText(chargesSpinner.getSelectedItem().toString());
				confirmSenderInfoView.setText(senderInfoInput.getText().toString());

			}
		});

		//Find views
		accountDetailsLayout = (LinearLayout) findViewById(R.id.accountDetails);
		currencyDetailsLayout = (LinearLayout) findViewById(R.id.currencyDetails);
		bicDetailsLayout = (LinearLayout) findViewById(R.id.bic_details);
		swiftCodeDetailsLayout = (LinearLayout) findViewById(R.id.swift_code_details);
		scrollMainLayout = (LinearLayout) findViewById(R.id.scrollMain);

		//Confirm layout views
		confirmAccountNameView = (TextView) findViewById(R.id.cnfAccountName);
		confirmAddressView = (TextView) findViewById(R.id.cnfAddress);
		confirmEmailView = (TextView) findViewById(R.id.cnfEmailId);
		confirmMobileView = (TextView) findViewById(R.id.cnfMobileNo);
		confirmIndustryView = (TextView) findViewById(R.id.cnfIndustry);
		confirmRemittanceView = (TextView) findViewById(R.id.cnfRemittanceType);
		confirmAmountView = (TextView) findViewById(R.id.cnfAmount);
		confirmBuyingRateView = (TextView) findViewById(R.id.cnfBuyingRate);
		confirmSellingRateView = (TextView) findViewById(R.id.cnfSellingRate);
		confirmDebitView = (TextView) findViewById(R.id.cnfCustomerAccountDebit);
		confirmBenBicView = (TextView) findViewById(R.id.cnfBenBankBicCode);
		confirmBenBankNameView = (TextView) findViewById(R.id.cnfBeneficiaryBankName);
		confirmBenBranchView = (TextView) findViewById(R.id.cnfBeneficiaryBankBranch);
		confirmBenCountryView = (TextView) findViewById(R.id.cnfBeneficiaryBankCountry);
		confirmInterCountryView = (TextView) findViewById(R.id.cnfInterMediateBankCountry);
		confirmInterAcView = (TextView) findViewById(R.id.cnfInterMediateBankAccountNo);
		confirmBenAcView = (TextView) findViewById(R.id.cnfBeneficiaryAcno);
		confirmChargesView = (TextView) findViewById(R.id.cnfChargesDetail);
		confirmSenderInfoView = (TextView) findViewById(R.id.cnfSenderToReceiver);
		// The submit button and OTP field sit on the confirm screen and are used only after the
		// OTP dialog has switched to it.
		submitButton = (Button) findViewById(R.id.btnSubmit);
		otpInput = (EditText) findViewById(R.id.etOTPPin);

		beneficiaryBankNameView = (TextView) findViewById(R.id.beneficiary_bankName);
		beneficiaryBankAddressView = (TextView) findViewById(R.id.beneficiary_bank_address);

		accountNameView = (TextView) findViewById(R.id.account_name);
		addressView = (TextView) findViewById(R.id.address);
		mobileView = (TextView) findViewById(R.id.mobileno);
		emailView = (TextView) findViewById(R.id.email);
		cityView = (TextView) findViewById(R.id.city);
		countryView = (TextView) findViewById(R.id.country);
		buyingRateView = (TextView) findViewById(R.id.buying_rate);
		sellingRateView = (TextView) findViewById(R.id.selling_rate);
		marketRateView = (TextView) findViewById(R.id.market_rate);
		customerDebitView = (TextView) findViewById(R.id.customer_ac_debit);
		balanceView = (TextView) findViewById(R.id.balance);

		intermediaryBankNameView = (TextView) findViewById(R.id.intermediaryBankName);
		intermediaryBankAddressView = (TextView) findViewById(R.id.intermediaryBankAddress);

		// The visibility of these four views is the only record of which step the user is on.
		mainScroll = (ScrollView) findViewById(R.id.scrollView1);
		secondScroll = (ScrollView) findViewById(R.id.scrollView2);
		thirdScroll = (ScrollView) findViewById(R.id.scrollVie3);
		confirmScroll = (ScrollView) findViewById(R.id.scrollViewConfirm);

		accountSpinner = (Spinner) findViewById(R.id.spAccountNumber);
		industrySpinner = (Spinner) findViewById(R.id.spIndustry);
		remittanceSpinner = (Spinner) findViewById(R.id.spRemittanceType);
		currencySpinner = (Spinner) findViewById(R.id.spCurrency);
		beneficiaryCountrySpinner = (Spinner) findViewById(R.id.spBeneficiaryBankCountry);
		intermediaryCountrySpinner = (Spinner) findViewById(R.id.intermediary_bank_country);
		chargesSpinner = (Spinner) findViewById(R.id.spCharges_detail);

		benAccountInput = (EditText) findViewById(R.id.beneficiary_customer_a_c_no);
		benNameInput = (EditText) findViewById(R.id.beneficiary_customer_name);
		benAddressInput = (EditText) findViewById(R.id.beneficiary_customer_address);
		senderInfoInput = (EditText) findViewById(R.id.sender_to_receiver_information);
		chequeNumberInput = (EditText) findViewById(R.id.cheque_number);
		amountInput = (EditText) findViewById(R.id.swiftTransactionAmount);
		benBicInput = (EditText) findViewById(R.id.benBankBicCode);
		benBranchInput = (EditText) findViewById(R.id.beneficiary_bank_branch);
		benCityInput = (EditText) findViewById(R.id.beneficiary_bank_city);
		benRoutingInput = (EditText) findViewById(R.id.beneficiary_bank_blz_routing_no);
		intermediarySwiftInput = (EditText) findViewById(R.id.intermediary_bank_swift_code);
		ifscInput = (EditText) findViewById(R.id.ifsc_code);
		intermediaryAcInput = (EditText) findViewById(R.id.intermediary_bank_a_c_no);
		intermediaryCityInput = (EditText) findViewById(R.id.intermediary_bank_city);

		calculateButton = (Button) findViewById(R.id.btnCalculate);
		nextButton2 = (Button) findViewById(R.id.btnNext2);
		verifyButton = (Button) findViewById(R.id.btnVerify);
		nextButton3 = (Button) findViewById(R.id.btnNext3);
		saveButton = (Button) findViewById(R.id.btnSave);
		verifyButton1 = (Button) findViewById(R.id.btnVerify1);

		// Repeats the onBackPressed chain, so the home icon also steps back one screen rather than
		// leaving directly.
		ImageView home = (ImageView) findViewById(R.id.imageViewHome);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainScroll.getVisibility() == View.VISIBLE) {
					finish();
				} else if (secondScroll.getVisibility() == View.VISIBLE) {
					secondScroll.setVisibility(View.GONE);
					mainScroll.setVisibility(View.VISIBLE);
				} else if (thirdScroll.getVisibility() == View.VISIBLE && confirmScroll.getVisibility() != View.VISIBLE) {
					thirdScroll.setVisibility(View.GONE);
					secondScroll.setVisibility(View.VISIBLE);
				} else if (confirmScroll.getVisibility() == View.VISIBLE) {
					confirmScroll.setVisibility(View.GONE);
					scrollMainLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		//Populate spinners with arraylist data
		spinnerAdapter = new ArrayAdapter<String>(SwiftTransfer.this, android.R.layout.simple_list_item_1, accountNumberLabels);
		// Each spinner is wired to its own list; later insertions into these lists must be
		// followed by notifyDataSetChanged on that spinner's adapter.
		accountSpinner.setAdapter(spinnerAdapter);
		spinnerAdapter = new ArrayAdapter<String>(SwiftTransfer.this, android.R.layout.simple_list_item_1, industryNames);
		industrySpinner.setAdapter(spinnerAdapter);
		spinnerAdapter = new ArrayAdapter<String>(SwiftTransfer.this, android.R.layout.simple_list_item_1, remittanceTypeNames);
		remittanceSpinner.setAdapter(spinnerAdapter);
		spinnerAdapter = new ArrayAdapter<String>(SwiftTransfer.this, android.R.layout.simple_list_item_1, currencyNames);
		currencySpinner.setAdapter(spinnerAdapter);
		// Both country spinners get separate adapters over the same countryNames list, so one
		// insertion feeds both spinners, but each adapter has to be notified.
		spinnerAdapter = new ArrayAdapter<String>(SwiftTransfer.this, android.R.layout.simple_list_item_1, countryNames);
		beneficiaryCountrySpinner.setAdapter(spinnerAdapter);
		spinnerAdapter = new ArrayAdapter<String>(SwiftTransfer.this, android.R.layout.simple_list_item_1, countryNames);
		intermediaryCountrySpinner.setAdapter(spinnerAdapter);
		spinnerAdapter = new ArrayAdapter<String>(SwiftTransfer.this, android.R.layout.simple_list_item_1, chargeLabels);
		chargesSpinner.setAdapter(spinnerAdapter);

		//Fill the account numbers
		loadAccounts();

		// Position 0 hides the account details. Any other position starts fetchBalance and fills
		// the details from the parallel account lists at the same index.
		accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
			                           long arg3) {
				if (pos != 0) {
					//Get balance
					fetchBalance();

					accountDetailsLayout.setVisibility(View.VISIBLE);
					// Example: with labels [select, A, B], picking B gives pos 2, so name,
					// address, mobile, city, email and country all come from index 2 of their
					// lists.
					accountNameView.setText(accountNames.get(pos));
					addressView.setText(accountAddresses.get(pos));
					mobileView.setText(accountMobiles.get(pos));
					cityView.setText(accountCities.get(pos));
					emailView.setText(accountEmails.get(pos));
					countryView.setText(accountCountries.get(pos));
				} else {
					accountDetailsLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Computes the debit as amount × selling rate of the chosen currency and shows it through
		// String.valueOf. For example, 100 at 3.75 shows 375.0; no rounding or formatting is
		// applied.
		calculateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currencySpinner.getSelectedItemPosition() == 0) {
					errorDialogBuilder.setMessage(getString(R.string.select_currency));
					errorDialogBuilder.show();
				} else {
					// typedAmount has already shown the error dialog when it returns null, so the
					// click simply stops.
					Double amount = typedAmount();
					if (amount == null)
						return;
					double total = amount * Double.parseDouble(sellingRates.get(currencySpinner.getSelectedItemPosition()));
					customerDebitView.setText(String.valueOf(total));
				}
			}
		});

		// Fills the buying, selling and market rate views from the lists at the chosen position;
		// the market rate view takes the selling rate. If an amount is typed, the debit is
		// recomputed as in calculateButton; otherwise it resets to 0.00.
		currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {

				if (pos != 0) {
					currencyDetailsLayout.setVisibility(View.VISIBLE);
					buyingRateView.setText(buyingRates.get(pos));
					sellingRateView.setText(sellingRates.get(pos));
					marketRateView.setText(sellingRates.get(pos));

					// An empty amount skips parsing, so choosing a currency before typing an
					// amount shows no error.
					if (!TextUtils.isEmpty(amountInput.getText().toString())) {
						Double amount = typedAmount();
						if (amount == null)
							return;
						double total = amount * Double.parseDouble(sellingRates.get(pos));
						customerDebitView.setText(String.valueOf(total));
					} else {
						customerDebitView.setText("0.00");
					}

				} else {
					currencyDetailsLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// First-step gate: account, industry, remittance type and currency must each be off its
		// placeholder, and an amount must be typed. The amount is only checked for emptiness here,
		// and the debit shown is whatever was last calculated.
		nextButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (accountSpinner.getSelectedItemPosition() == 0) {
					errorDialogBuilder.setMessage(R.string.error_account_number);
					errorDialogBuilder.show();
					accountSpinner.requestFocus();
				} else if (industrySpinner.getSelectedItemPosition() == 0) {
					errorDialogBuilder.setMessage(R.string.error_industry);
					errorDialogBuilder.show();
					industrySpinner.requestFocus();
				} else if (remittanceSpinner.getSelectedItemPosition() == 0) {
					errorDialogBuilder.setMessage(R.string.error_remittance_type);
					errorDialogBuilder.show();
					remittanceSpinner.requestFocus();
				} else if (currencySpinner.getSelectedItemPosition() == 0) {
					errorDialogBuilder.setMessage(R.string.select_currency);
					errorDialogBuilder.show();
					currencySpinner.requestFocus();
				} else if (TextUtils.isEmpty(amountInput.getText().toString())) {
					errorDialogBuilder.setMessage(getString(R.string.error_transaction_amount));
					errorDialogBuilder.show();
					amountInput.requestFocus();
				} else {
					mainScroll.setVisibility(View.GONE);
					secondScroll.setVisibility(View.VISIBLE);
					benBicInput.requestFocus();
				}
			}
		});

		// Looks up the beneficiary code; type "1" tells lookupBic to fill the beneficiary bank
		// views.
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(benBicInput.getText().toString())) {
					errorDialogBuilder.setMessage(getString(R.string.error_bic_code));
					errorDialogBuilder.show();
				} else {
					lookupBic(benBicInput.getText().toString(), "1");
				}
			}
		});

		// Same lookup for the intermediary code; any type other than "1" fills the intermediary
		// bank views.
		verifyButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(intermediarySwiftInput.getText().toString())) {
					errorDialogBuilder.setMessage(getString(R.string.error_bic_code));
					errorDialogBuilder.show();
				} else {
					lookupBic(intermediarySwiftInput.getText().toString(), "0");
				}
			}
		});

		// Moves to the third step once both code fields hold text. The bank names later sent come
		// from whatever the lookups last filled.
		nextButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(benBicInput.getText().toString())) {
					errorDialogBuilder.setMessage(R.string.error_bic_code);
					errorDialogBuilder.show();
				} else if (TextUtils.isEmpty(intermediarySwiftInput.getText().toString())) {
					errorDialogBuilder.setMessage(getString(R.string.intermediary_bank_swift_code));
					errorDialogBuilder.show();
				} else {
					secondScroll.setVisibility(View.GONE);
					thirdScroll.setVisibility(View.VISIBLE);
				}
			}
		});

		// Last form step: beneficiary account, name and address, a charges choice and sender
		// information are all required. Then requestOtp asks the server for an OTP, and its dialog
		// leads to the confirm screen.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(benAccountInput.getText().toString())) {
					errorDialogBuilder.setMessage(R.string.error_beneficiary_customer_account_no);
					errorDialogBuilder.show();
				} else if (TextUtils.isEmpty(benNameInput.getText().toString())) {
					errorDialogBuilder.setMessage(R.string.error_beneficiary_customer_name);
					errorDialogBuilder.show();
				} else if (TextUtils.isEmpty(benAddressInput.getText().toString())) {
					errorDialogBuilder.setMessage(R.string.error_beneficiary_address);
					errorDialogBuilder.show();
				} else if (chargesSpinner.getSelectedItemPosition() == 0) {
					errorDialogBuilder.setMessage(R.string.error_charges_details);
					errorDialogBuilder.show();
				} else if (TextUtils.isEmpty(senderInfoInput.getText().toString())) {
					errorDialogBuilder.setMessage(R.string.error_sender_to_receiver_information);
					errorDialogBuilder.show();
				} else {
					//Await OTP
					requestOtp();
				}
			}
		});

		// Submits only with a non-empty OTP; buildSwiftTransferRequest encodes the OTP text.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(otpInput.getText().toString())) {
					errorDialogBuilder.setMessage(R.string.plsenterOTP);
					errorDialogBuilder.show();
				} else {
					submitSwiftTransfer();
				}
			}
		});
	}

	/** The typed transaction amount, or null after asking for it again when it is no number. */
	private Double typedAmount() {
		// Double.parseDouble also throws on an empty string, so an empty field takes the error
		// path too. For example, "12.5" gives 12.5 and "12,5" gives null.
		try {
			return Double.parseDouble(amountInput.getText().toString());
		} catch (NumberFormatException e) {
			errorDialogBuilder.setMessage(getString(R.string.error_transaction_amount));
			errorDialogBuilder.show();
			amountInput.requestFocus();
			return null;
		}
	}

	/**
	 * Builds a GetForexMasterData request with REFTYPE 7 and an empty REFCODE, posted by
	 * loadIndustries. Each build gets a new random UUID in UNIQUEREQNO, and sessionTags is placed
	 * just before the closing tag.
	 */
	private String buildIndustryRequest() {
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<REFTYPE>7</REFTYPE>" +
				"<REFCODE></REFCODE>" +
				sessionTags +
				"</VSTLREQUEST>";
	}

	/**
	 * Builds the GENERALPINPROCESS request posted by requestOtp. CUSTID, EMAILID and CELLNO come
	 * from session fields rather than the form, so the request carries the contacts held for the
	 * logged-in customer, not anything typed.
	 */
	private String buildPinRequest() {

		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<USERTYPE>" + loginUserType + "</USERTYPE>" +
				"<PRIMUSER></PRIMUSER>" +
				"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
				"<STATUS>0</STATUS>" +
				"<CUSTID>" + customerId + "</CUSTID>" +
				"<EMAILID>" + custEmailId + "</EMAILID>" +
				"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>" +
				"<OPTID>0</OPTID>" +
				"<SMSPWDREQ>1</SMSPWDREQ>" +
				"<CELLNO>" + customerMobileNo + "</CELLNO>" +
				"<PROVIDER>1</PROVIDER>" +
				"<BANKNAME></BANKNAME>" +
				sessionTags +
				"</VSTLREQUEST>";
	}

	/**
	 * Posts the PIN request on a worker thread. On RESULTCODE 0 it stores OTPID in otpId and shows
	 * the OTP dialog, whose OK button opens the confirm screen; any other outcome shows
	 * errorMessage and stays on the third step.
	 */
	private void requestOtp() {
		progressDialog27.show();
		responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog27.dismiss();
				// errorMessage is empty only after RESULTCODE 0, so its length decides between
				// failure and success.
				if (errorMessage.length() > 0) {
					errorDialogBuilder.setMessage(errorMessage);
					errorDialogBuilder.show();
				} else {
					// The worker upper-cased the reply, so tags are looked up in upper case and
					// the stored OTPID is upper-case text.
					otpId = getTagValue(responseBody, "OTPID");
					otpDialogBuilder.setMessage("OTP Send To Your EMAIL ID and Mobile Number");
					otpDialogBuilder.show();
				}
			}
		};
		Thread responseThread = new Thread() {
			@Override
			public void run() {

				// The payload is built, passed to sha512Safe, and the result joined on by
				// appendChecksum; the joined string, not the raw XML, is what gets posted.
				requestPayload = buildPinRequest();
				requestSignature = sha512Safe(requestPayload);
				requestPayload = appendChecksum(requestPayload, requestSignature);
				// Cleared so that a reply left over from an earlier request is not mistaken for
				// this one's.
				responseBody = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParameters = httpClient.getParams();
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 120000;
					// Both timeouts are 120000 ms, two minutes for connecting and two minutes for
					// waiting on data, during which the wait dialog stays up.
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 120000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GeneralPinProcess");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					// The whole request travels as one form field, strRequest, URL-encoded as
					// UTF-8.
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						responseBody = EntityUtils.toString(httpEntity);
						// Upper-casing the whole body makes every later tag lookup, and every
						// value read from it, upper case, including RESULTDESC texts shown to the
						// user.
						responseBody = responseBody.toUpperCase();
						// A body that starts as an HTML page instead of the XML reply maps to
						// errMsg1 for a DOCTYPE page and to errMsg2 for an error-titled page. The
						// worker then returns early without reading RESULTCODE.
						if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
								errorMessage = getResources().getString(R.string.errMsg1);
							} else {
								errorMessage = getResources().getString(R.string.errMsg2);
							}
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					// RESULTCODE 0 means success and clears errorMessage; any other code copies
					// RESULTDESC into errorMessage for the handler to show.
					if (getTagValue(responseBody, "RESULTCODE").equals("0")) {
						errorMessage = "";
						responseHandler.sendEmptyMessage(0);
					} else {
						errorMessage = getTagValue(responseBody, "RESULTDESC");
						responseHandler.sendEmptyMessage(0);
					}

				} catch (Exception e1) {
					// Any exception, including network failures, timeouts and parse errors,
					// becomes errMsg5, so a failure still reaches the handler and dismisses the
					// wait dialog.
					e1.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					responseHandler.sendEmptyMessage(0);
				} finally {
					// Shutting the connection manager down in finally releases the client's
					// connections whether the post succeeded, returned early or threw; each
					// request creates its own client.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		responseThread.start();
	}

	/**
	 * Assembles the transfer from the current state of all three form steps plus otpId, reading
	 * views directly. It is called on the worker thread in submitSwiftTransfer after the OTP step,
	 * so the views must still hold the confirmed values.
	 */
	private String buildSwiftTransferRequest() {
		// Slashes are stripped from workingDate; for example, a/b/c becomes abc.
		String trnDate = workingDate.replace("/", "");
		// The typed OTP goes through xorEncodeBase64 and is trimmed before it fills EMAILPIN.
		String encryptedOTP = xorEncodeBase64(otpInput.getText().toString());
		// Typed text goes through TextUtils.htmlEncode, so characters such as < and & become
		// entities inside the XML, while spinner items, server-filled views and rate texts go in
		// unchanged. INDUSTRY, REMITTANCETYPE, BENCOUNTRY, INTCOUNTRY and CHGDTL are looked up by
		// spinner position in the parallel code lists; DRACNO and CURRENCY use the displayed
		// spinner text.
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>TRANSFERTOSWIFTREQUEST</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<USERTYPE>" + loginUserType + "</USERTYPE>" +
				"<BRANCHCODE>" + customerBranchCode + "</BRANCHCODE>" +
				"<CODE>25</CODE>" +
				"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<USERALPHACODE>" + currentUserId + "</USERALPHACODE> " +
				"<TRNDATE>" + trnDate + "</TRNDATE>" +
				"<DRACNO>" + accountSpinner.getSelectedItem().toString() + "</DRACNO>" +
				"<INDUSTRY>" + industryCodes.get(industrySpinner.getSelectedItemPosition()) + "</INDUSTRY>" +
				"<REMITTANCETYPE>" + remittanceTypeCodes.get(remittanceSpinner.getSelectedItemPosition()) + "</REMITTANCETYPE>" +
				" <CHEQUENO>" + TextUtils.htmlEncode(chequeNumberInput.getText().toString()) + "</CHEQUENO>" +
				"<CURRENCY>" + currencySpinner.getSelectedItem().toString() + "</CURRENCY>" +
				"<AMOUNT>" + TextUtils.htmlEncode(amountInput.getText().toString()) + "</AMOUNT>" +
				"<BUYINGRATE>" + buyingRateView.getText().toString() + "</BUYINGRATE>" +
				"<SELLINGRATE>" + sellingRateView.getText().toString() + "</SELLINGRATE>" +
				"<MARKETRATE>" + marketRateView.getText().toString() + "</MARKETRATE>" +
				"<PARTYDEBIT>" + customerDebitView.getText().toString() + "</PARTYDEBIT>" +
				"<BENBICCODE>" + TextUtils.htmlEncode(benBicInput.getText().toString()) + "</BENBICCODE>" +
				"<BENNAME>" + beneficiaryBankNameView.getText().toString() + "</BENNAME>" +
				"<BENADDRESS>" + beneficiaryBankAddressView.getText().toString() + "</BENADDRESS>" +
				"<BENBRANCH>" + TextUtils.htmlEncode(benBranchInput.getText().toString()) + "</BENBRANCH>" +
				"<BENCITY>" + TextUtils.htmlEncode(benCityInput.getText().toString()) + "</BENCITY>" +
				"<BENCOUNTRY>" + countryCodes.get(beneficiaryCountrySpinner.getSelectedItemPosition()) + "</BENCOUNTRY>" +
				"<BENRNO>" + TextUtils.htmlEncode(benRoutingInput.getText().toString()) + "</BENRNO>" +
				"<BENIFSCCODE>" + TextUtils.htmlEncode(ifscInput.getText().toString()) + "</BENIFSCCODE>" +
				"<INTBICCODE>" + TextUtils.htmlEncode(intermediarySwiftInput.getText().toString()) + "</INTBICCODE>" +
				"<INTNAME>" + intermediaryBankNameView.getText().toString() + "</INTNAME>" +
				"<INTACNO>" + TextUtils.htmlEncode(intermediaryAcInput.getText().toString()) + "</INTACNO>" +
				"<INTCITY>" + TextUtils.htmlEncode(intermediaryCityInput.getText().toString()) + "</INTCITY>" +
				"<INTCOUNTRY>" + countryCodes.get(intermediaryCountrySpinner.getSelectedItemPosition()) + "</INTCOUNTRY>" +
				"<BENACNO>" + TextUtils.htmlEncode(benAccountInput.getText().toString()) + "</BENACNO>" +
				"<BENACNAME>" + TextUtils.htmlEncode(benNameInput.getText().toString()) + "</BENACNAME>" +
				"<BENACADDRESS>" + TextUtils.htmlEncode(benAddressInput.getText().toString()) + "</BENACADDRESS>" +
				"<CHGDTL>" + chargeCodes.get(chargesSpinner.getSelectedItemPosition()) + "</CHGDTL>" +
				"<SENDERTORECINFO>" + TextUtils.htmlEncode(senderInfoInput.getText().toString()) + "</SENDERTORECINFO>" +
				"<EMAILPIN>" + encryptedOTP.trim() + "</EMAILPIN>" +
				"<OTPID>" + otpId + "</OTPID>" +
				"<CUSTID>" + customerId + "</CUSTID>" +

				sessionTags +
				"</VSTLREQUEST>";
	}

	/**
	 * Posts the transfer. On success the dialog shows REFERENCENO from the reply, and its OK
	 * button closes the activity. On failure the error dialog only dismisses, leaving the confirm
	 * screen open so the OTP can be entered again.
	 */
	private void submitSwiftTransfer() {
		progressDialog27.show();
		responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog27.dismiss();
				if (errorMessage.length() > 0) {
					errorDialogBuilder.setMessage(errorMessage);
					errorDialogBuilder.show();
				} else {
					// The reference number appears in upper case because the worker upper-cased
					// the body.
					successDialogBuilder.setMessage("SWIFT Transfer Request Successful . Reference Id : " + getTagValue(responseBody, "REFERENCENO"));
					successDialogBuilder.show();
				}
			}
		};
		Thread responseThread = new Thread() {
			@Override
			public void run() {

				requestPayload = buildSwiftTransferRequest();
				requestSignature = sha512Safe(requestPayload);
				requestPayload = appendChecksum(requestPayload, requestSignature);
				responseBody = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParameters = httpClient.getParams();
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 120000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 120000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/TransferToSwiftRequest");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						responseBody = EntityUtils.toString(httpEntity);
						responseBody = responseBody.toUpperCase();
						if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
								errorMessage = getResources().getString(R.string.errMsg1);
							} else {
								errorMessage = getResources().getString(R.string.errMsg2);
							}
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					// Here RESULTCODE -1 counts as success alongside 0, and both lead to the
					// success dialog.
					if (getTagValue(responseBody, "RESULTCODE").equals("0") || getTagValue(responseBody, "RESULTCODE").equals("-1")) {
						errorMessage = "";
						responseHandler.sendEmptyMessage(0);
					} else {
						errorMessage = getTagValue(responseBody, "RESULTDESC");
						responseHandler.sendEmptyMessage(0);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					responseHandler.sendEmptyMessage(0);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		responseThread.start();
	}

	/**
	 * First link of the startup chain. It fetches active accounts, keeps those with BASETYPE 2, 3
	 * or 4, and appends them after the placeholders. It then starts loadIndustries whether or not
	 * this call failed.
	 */
	private void loadAccounts() {
		progressDialog27.show();
		// The worker fills these, and the handler adds them to the lists the spinners show.
		final ArrayList<String> emails = new ArrayList<String>(), labels = new ArrayList<String>(), baseTypes = new ArrayList<String>(), accountCurrencies = new ArrayList<String>(), wallets = new ArrayList<String>(), fvrs = new ArrayList<String>(), names = new ArrayList<String>(), addresses = new ArrayList<String>(), cities = new ArrayList<String>(), countries = new ArrayList<String>(), mobiles = new ArrayList<String>();
		// Runs on the main thread, and only here are the lists behind accountSpinner changed
		// before its adapter is notified.
		responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog27.dismiss();
				// addAll appends, so accounts follow the placeholder in the order the worker
				// parsed them. If the worker threw partway through the loop, the rows parsed
				// before the failure are still added.
				accountEmails.addAll(emails);
				accountNumberLabels.addAll(labels);
				accountBaseTypes.addAll(baseTypes);
				currencyCodes.addAll(accountCurrencies);
				accountWallets.addAll(wallets);
				accountFvrs.addAll(fvrs);
				accountNames.addAll(names);
				accountAddresses.addAll(addresses);
				accountCities.addAll(cities);
				accountCountries.addAll(countries);
				accountMobiles.addAll(mobiles);
				((ArrayAdapter<?>) accountSpinner.getAdapter()).notifyDataSetChanged();
				// The error dialog comes after the lists are updated, so any accounts parsed
				// before a failure remain selectable.
				if (errorMessage.length() > 0) {
					errorDialogBuilder.setMessage(errorMessage);
					errorDialogBuilder.show();
				}

				// Started from the handler, so industries are requested only after this worker has
				// finished with the shared fields.
				loadIndustries();
			}
		};
		Thread responseThread = new Thread() {
			@Override
			public void run() {

				requestPayload = buildActiveAccountsRequest();
				requestSignature = sha512Safe(requestPayload);
				requestPayload = appendChecksum(requestPayload, requestSignature);
				responseBody = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParameters = httpClient.getParams();
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 120000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 120000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetActiveAcNoList");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						responseBody = EntityUtils.toString(httpEntity);
						responseBody = responseBody.toUpperCase();
						if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
								errorMessage = getResources().getString(R.string.errMsg1);
							} else {
								errorMessage = getResources().getString(R.string.errMsg2);
							}
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					if (getTagValue(responseBody, "RESULTCODE").equals("0")) {
						// COUNT drives a loop over the numbered tags ACNO1 to ACNOn. A missing or
						// non-numeric COUNT throws and ends as errMsg5.
						int count = Integer.parseInt(getTagValue(responseBody, "COUNT"));
						for (int x = 1; x <= count; x++) {
							// Example: COUNT 3 with BASETYPE1 1, BASETYPE2 2 and BASETYPE3 4 keeps
							// accounts 2 and 3. The spinner then shows select, ACNO2, ACNO3, and
							// all eleven lists grow by two.
							if (getTagValue(responseBody, "BASETYPE" + x).toString().equalsIgnoreCase("2") || getTagValue(responseBody, "BASETYPE" + x).toString().equalsIgnoreCase("3") || getTagValue(responseBody, "BASETYPE" + x).toString().equalsIgnoreCase("4")) {
								emails.add(getTagValue(responseBody, "EMAIL" + x));
								labels.add(getTagValue(responseBody, "ACNO" + x));
								baseTypes.add(getTagValue(responseBody, "BASETYPE" + x));
								accountCurrencies.add(getTagValue(responseBody, "CURRENCYCODE" + x));
								wallets.add(getTagValue(responseBody, "WALLET" + x));
								fvrs.add(getTagValue(responseBody, "FVR" + x));
								names.add(getTagValue(responseBody, "ACNAME" + x));
								addresses.add(getTagValue(responseBody, "ADDRESS" + x));
								cities.add(getTagValue(responseBody, "CITY" + x));
								countries.add(getTagValue(responseBody, "COUNTRY" + x));
								mobiles.add(getTagValue(responseBody, "MOBILE" + x));
							}
						}
						errorMessage = "";
						responseHandler.sendEmptyMessage(0);
					} else {
						errorMessage = getTagValue(responseBody, "RESULTDESC");
						responseHandler.sendEmptyMessage(0);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					responseHandler.sendEmptyMessage(0);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		responseThread.start();
	}

	//API to get all active accounts
	private String buildActiveAccountsRequest() {
		// Builds a GETACTIVEACNOLIST request with ISFOREX 1 and CUSTOMERGROUP 0 for the logged-in
		// customer. The server decides which accounts it returns, and loadAccounts then filters
		// them by BASETYPE.
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE>" +
				"<ISFOREX>1</ISFOREX>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<USERALPHACODE>" + currentUserId + "</USERALPHACODE>" +
				"<CUSTID>" + customerId + "</CUSTID>" +
				"<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
				sessionTags +
				"</VSTLREQUEST>";
	}

	/**
	 * Builds a GETBALANCE request for one account number, with PROGID 1 instead of the 78 used by
	 * the other builders in this class, and without USERIDLOG.
	 */
	private String buildBalanceRequest(String accountNo) {
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>GETBALANCE</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>1</PROGID>" +
				"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<ACNO>" + accountNo + "</ACNO>" +
				"<CUSTID>" + customerId + "</CUSTID>" +
				"<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
				sessionTags +
				"</VSTLREQUEST>";
	}

	/**
	 * Fetches CLEARBALANCE for the selected account into balanceView. It uses a local handler and
	 * leaves responseHandler alone, but it still writes the shared responseBody, errorMessage and
	 * requestPayload fields.
	 */
	private void fetchBalance() {
		final Handler balanceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog27.dismiss();
				if (errorMessage.length() > 0) {
					errorDialogBuilder.setMessage(errorMessage);
					errorDialogBuilder.show();
					return;
				}
				// Parses the balance as a double and formats it with grouping; for example,
				// 1234567.5 shows as 1,234,567.50 and 0 as 0.00. On error the previous balance
				// text stays in place.
				double value = Double.parseDouble(getTagValue(responseBody, "CLEARBALANCE"));
				DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
				balanceView.setText(formatter.format(value));
			}
		};
		// Shown after the handler exists and before the worker starts; the handler dismisses it
		// whatever the outcome.
		progressDialog27.show();
		Thread balanceThread = new Thread() {
			@Override
			public void run() {
				responseBody = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// The account number is the selected spinner label read when the worker runs,
					// so it reflects the selection at that moment.
					requestPayload = buildBalanceRequest(accountSpinner.getSelectedItem().toString());
					requestSignature = sha512Safe(requestPayload);
					requestPayload = appendChecksum(requestPayload, requestSignature);
					HttpParams httpParameters = httpClient.getParams();
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 120000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 120000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/CoreAccounts.asmx/GetBalance");

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						responseBody = EntityUtils.toString(httpEntity);
						responseBody = responseBody.toUpperCase();
						if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
								errorMessage = getResources().getString(R.string.errMsg1);
							} else {
								errorMessage = getResources().getString(R.string.errMsg2);
							}
							balanceHandler.sendEmptyMessage(0);
							return;
						}
					}
					if (getTagValue(responseBody, "RESULTCODE").equals("0")) {
						errorMessage = "";
						balanceHandler.sendEmptyMessage(0);
					} else {
						errorMessage = getTagValue(responseBody, "RESULTDESC");
						balanceHandler.sendEmptyMessage(0);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					balanceHandler.sendEmptyMessage(0);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		balanceThread.start();
	}

	/**
	 * Last link of the chain. It fetches countries and inserts names and codes after the
	 * placeholders in countryNames and countryCodes, which feed both country spinners and the
	 * BENCOUNTRY and INTCOUNTRY codes. It starts no further request.
	 */
	private void loadCountries() {
		progressDialog27.show();
		final ArrayList<String> names = new ArrayList<String>(), codes = new ArrayList<String>();
		responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog27.dismiss();
				// Inserting at index 1 keeps the placeholder first, and names and codes go in the
				// same order, so spinner position p maps to countryCodes at p.
				countryNames.addAll(1, names);
				countryCodes.addAll(1, codes);
				((ArrayAdapter<?>) beneficiaryCountrySpinner.getAdapter()).notifyDataSetChanged();
				((ArrayAdapter<?>) intermediaryCountrySpinner.getAdapter()).notifyDataSetChanged();
				// Any rows parsed before a failure are already in the spinners when the error
				// dialog appears.
				if (errorMessage.length() > 0) {
					errorDialogBuilder.setMessage(errorMessage);
					errorDialogBuilder.show();
				}
			}
		};
		Thread responseThread = new Thread() {
			@Override
			public void run() {

				requestPayload = buildCountryRequest();
				requestSignature = sha512Safe(requestPayload);
				requestPayload = appendChecksum(requestPayload, requestSignature);
				responseBody = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParameters = httpClient.getParams();
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 120000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 120000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetForexMasterData");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						responseBody = EntityUtils.toString(httpEntity);
						responseBody = responseBody.toUpperCase();
						if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
								errorMessage = getResources().getString(R.string.errMsg1);
							} else {
								errorMessage = getResources().getString(R.string.errMsg2);
							}
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					if (getTagValue(responseBody, "RESULTCODE").equals("0")) {
						// Country i comes from NAMEi and CODEi, for i from 1 to COUNT; a COUNT of
						// 0 leaves only the placeholder.
						int count = Integer.parseInt(getTagValue(responseBody, "COUNT"));
						for (int x = 1; x <= count; x++) {
							names.add(getTagValue(responseBody, "NAME" + x));
							codes.add(getTagValue(responseBody, "CODE" + x));
						}
						errorMessage = "";
						responseHandler.sendEmptyMessage(0);
					} else {
						errorMessage = getTagValue(responseBody, "RESULTDESC");
						responseHandler.sendEmptyMessage(0);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					responseHandler.sendEmptyMessage(0);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		responseThread.start();
	}

	//API for list of countries, for intermediary and beneficiary countries
	private String buildCountryRequest() {
		// Builds the same master-data request as the industry and currency builders, with REFTYPE
		// 2 and an empty REFCODE.
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<REFTYPE>2</REFTYPE>" +
				"<REFCODE></REFCODE>" +
				sessionTags +
				"</VSTLREQUEST>";
	}

	/**
	 * Looks up one bank code through the master-data service. Type "1" shows bicDetailsLayout and
	 * fills the beneficiary bank name and address; any other type fills the intermediary views.
	 * These views later supply BENNAME, BENADDRESS and INTNAME in the transfer request.
	 */
	private void lookupBic(final String bicCode, final String type) {
		progressDialog27.show();
		responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog27.dismiss();
				// A failure hides both detail layouts, including the one for the code that was not
				// looked up, and shows a fixed message instead of errorMessage.
				if (errorMessage.length() > 0) {
					//Hide layouts
					bicDetailsLayout.setVisibility(View.GONE);
					swiftCodeDetailsLayout.setVisibility(View.GONE);
					errorDialogBuilder.setMessage("Please Enter Correct Beneficiary Code");
					errorDialogBuilder.show();
				} else {
					// Only NAME1 and ADDRESS1 are read from the reply, and they appear in upper
					// case.
					if (type.equalsIgnoreCase("1")) {
						bicDetailsLayout.setVisibility(View.VISIBLE);
						beneficiaryBankNameView.setText(getTagValue(responseBody, "NAME1"));
						beneficiaryBankAddressView.setText(getTagValue(responseBody, "ADDRESS1"));
					} else {
						swiftCodeDetailsLayout.setVisibility(View.VISIBLE);
						intermediaryBankNameView.setText(getTagValue(responseBody, "NAME1"));
						intermediaryBankAddressView.setText(getTagValue(responseBody, "ADDRESS1"));
					}
				}
			}
		};
		Thread responseThread = new Thread() {
			@Override
			public void run() {

				requestPayload = buildBicRequest(bicCode);
				requestSignature = sha512Safe(requestPayload);
				requestPayload = appendChecksum(requestPayload, requestSignature);
				responseBody = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParameters = httpClient.getParams();
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 120000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 120000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetForexMasterData");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						responseBody = EntityUtils.toString(httpEntity);
						responseBody = responseBody.toUpperCase();
						if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
								errorMessage = getResources().getString(R.string.errMsg1);
							} else {
								errorMessage = getResources().getString(R.string.errMsg2);
							}
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					if (getTagValue(responseBody, "RESULTCODE").equals("0")) {
						errorMessage = "";
						responseHandler.sendEmptyMessage(0);
					} else {
						errorMessage = getTagValue(responseBody, "RESULTDESC");
						responseHandler.sendEmptyMessage(0);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					responseHandler.sendEmptyMessage(0);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		responseThread.start();
	}

	private String buildBicRequest(String bicCode) {
		// Builds a master-data request with REFTYPE 8, with the typed code HTML-encoded into
		// REFCODE so characters such as & stay inside the XML text.
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<REFTYPE>8</REFTYPE>" +
				"<REFCODE>" + TextUtils.htmlEncode(bicCode) + "</REFCODE>" +
				sessionTags +
				"</VSTLREQUEST>";
	}

	//API to get list of currencies
	private void loadCurrencies() {
		// Third link of the chain. It loads currencies with their rates, inserts them after the
		// placeholders, then calls loadCountries whatever the outcome.
		progressDialog27.show();
		// The worker fills these lists, and the handler reads them only after the message is sent,
		// which happens after the parsing loop ends.
		final ArrayList<String> codes = new ArrayList<String>(), names = new ArrayList<String>(), buying = new ArrayList<String>(), selling = new ArrayList<String>();
		responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog27.dismiss();
				// Inserting at index 1 into currencyNames, buyingRates and sellingRates keeps them
				// aligned with currencySpinner; the rate views and the debit calculation index
				// these lists by spinner position.
				currencyCodes.addAll(1, codes);
				currencyNames.addAll(1, names);
				buyingRates.addAll(1, buying);
				sellingRates.addAll(1, selling);
				((ArrayAdapter<?>) currencySpinner.getAdapter()).notifyDataSetChanged();
				if (errorMessage.length() > 0) {
					errorDialogBuilder.setMessage(errorMessage);
					errorDialogBuilder.show();
				}
				// Called after the currency lists change, so the chain continues even when
				// currencies failed to load.
				loadCountries();
			}
		};
		Thread responseThread = new Thread() {
			@Override
			public void run() {

				requestPayload = buildCurrencyRequest();
				requestSignature = sha512Safe(requestPayload);
				requestPayload = appendChecksum(requestPayload, requestSignature);
				responseBody = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParameters = httpClient.getParams();
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 120000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 120000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetForexMasterData");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						responseBody = EntityUtils.toString(httpEntity);
						responseBody = responseBody.toUpperCase();
						if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
								errorMessage = getResources().getString(R.string.errMsg1);
							} else {
								errorMessage = getResources().getString(R.string.errMsg2);
							}
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					if (getTagValue(responseBody, "RESULTCODE").equals("0")) {
						int count = Integer.parseInt(getTagValue(responseBody, "COUNT"));
						for (int x = 1; x <= count; x++) {
							codes.add(getTagValue(responseBody, "CODE" + x));
							names.add(getTagValue(responseBody, "NAME" + x));
							// Both the buying and the selling lists take TRANSFERSELLINGRATEi, so
							// the buying, selling and market rate views show the same figure.
							buying.add(getTagValue(responseBody, "TRANSFERSELLINGRATE" + x));
							selling.add(getTagValue(responseBody, "TRANSFERSELLINGRATE" + x));


						}
						errorMessage = "";
						responseHandler.sendEmptyMessage(0);
					} else {
						errorMessage = getTagValue(responseBody, "RESULTDESC");
						responseHandler.sendEmptyMessage(0);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					responseHandler.sendEmptyMessage(0);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		responseThread.start();
	}

	//Request to get all currencies
	private String buildCurrencyRequest() {
		// Builds the same master-data request with REFTYPE 6 and an empty REFCODE; loadCurrencies
		// posts it.
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + currentUserId + "</USERIDLOG>" +
				"<REFTYPE>6</REFTYPE>" +
				"<REFCODE></REFCODE>" +
				sessionTags +
				"</VSTLREQUEST>";
	}

	//API to get list of industries
	private void loadIndustries() {
		// Second link of the chain. It loads industry codes and names after the placeholders for
		// industrySpinner, whose position picks the INDUSTRY code sent with the transfer.
		progressDialog27.show();
		final ArrayList<String> codes = new ArrayList<String>(), names = new ArrayList<String>();
		responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog27.dismiss();
				// Example: with COUNT 2 the lists become [0, CODE1, CODE2] and [select, NAME1,
				// NAME2], so position 2 sends CODE2.
				industryCodes.addAll(1, codes);
				industryNames.addAll(1, names);
				((ArrayAdapter<?>) industrySpinner.getAdapter()).notifyDataSetChanged();
				if (errorMessage.length() > 0) {
					errorDialogBuilder.setMessage(errorMessage);
					errorDialogBuilder.show();
				}
				//Next call, get currencies
				loadCurrencies();
			}
		};
		Thread responseThread = new Thread() {
			@Override
			public void run() {

				requestPayload = buildIndustryRequest();
				requestSignature = sha512Safe(requestPayload);
				requestPayload = appendChecksum(requestPayload, requestSignature);
				responseBody = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams httpParameters = httpClient.getParams();
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 120000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 120000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpPost httpPost = new HttpPost("https://ebanking.bank.example/cbsmwwebservice/Accounts.asmx/GetForexMasterData");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("strRequest", requestPayload));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);

					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						responseBody = EntityUtils.toString(httpEntity);
						responseBody = responseBody.toUpperCase();
						if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
								errorMessage = getResources().getString(R.string.errMsg1);
							} else {
								errorMessage = getResources().getString(R.string.errMsg2);
							}
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					if (getTagValue(responseBody, "RESULTCODE").equals("0")) {
						// Industry i comes from CODEi and NAMEi, for i from 1 to COUNT; a
						// non-numeric COUNT ends as errMsg5, and the chain still moves on to
						// currencies.
						int count = Integer.parseInt(getTagValue(responseBody, "COUNT"));
						for (int x = 1; x <= count; x++) {
							codes.add(getTagValue(responseBody, "CODE" + x));
							names.add(getTagValue(responseBody, "NAME" + x));
						}
						errorMessage = "";
						responseHandler.sendEmptyMessage(0);
					} else {
						errorMessage = getTagValue(responseBody, "RESULTDESC");
						responseHandler.sendEmptyMessage(0);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					errorMessage = getResources().getString(R.string.errMsg5);
					responseHandler.sendEmptyMessage(0);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		responseThread.start();
	}

}
