package com.lanvilix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The program's start (README): the stand-in bank service, then ControlApplication and Splash
 * under Robolectric, printing each screen that comes up with its visible texts.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestBank.start();
        System.out.println("Bank service listening on https://127.0.0.1:443 (stubs/bank-service)");
        Splash splash = TestBank.runSplash();
        System.out.println("== Splash (the bank's contacts fetched, a location fix taken)");
        print(splash.getWindow().getDecorView(), "  ");
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Any start other than loginnew is built as LoginActivityNew.
        Class<? extends Activity> screen = next.getComponent().getClassName().equals(loginnew.class.getName())
                ? loginnew.class : LoginActivityNew.class;
        Activity login = Robolectric.buildActivity(screen, next).setup().get();
        TestBank.await(() -> true);
        System.out.println("== " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView(), "  ");
        Intent terms = shadowOf(login).getNextStartedActivity();
        // getNextStartedActivity returns null when the login screen started nothing.
        if (terms != null) {
            System.out.println("== on top of it: " + terms.getComponent().getShortClassName());
        }
    }

    private static void print(View view, String indent) {
        // An invisible view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before TextView because EditText is a TextView subclass; it prints as [hint:
        // text], even when the text is empty.
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // Children are printed at the same indent, so the dump is flat.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
