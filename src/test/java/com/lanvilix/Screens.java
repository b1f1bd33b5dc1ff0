package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives a screen as a user does, for every test class: types, ticks and picks, clicks and waits
 * for what follows (a result line, a view, a dialog, another screen), and reads what it shows.
 */
final class Screens {

    private Screens() {
    }

    /** The screen started on its own, as an Intent starts the screens that nothing in the app starts. */
    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    /** The screen that the view starts when clicked, created and resumed. */
    static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Types the app PIN, a digit a box, in the four PIN boxes; a shorter PIN leaves the last boxes empty. */
    static void typePin(Activity screen, String pin) {
        int[] digits = {R.id.edtPin1, R.id.edtPin2, R.id.edtPin3, R.id.edtPin4};
        for (int i = 0; i < digits.length; i++) {
            type(screen, digits[i], i < pin.length() ? pin.substring(i, i + 1) : "");
        }
    }

    /** Ticks the check box or the radio button. */
    static void check(Activity screen, int box) {
        ((CompoundButton) screen.findViewById(box)).setChecked(true);
    }

    /** Picks the spinner's row and runs the looper, so that its listener runs. */
    static void select(Activity screen, int spinner, int row) {
        select((Spinner) screen.findViewById(spinner), row);
    }

    static void select(Spinner spinner, int row) {
        spinner.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the row that shows the item, as the spinner's adapter holds it (some screens fill it without telling the spinner). */
    static void select(Activity screen, int spinner, String item) {
        Spinner choices = screen.findViewById(spinner);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(choices.getAdapter().getItem(i)))) {
                select(choices, i);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    static String text(Activity screen, int view) {
        return text(screen.getWindow().getDecorView(), view);
    }

    static String text(View root, int view) {
        return ((TextView) root.findViewById(view)).getText().toString();
    }

    /** The texts of every TextView under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The value shown in a row of a label/value table: its second cell. */
    static String value(TableLayout table, int row) {
        return ((TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    /** The value cells of a table's label/value rows, in order. */
    static List<String> values(TableLayout table) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (row.getChildCount() > 1) {
                values.add(((TextView) row.getChildAt(1)).getText().toString());
            }
        }
        return values;
    }

    /** The view under root whose tag starts with the prefix (the links the list screens build), or null. */
    static View tagged(View root, String prefix) {
        if (root.getTag() != null && root.getTag().toString().startsWith(prefix)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = tagged(((ViewGroup) root).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks and runs the main looper until the view shows. */
    static void clickUntilShown(Activity screen, int button, int view) throws InterruptedException {
        screen.findViewById(button).performClick();
        TestBank.await(() -> screen.findViewById(view).getVisibility() == View.VISIBLE);
    }

    /** Clears the result line, clicks, and runs the main looper until the line shows a text; returns it. */
    static String resultAfterClick(Activity screen, int button, int line) throws InterruptedException {
        TextView shown = screen.findViewById(line);
        shown.setText("");
        screen.findViewById(button).performClick();
        TestBank.await(() -> shown.length() > 0);
        return shown.getText().toString();
    }

    /** The message of the alert dialog shown last. */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The message of a dialog (the platform's or the support library's). */
    static String message(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            return shadowOf((AlertDialog) dialog).getMessage().toString();
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until the alert dialog shown last has the message. */
    static void awaitDialog(String message) throws InterruptedException {
        TestBank.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Clicks and returns the message of the alert dialog that the click shows at once (a check of the form), without waiting. */
    static String dialogOnClick(Activity screen, int view) {
        ShadowAlertDialog.reset();
        screen.findViewById(view).performClick();
        return dialogMessage();
    }

    static String dialogAfterClick(Activity screen, int view) throws InterruptedException {
        return dialogAfterClick(screen.findViewById(view));
    }

    /** Clicks and runs the main looper until another dialog than a progress dialog shows; returns its message. */
    static String dialogAfterClick(View view) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        TestBank.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != before && latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        return message(ShadowDialog.getLatestDialog());
    }

    /** Presses the button of the alert dialog shown last, and lets its listener run. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the button of the alert dialog shown last; returns the message of the dialog that follows (see dialogAfterClick). */
    static String dialogAfterPress(int button) throws InterruptedException {
        return dialogAfterClick(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    /** Presses the positive (or else the neutral) button of the dialog shown last, the platform's or the support library's, and lets its listener run. */
    static void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        if (button == null || button.getVisibility() != View.VISIBLE) {
            button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a step's button of the user id, password and app PIN steps (QuickAccessPinRegistration,
     * ForgotQuickAccess, ForgetMPin, MPassbookRegistration): null once the next step shows, or the
     * bank's refusal that a toast shows.
     */
    static String step(Activity screen, int button, int next) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        TestBank.await(() -> screen.findViewById(next).getVisibility() == View.VISIBLE || ShadowToast.shownToastCount() > toasts);
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** Proves the user id and password, then sets the app PIN; returns the message shown 2.5 s later. */
    static String mapAppPin(Activity screen, String loginId, String password, String pin) throws InterruptedException {
        type(screen, R.id.edtCustIdstep_1, loginId);
        step(screen, R.id.btnNextstep_2, R.id.verifyCustIdstep_2);
        type(screen, R.id.edtCustPasswordstep_2, password);
        step(screen, R.id.btnNextstep_3, R.id.verifyAppPinstep_3);
        return setAppPin(screen, pin, pin);
    }

    /** Types the app PIN and its confirmation and finishes; returns the message of the dialog shown 2.5 s later, or null where none shows. */
    static String setAppPin(Activity screen, String pin, String confirm) throws InterruptedException {
        type(screen, R.id.edtAppPin, pin);
        type(screen, R.id.edtCnfAppPin, confirm);
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btnFinish).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return ShadowDialog.getLatestDialog() == before ? null : message(ShadowDialog.getLatestDialog());
    }

    /** Clicks and returns the PDF file that the viewer the click starts is given. */
    static File viewedPdf(Activity screen, int button, String name) throws InterruptedException {
        screen.findViewById(button).performClick();
        TestBank.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File file = new File(viewer.getData().getPath());
        assertEquals(name, file.getName());
        return file;
    }
}
