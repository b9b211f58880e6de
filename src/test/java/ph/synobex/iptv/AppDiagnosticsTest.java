/*
 * Robolectric tests of the AppDiagnostics log, read back as text through the application context.
 * They cover the message for an empty log, how a line is formed, clearing, rotation by size, and
 * the crash hook installed by install().
 */
package ph.synobex.iptv;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDiagnosticsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test public void readBeforeAnyEventSaysSo() {
        assertEquals("No diagnostics have been recorded.", AppDiagnostics.read(context));
    }

    @Test public void eventIsStampedKeptOnOneLineAndCapped() {
        AppDiagnostics.event(context, "first\nsecond\rthird");
        AppDiagnostics.event(context, "x".repeat(2000));
        String[] lines = AppDiagnostics.read(context).split("\n");
        assertEquals(2, lines.length);
        // CR and LF in a message become spaces, so one event is always one line, after a timestamp
        // and a space.
        assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d first second third"));
        // The prefix is 19 timestamp characters plus a space (20), and the 2000-character message
        // is cut to 1500.
        assertEquals(20 + 1500, lines[1].length());
    }

    @Test public void clearLeavesOnlyTheMarker() {
        AppDiagnostics.event(context, "OLD");
        AppDiagnostics.clear(context);
        String log = AppDiagnostics.read(context);
        assertTrue(log, log.endsWith(" DIAGNOSTICS_CLEARED\n"));
        assertEquals(1, log.split("\n").length);
    }

    @Test public void logPast64KiBStartsOverWithRotationMarker() {
        // 44 lines of 1516 bytes pass 64 KiB, so the next event rotates.
        for (int i = 0; i < 44; i++) AppDiagnostics.event(context, "FILL " + "y".repeat(1490));
        AppDiagnostics.event(context, "AFTER");
        String[] lines = AppDiagnostics.read(context).split("\n");
        // The rotation marker line carries no timestamp, and only the new event follows it.
        assertEquals("DIAGNOSTICS_ROTATED", lines[0]);
        assertEquals(2, lines.length);
        assertTrue(lines[1].endsWith(" AFTER"));
    }

    @Test public void uncaughtErrorIsLoggedThenReachesPreviousHandler() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reached = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reached.add(e));
        try {
            AppDiagnostics.install(context);
            IllegalStateException error = new IllegalStateException("boom");
            // The installed handler is called directly rather than by letting a thread die, so the
            // test stays on one thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            String log = AppDiagnostics.read(context);
            assertTrue(log, log.contains(" APP_START sdk=35\n"));
            // A crash line gives the exception's simple name, then "|" and the class and method
            // where it was raised.
            assertTrue(log, log.contains(" CRASH IllegalStateException | ph.synobex.iptv.AppDiagnosticsTest#"));
            assertEquals(1, reached.size());
            assertSame(error, reached.get(0));
        } finally {
            // Restored so later tests do not inherit the wrapping handler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
