/*
 * On any click of its dialog button, calls logout on the activity reached through the stored
 * result handler's submit listener.
 */
package com.lanvilix;

import android.content.DialogInterface;

class LoginAgainListener implements DialogInterface.OnClickListener {
  final ResultHandler10 resultHandler;

  LoginAgainListener(final ResultHandler10 aResultHandler) {
    resultHandler = aResultHandler;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int arg1) {

    resultHandler.submitListener.activity.logout();
  }
}
