/*
 * Handles the Submit click on the withdrawal form. It checks the network, then the group, amount,
 * mobile, withdraw-at, agent code and currency in that order, and stops at the first failure. A
 * failure shows an alert, focuses the field and blanks the matching screen field. When every check
 * passes, the values are copied into the screen. Withdraw-at position 1 shows the progress dialog
 * and starts a CardlessRequestThread with a SubmitResultHandler2 at once, while higher positions
 * fill and show the confirmation panel, where the transaction PIN is entered next.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Keeps the screen and the form and confirmation views that onCreate passes in, so that onClick
 * can read the inputs and fill the confirmation panel without looking views up again.
 */
class WithdrawSubmitListener implements View.OnClickListener
{
	final cashwithdrawsg	screen;
	final AlertDialog.Builder dialogBuilder;
	final Spinner		groupSpinner;
	final EditText		amountText;
	final EditText		mobileText;
	final Spinner		withdrawAtSpinner;
	final EditText		agentCodeText;
	final Spinner		currencySpinner;
	final FrameLayout	formLayout;
	final FrameLayout	confirmLayout;
	final TextView		confirmGroupView;
	final TextView		confirmAmountView;
	final TextView		confirmMobileView;
	final TextView		confirmWithdrawAtView;
	final TextView		confirmAgentCodeView;
	final EditText		trnPinText;
	final TextView		confirmCurrencyView;
	WithdrawSubmitListener(cashwithdrawsg screen,
			AlertDialog.Builder dialogBuilderA,
			Spinner groupSpinnerA,
			EditText amountTextA,
			EditText mobileTextA,
			Spinner withdrawAtSpinnerA,
			EditText agentCodeTextA,
			Spinner currencySpinnerA,
			FrameLayout formLayoutA,
			FrameLayout confirmLayoutA,
			TextView confirmGroupViewA,
			TextView confirmAmountViewA,
			TextView confirmMobileViewA,
			TextView confirmWithdrawAtViewA,
			TextView confirmAgentCodeViewA,
			EditText trnPinTextA,
			TextView confirmCurrencyViewA)
	{
		this.screen = screen;
		this.dialogBuilder = dialogBuilderA;
		this.groupSpinner = groupSpinnerA;
		this.amountText = amountTextA;
		this.mobileText = mobileTextA;
		this.withdrawAtSpinner = withdrawAtSpinnerA;
		this.agentCodeText = agentCodeTextA;
		this.currencySpinner = currencySpinnerA;
		this.formLayout = formLayoutA;
		this.confirmLayout = confirmLayoutA;
		this.confirmGroupView = confirmGroupViewA;
		this.confirmAmountView = confirmAmountViewA;
		this.confirmMobileView = confirmMobileViewA;
		this.confirmWithdrawAtView = confirmWithdrawAtViewA;
		this.confirmAgentCodeView = confirmAgentCodeViewA;
		this.trnPinText = trnPinTextA;
		this.confirmCurrencyView = confirmCurrencyViewA;
	}
	@Override
	public void onClick(View view) {
		if (SessionActivity.isNetworkAvailable(screen.host()) != true) {
			dialogBuilder.setMessage(R.string.connotavailable);
			dialogBuilder.show();
		} else {
			// A spinner counts as unselected when its shown text equals the select1 string,
			// compared ignoring case; the screen puts that string at index 0 of the group,
			// withdraw-at and currency lists.
			if (groupSpinner.getSelectedItem().toString()
					.equalsIgnoreCase(
							screen.getResources().getString(R.string.select1))) {
				dialogBuilder.setMessage(R.string.selectgroup);
				dialogBuilder.show();
				groupSpinner.requestFocus(0);
				screen.groupCode = "";
				screen.groupName = "";
			} else {
				// Amount and mobile number are only checked for being empty; no numeric or format
				// check happens here.
				if (amountText.getText().toString().length() == 0) {
					dialogBuilder.setMessage(R.string.plsenteramout);
					dialogBuilder.show();
					amountText.requestFocus();
					screen.amount = "";
				} else {
					if (mobileText.getText().toString().length() == 0) {
						dialogBuilder.setMessage(R.string.plsentermobileno);
						dialogBuilder.show();
						mobileText.requestFocus();
						screen.mobileNo = "";
					} else {
						// The withdraw-at spinner lists the placeholder, then the ATM label at 1
						// and the agent label at 2, so this rejects only position 0.
						if (withdrawAtSpinner
								.getSelectedItem()
								.toString()
								.equalsIgnoreCase(
										screen.getResources().getString(
												R.string.select1))) {
							dialogBuilder.setMessage(R.string.plzselwidat);
							dialogBuilder.show();
							withdrawAtSpinner.requestFocus(0);
							screen.withdrawAt = "";
						} else {
							// An agent code is required only for positions above 1, which with the
							// three options built in onCreate means the agent entry at index 2.
							if ((withdrawAtSpinner.getSelectedItemPosition() > 1)
									&& (agentCodeText.getText().toString()
											.length() == 0)) {
								dialogBuilder
										.setMessage(R.string.plzenteragentcode);
								dialogBuilder.show();
								agentCodeText.requestFocus();
								screen.agentCode = "";
							} else {
								if (currencySpinner
										.getSelectedItem()
										.toString()
										.equalsIgnoreCase(
												screen.getResources()
														.getString(
																R.string.select1))) {
									dialogBuilder
											.setMessage(R.string.plzselcurrency);
									dialogBuilder.show();
									currencySpinner.requestFocus(0);
									screen.currencyCode = "";
								} else {
									// The spinner position indexes groupCodes and groupNames
									// directly, because both lists hold a placeholder at 0 and the
									// loaded entries at matching indexes. For example, position 3
									// yields the third group's code and name.
									screen.groupCode = cashwithdrawsg.groupCodes
											.get(groupSpinner
													.getSelectedItemPosition());
									screen.groupName = cashwithdrawsg.groupNames
											.get(groupSpinner
													.getSelectedItemPosition());

									screen.amount = amountText.getText()
											.toString();
									screen.mobileNo = mobileText.getText()
											.toString();
									// Non-agent withdrawals send the literal agent code "0"
									// instead of whatever the hidden field holds.
									screen.agentCode = (withdrawAtSpinner
											.getSelectedItemPosition() > 1) ? agentCodeText
											.getText().toString() : "0";
									// The currency spinner shows the codes themselves, so the
									// selected code is read from the same static list by position.
									screen.currencyCode = cashwithdrawsg.currencies
											.get(currencySpinner
													.getSelectedItemPosition());
									// Position 1 skips the confirmation panel. screen.withdrawAt
									// is not set here; the spinner's selection listener in the
									// screen sets it.
									if (withdrawAtSpinner
											.getSelectedItemPosition() == 1) {
										screen.progressDialog49.show();
										SubmitResultHandler2 resultHandler = new SubmitResultHandler2(
												this);
										new CardlessRequestThread(this, resultHandler)
												.start();
									} else {
										// The confirmation panel echoes the values just stored on
										// the screen, including the agent code "0" rule from
										// above.
										confirmGroupView
												.setText(screen.groupName);
										confirmAmountView
												.setText(screen.amount);
										confirmMobileView
												.setText(screen.mobileNo);
										confirmWithdrawAtView
												.setText(screen.withdrawAt);
										confirmAgentCodeView
												.setText(screen.agentCode);
										confirmCurrencyView
												.setText(screen.currencyCode);

										// Swapping the panels moves the user to the PIN entry; the
										// screen's Confirm button then sends the agent request.
										formLayout.setVisibility(View.GONE);
										confirmLayout
												.setVisibility(View.VISIBLE);
										trnPinText.requestFocus(0);
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
