package com.lanvilix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import bankservice.BankService;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the stand-in bank service (stubs/bank-service) in this JVM, fresh from its data file, and waits on the app. */
public final class TestBank {
    private static BankService running;

    private TestBank() {
    }

    /** A fresh bank on https 127.0.0.1:443, the port the app's URLs name. */
    public static synchronized BankService start() throws Exception {
        if (running != null) {
            running.stop();
        }
        running = new BankService(Paths.get(System.getProperty("bank.data")))
                .start(443, System.getProperty("bank.keystore"), System.getProperty("bank.keystore.password"));
        return running;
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
}
