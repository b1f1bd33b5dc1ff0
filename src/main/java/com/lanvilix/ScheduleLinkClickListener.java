/*
 * Forwards each click on the schedule link to the activity's onLinkClick, reaching it through the
 * result handler's listener.
 */
package com.lanvilix;

import android.view.View;

class ScheduleLinkClickListener implements View.OnClickListener {
    ScheduleLinkClickListener(final LoanResultHandler handler) {
        this.resultHandler = handler;
    }

    @Override
    public void onClick(View v) {
        resultHandler.listener.activity.onLinkClick(v);
    }

    final LoanResultHandler resultHandler;
}
