package com.lanvilix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import bankservice.BankService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

/**
 * Starts the stand-in bank service (stubs/bank-service) in this JVM, fresh from its data file,
 * and drives the app's start and sign-in as a phone runs them.
 */
public final class TestBank {
    static final String ANDROID_ID = "5a1b2c3d4e5f6071";
    /** A change that leaves the reply as it is but for its checksum, which then no longer matches. */
    public static final UnaryOperator<String> WRONG_CHECKSUM = reply -> reply.replace("&lt;VSTLCHECKSUM&gt;", "&lt;VSTLCHECKSUM&gt;0");
    /** A change that puts the server's HTML error page in place of the reply. */
    public static final UnaryOperator<String> ERROR_PAGE = reply -> "<!DOCTYPE html><html></html>";
    private static BankService running;

    private TestBank() {
    }

    /** A fresh bank on https 127.0.0.1:443 (or -Dbank.address), the port the app's URLs name; waits while another run holds it. */
    public static synchronized BankService start() throws Exception {
        if (running != null) {
            running.stop();
        }
        BankService bank = new BankService(Paths.get(System.getProperty("bank.data")));
        for (int tries = 0; ; tries++) {
            try {
                running = bank.start(System.getProperty("bank.address", "127.0.0.1"), 443, System.getProperty("bank.keystore"), System.getProperty("bank.keystore.password"));
                return running;
            } catch (BindException busy) {
                if (tries == 120) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Until the next start(), the bank's replies of that web method reach the app passed through change (see BankService.changeReplies). */
    public static void changeReplies(String method, UnaryOperator<String> change) {
        running.changeReplies(method, change);
    }

    /** Runs the main looper until the condition holds (the app's request threads post their results to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Starts Splash as a phone does (permissions granted, a location fix) and returns the screen it goes on to. */
    public static Intent startSplash() throws Exception {
        return shadowOf(runSplash()).getNextStartedActivity();
    }

    /** Runs Splash as a phone does, until it finishes; returns it. */
    public static Splash runSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(new Splash().requiredPermissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        await(() -> !shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-1.2864);
        fix.setLongitude(36.8172);
        shadowOf(locations).simulateLocation(fix);
        await(splash::isFinishing);
        return splash;
    }

    /** This device bound to the user, as LoginActivityNew's OTP step leaves the bank and the app. */
    public static void bindDevice(String loginId) {
        Map<String, String> user = running.bank().find("user", "loginid", loginId);
        user.put("device", ANDROID_ID + new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.putString(app, SessionActivity.deviceBindUserIdKey, loginId);
        PreferenceHelper.putString(app, SessionActivity.deviceBindUserIdOldKey, user.get("userid"));
        PreferenceHelper.putString(app, SessionActivity.deviceBindMobNoKey, user.get("mobile"));
        PreferenceHelper.putString(app, SessionActivity.deviceBindCustIdKey, user.get("custno"));
        PreferenceHelper.putString(app, SessionActivity.termsAcceptedKey, "1");
    }

    /** The sign-in screen that Splash opens on a device bound to the user. */
    public static loginnew signInScreen(String loginId) throws Exception {
        bindDevice(loginId);
        return Robolectric.buildActivity(loginnew.class, startSplash()).setup().get();
    }

    /** Signs in on a bound device with the password, from Splash; returns the screen loginnew goes on to. */
    public static Intent signIn(String loginId, String password) throws Exception {
        loginnew screen = signInScreen(loginId);
        ((EditText) screen.findViewById(R.id.txtpassword)).setText(password);
        screen.findViewById(R.id.button1).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Signs in the bank's first user, who has every menu right. */
    public static Intent signIn() throws Exception {
        return signIn("JWANJIRU", "Secret@123");
    }

    /**
     * The screen that a menu row starts in the signed-in app: MainActivity at the menu position
     * (as the home tiles and the drawer open it), the row with that menu id (or, in a menu whose
     * rows have none, that label) clicked, and the started screen created, started and resumed.
     */
    public static <T extends Activity> T openFromMenu(int menuPosition, String menuId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("com.vstl.mbank.menuposition", menuPosition)).setup().get();
        return openRow(main, main.findViewById(R.id.accList), menuId, screen);
    }

    /** The screen that a row of the other-services menu starts, the menu started on its own (nothing in the app starts its tab home). */
    public static <T extends Activity> T openFromOtherServices(String menuId, Class<T> screen) {
        othmenu menu = Robolectric.buildActivity(othmenu.class).setup().get();
        return openRow(menu, menu.getListView(), menuId, screen);
    }

    /** Clicks the menu's row with that menu id or label; returns the screen it starts, created, started and resumed. */
    private static <T extends Activity> T openRow(Activity menu, ListView rows, String menuId, Class<T> screen) {
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            Map<?, ?> item = (Map<?, ?>) rows.getAdapter().getItem(row);
            if (menuId.equals(item.get("menuid")) || menuId.equals(item.get("desc"))) {
                rows.performItemClick(null, row, row);
                Intent started = shadowOf(menu).getNextStartedActivity();
                if (!screen.getName().equals(started.getComponent().getClassName())) {
                    throw new AssertionError("row " + menuId + " starts " + started.getComponent().getClassName());
                }
                return Robolectric.buildActivity(screen, started).setup().get();
            }
        }
        throw new AssertionError(menu.getClass().getSimpleName() + " has no row " + menuId);
    }

    /** True where the screen has started the home screen (the started intent is taken). */
    private static boolean startsHome(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next != null && index.class.getName().equals(next.getComponent().getClassName());
    }

    /**
     * Types the password (field txtpassword) or the MPIN (txtpasswordMpin) on the sign-in screen and
     * submits it; returns the message the screen then shows, "" where it goes on to the next screen.
     */
    public static String submitSignIn(loginnew screen, int field, String secret) throws InterruptedException {
        boolean mpin = field == R.id.txtpasswordMpin;
        TextView shown = screen.findViewById(mpin ? R.id.strMsgMPin : R.id.strMsg);
        shown.setText("");
        ((EditText) screen.findViewById(field)).setText(secret);
        screen.findViewById(mpin ? R.id.button1Mpin : R.id.button1).performClick();
        await(() -> shown.getText().length() > 0 || shadowOf(screen).peekNextStartedActivity() != null);
        return shown.getText().toString();
    }

    /** Signs in on the bound device with the password or the MPIN (see submitSignIn): true where the home screen opens. */
    public static boolean signsIn(String loginId, int field, String secret) throws Exception {
        loginnew screen = signInScreen(loginId);
        submitSignIn(screen, field, secret);
        return startsHome(screen);
    }

    /** The quick-access PIN sign-in of LoginActivity: true where the home screen opens. */
    public static boolean quickAccessSignsIn(String pin) throws InterruptedException {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.txtQuickAccess).performClick();
        Screens.typePin(screen, pin);
        screen.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        await(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return startsHome(screen);
    }

    /** Fingerprint sign-in on loginnew, which sends the MPIN stored for it, on a device bound to JWANJIRU: true where the home screen opens. */
    public static boolean fingerprintSignsIn() throws Exception {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        Application app = RuntimeEnvironment.getApplication();
        bindDevice("JWANJIRU");
        PreferenceHelper.putString(app, "FINGERPRINTENABLE", "1");
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        loginnew screen = Robolectric.buildActivity(loginnew.class, startSplash()).setup().get();
        TextView shown = screen.findViewById(R.id.strMsgMPin);
        screen.findViewById(R.id.secuView1Login).performClick();
        sensor.authenticationSucceeds();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null || shown.getText().length() > 0);
        return startsHome(screen);
    }

    /** The balance the bank holds for the account. */
    public static String balance(String acno) {
        return running.bank().account(acno).get("balance");
    }

    /** The record of the type that the bank took last. */
    public static Map<String, String> latest(String type) {
        List<Map<String, String>> records = running.bank().all(type);
        return records.get(records.size() - 1);
    }

    /** The bytes of a file the bank serves (stubs/bank-service/files). */
    public static byte[] served(String file) throws IOException {
        return Files.readAllBytes(Paths.get(System.getProperty("bank.data")).resolveSibling("files/" + file));
    }

    /** The text of the last SMS the bank sent. */
    public static String lastSms() {
        List<String> outbox = running.bank().outbox;
        return outbox.get(outbox.size() - 1);
    }

    /** The OTP in the last SMS the bank sent: its last six digits. */
    public static String lastOtp() {
        String sms = lastSms();
        return sms.substring(sms.length() - 6);
    }

    /** An OTP that is not the one the bank sent last. */
    public static String wrongOtp() {
        return "000000".equals(lastOtp()) ? "111111" : "000000";
    }

    /** Points the services that the code gives a fixed address for (PreferenceHelper.serviceUrl) at the stand-in, through the app's setting. */
    public static void serveFixedAddresses() {
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), PreferenceHelper.SERVICE_ADDRESS_KEY, "https://ebanking.bank.example");
    }

    /** Runs the main looper until the app calls System.exit, which is stopped there; fails if it never does. */
    @SuppressWarnings("removal")
    public static void awaitExit() throws InterruptedException {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            await(() -> false);
        } catch (ExitTrapped exit) {
            return;
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static final class ExitTrapped extends SecurityException {
    }
}
