package ro.ralnora.elefantmobile;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Crashlytics exits the JVM on an uncaught exception when no other handler was installed before
 * it; a default handler set first keeps Surefire's fork alive.
 */
public class KeepForkAliveListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
    }
}
