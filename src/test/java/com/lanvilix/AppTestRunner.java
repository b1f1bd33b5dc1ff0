package com.lanvilix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric's runner, with org.apache.http loaded from httpclient and not from android-all,
 * whose SSLSocketFactory does not fit httpclient's https scheme, and the stand-in bank service
 * loaded once for all tests; each test's application ends with its idle timer, as a phone's does.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("bankservice.")
                .build();
    }

    /**
     * Ends the idle timer that this test's ControlApplication started: left running, it would time
     * out the screens of a later test (its broadcast reaches whichever test runs) once idle long enough.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Thread timer = (Thread) bootstrappedMethod.getDeclaringClass().getClassLoader()
                    .loadClass("com.lanvilix.ControlApplication").getField("inactivityTimer").get(null);
            Field stopped = timer.getClass().getDeclaredField("stopped");
            stopped.setAccessible(true);
            stopped.setBoolean(timer, true);
            timer.interrupt();
            timer.join();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
