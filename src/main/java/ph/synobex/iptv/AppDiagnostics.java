/*
 * Keeps a small crash and event log in the app's private files directory so it can be shown or
 * reset later. install chains a default uncaught-exception handler that turns a crash into one
 * summary line through event, then records a start entry. event, read and clear all synchronize on
 * the class, so appends, reads and deletion of the shared log file never interleave. Each entry is
 * one timestamped line, and the file is restarted once it passes the size cap.
 */
package ph.synobex.iptv;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppDiagnostics {
    private static final String LOG_NAME = "iptv_diagnostics.log";
    /**
     * Size cap of 65,536 bytes; it triggers the restart in event and bounds how much read loads.
     */
    private static final int MAX_BYTES = 64 * 1024;

    private AppDiagnostics() {}

    public static void install(final Context context) {
        // The application context is held instead of the passed one, so a short-lived Activity is
        // not kept alive by the handler.
        final Context appContext = context.getApplicationContext();
        // Captured before being replaced so the earlier handler still runs after the crash is
        // logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                StringBuilder msg = new StringBuilder();
                msg.append("CRASH ").append(error == null ? "Unknown" : error.getClass().getSimpleName());
                if (error != null) {
                    StackTraceElement[] trace = error.getStackTrace();
                    // Only the top 12 frames are kept, each written as class#method:line and
                    // joined with " | " into a single line.
                    for (int i = 0; i < Math.min(trace.length, 12); i++) {
                        StackTraceElement e = trace[i];
                        msg.append(" | ").append(e.getClassName()).append('#').append(e.getMethodName()).append(':').append(e.getLineNumber());
                    }
                }
                event(appContext, msg.toString());
            } catch (Throwable ignored) {
            }
            // Logging failures above are swallowed, so this line is reached either way; with no
            // earlier handler the process is killed directly.
            if (previous != null) previous.uncaughtException(thread, error);
            else android.os.Process.killProcess(android.os.Process.myPid());
        });
        event(appContext, "APP_START sdk=" + Build.VERSION.SDK_INT);
    }

    public static synchronized void event(Context context, String text) {
        if (context == null || text == null) return;
        // Line breaks become spaces so each call adds exactly one log line, and the text is then
        // cut to 1500 characters; null context or text is ignored.
        String cleaned = text.replaceAll("[\r\n]", " ");
        if (cleaned.length() > 1500) cleaned = cleaned.substring(0, 1500);
        // Any I/O failure is swallowed, so callers such as the crash handler never receive an
        // exception from logging.
        try {
            File file = new File(context.getFilesDir(), LOG_NAME);
            // Once the log grows past the size cap, start it over with a rotation marker.
            if (file.exists() && file.length() > MAX_BYTES) {
                byte[] tail = new byte[(int) Math.min(file.length(), MAX_BYTES)];
                try (FileInputStream in = new FileInputStream(file)) {
                    int off = 0;
                    while (off < tail.length) {
                        int read = in.read(tail, off, tail.length - off);
                        if (read <= 0) {
                            break;
                        }
                        off += read;
                    }
                }
                try (FileOutputStream out = new FileOutputStream(file, false)) {
                    out.write("DIAGNOSTICS_ROTATED\n".getBytes(StandardCharsets.UTF_8));
                }
            }
            // Locale.US keeps the digits ASCII whatever the device language; the time uses the
            // device's default time zone.
            String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write((stamp + " " + cleaned + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {
        }
    }

    public static synchronized String read(Context context) {
        try {
            File file = new File(context.getFilesDir(), LOG_NAME);
            if (!file.exists()) {
                return "No diagnostics have been recorded.";
            }
            // The size is only checked before an append, so the file can pass 65,536 bytes by one
            // entry; only the first 65,536 bytes are then returned.
            int length = (int) Math.min(file.length(), MAX_BYTES);
            byte[] data = new byte[length];
            int off = 0;
            try (FileInputStream in = new FileInputStream(file)) {
                while (off < length) {
                    int read = in.read(data, off, length - off);
                    if (read <= 0) break;
                    off += read;
                }
            }
            // Only the bytes actually read are decoded; a multi-byte character cut at the cap
            // decodes as a replacement character.
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            return "Unable to read local diagnostics.";
        }
    }

    public static synchronized void clear(Context context) {
        File file = new File(context.getFilesDir(), LOG_NAME);
        if (file.exists()) file.delete();
        // The marker is written right after deletion, so the new file holds only this entry. Java
        // monitors are reentrant, so this nested synchronized call does not block.
        event(context, "DIAGNOSTICS_CLEARED");
    }
}
