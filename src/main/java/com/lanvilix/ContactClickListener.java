/*
 * Checks the contact form when submit is tapped and starts the send on a worker thread. Email,
 * subject and description are checked for emptiness in that order, then network availability; the
 * first failure shows its message in the shared dialog and focuses the field. On success it shows
 * the progress dialog and pairs a ContactResultHandler with a ContactRequestThread, which reads
 * this listener's fields.
 */
package com.lanvilix;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

class ContactClickListener implements View.OnClickListener
	{
	
		final contactus activity;
	
		final TextView emailInput;
	
		final AlertDialog.Builder builder;
	
		final TextView subjectInput;
	
		final TextView descriptionInput;
	
		final TextView messageView;
	
		ContactClickListener( final contactus activity,
				final TextView emailInput, final AlertDialog.Builder builder,
				final TextView subjectInput,
				final TextView descriptionInput, final TextView messageView) {
			super();
			this.activity = activity;
			this.emailInput = emailInput;
			this.builder = builder;
			this.subjectInput = subjectInput;
			this.descriptionInput = descriptionInput;
			this.messageView = messageView;
		}
		
	
		public void onClick(final View v) {
			// Only an empty field is rejected; any other text is passed on unchanged.
			if (this.emailInput.getText().toString().length() == 0) {
				this.builder.setMessage(R.string.pleaseenteremail);
				this.builder.show();
				this.emailInput.requestFocus(0);
				return;
			}
			if (this.subjectInput.getText().toString().length() == 0) {
				this.builder.setMessage(R.string.pleaseentersubject);
				this.builder.show();
				this.subjectInput.requestFocus(0);
				return;
			}
			if (this.descriptionInput.getText().toString().length() == 0) {
				this.builder.setMessage(R.string.pleaseenterdescription);
				this.builder.show();
				this.descriptionInput.requestFocus(0);
				return;
			}
			
			if (!SessionActivity.isNetworkAvailable(this.activity)) {
				this.builder.setMessage(R.string.connotavailable);
				this.builder.show();
				return;
			}
			this.activity.progressDialog55.show();
			
			// Built on the UI thread so that its handleMessage runs there and can update the form
			// views.
			final Handler handlerContactUsSubmit = new ContactResultHandler(this);
			
			
			final Thread requestThread = new ContactRequestThread(
					this, handlerContactUsSubmit);
			
			
			requestThread.start();
		}
	}
