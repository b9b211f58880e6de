/*
 * Checks a JSON release manifest over HTTPS, offers newer builds to the user, downloads the APK,
 * verifies its SHA-256 against the manifest and hands it to the Android package installer. check
 * starts on the caller's thread, moves network work to a single background executor and posts
 * every dialog back to the main looper. downloadAndInstall follows the same pattern and, once the
 * file is verified and renamed to the location UpdateApkProvider names, calls install. One BUSY
 * flag is claimed by both checking and downloading, so at most one of them runs at a time.
 */
package ph.synobex.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class IptvUpdateManager {
    public static final String MANIFEST_URL =
            "https://app-updates.example/downloads/iptv-update.json";
    /**
     * Only host accepted in APK URLs by validApkUrl.
     */
    private static final String HOST = "app-updates.example";
    private static final String APK_PREFIX = "/downloads/Newworld-IPTV-";
    /**
     * 24 hours, 86,400,000 ms; it throttles only automatic checks that are neither manual nor
     * startup.
     */
    private static final long CHECK_INTERVAL_MS = 24L * 60L * 60L * 1000L;
    /**
     * 104,857,600 bytes, enforced against both the declared length and the running byte count.
     */
    private static final int MAX_APK_BYTES = 100 * 1024 * 1024;
    private static final Handler UI = new Handler(Looper.getMainLooper());
    /**
     * One thread, so queued manifest checks and downloads run one after another.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    /**
     * Set by compareAndSet before work is queued and cleared in each task's finally block.
     */
    private static final AtomicBoolean BUSY = new AtomicBoolean(false);

    private IptvUpdateManager() {}

    /**
     * manual checks skip the daily throttle and show toasts plus the up-to-date and failure
     * dialogs.
     */
    public static void check(final Activity activity, final boolean manual) {
        check(activity, manual, false);
    }

    /**
     * Startup checks also skip the throttle but stay silent unless an update is found.
     */
    public static void checkStartup(final Activity activity) {
        check(activity, false, true);
    }

    private static void check(final Activity activity, final boolean manual, final boolean startup) {
        if (activity == null || activity.isFinishing()) return;
        long now = System.currentTimeMillis();
        // Example: last = 1,000,000 and now is one hour later at 4,600,000; the gap of 3,600,000
        // is under 86,400,000, so the check is skipped. If the clock went backwards (now < last),
        // the check runs.
        if (!manual && !startup) {
            SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
            long last = prefs.getLong("last_update_check", 0L);
            if (last > 0 && now >= last && now - last < CHECK_INTERVAL_MS) return;
        }
        // If another check or a download already holds the flag, the call returns; only manual
        // callers are told why.
        if (!BUSY.compareAndSet(false, true)) {
            if (manual) Toast.makeText(activity, "Update check already running.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before any network result, so a failed check still counts toward the 24-hour
        // throttle.
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putLong("last_update_check", now).apply();
        if (manual) Toast.makeText(activity, "Checking Newworld+ updates...", Toast.LENGTH_SHORT).show();
        IO.execute(() -> {
            try {
                JSONObject m = getManifest();
                // getLong and getString throw on missing fields, which lands in the catch below as
                // a failed check; notes and min_sdk fall back to defaults.
                long code = m.getLong("version_code");
                String name = m.getString("version_name").trim();
                String url = m.getString("apk_url").trim();
                String sha = m.getString("sha256").trim().toLowerCase(Locale.ROOT);
                String notes = m.optString("notes", "Bug fixes and improvements.");
                int minSdk = m.optInt("min_sdk", 23);
                // The version code must fit in an int, the name must be 1 to 48 characters from
                // the allowed set, and sha must be exactly 64 hex digits after lowercasing. The
                // URL must pass validApkUrl and the device SDK must be at least min_sdk; any miss
                // counts as a failed check.
                if (code < 1 || code > Integer.MAX_VALUE
                        || !name.matches("[A-Za-z0-9._-]{1,48}")
                        || !sha.matches("[a-f0-9]{64}")
                        || !validApkUrl(url)
                        || minSdk > Build.VERSION.SDK_INT) {
                    throw new IOException("Invalid or incompatible update manifest");
                }
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // getLongVersionCode exists from API 28; older devices use the int versionCode.
                long current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode;
                // Not newer than the installed build: manual checks get a dialog, automatic and
                // startup checks end silently.
                if (code <= current) {
                    if (manual) UI.post(() -> {
                        if (!activity.isFinishing()) new AlertDialog.Builder(activity)
                                .setTitle("You're up to date")
                                .setMessage("Newworld+ " + pi.versionName + " is the latest available version.")
                                .setPositiveButton("OK", null).show();
                    });
                    return;
                }
                Release release = new Release(code, name, url, sha, notes);
                UI.post(() -> {
                    // The activity may have finished while the manifest was fetched, so the prompt
                    // is dropped then.
                    if (activity.isFinishing()) return;
                    // Startup prompts go through the dashboard popup and are dropped unless a
                    // MainActivity's dashboard is showing notices. Other checks use a plain dialog.
                    if (startup) {
                        if (!(activity instanceof MainActivity)
                                || !((MainActivity) activity).isDashboardForNotices()) return;
                        NewworldDashboardPopups.showUpdate((MainActivity) activity, release.version, release.notes,
                                () -> downloadAndInstall(activity, release));
                    } else new AlertDialog.Builder(activity)
                            .setTitle("New Update Available")
                            .setMessage("Version " + release.version + "\n\n" + release.notes)
                            .setPositiveButton("Update Now", (d, w) -> downloadAndInstall(activity, release))
                            .setNegativeButton("Later", null)
                            .show();
                });
                // Logged once the prompt is posted, even if a startup prompt is later dropped.
                AppDiagnostics.event(activity, "UPDATE_AVAILABLE");
            } catch (Exception e) {
                AppDiagnostics.event(activity, "UPDATE_CHECK_FAILED " + e.getClass().getSimpleName());
                if (manual) UI.post(() -> {
                    if (!activity.isFinishing()) new AlertDialog.Builder(activity)
                            .setTitle("Update check unavailable")
                            .setMessage("Unable to verify the update server. Please check your connection and try again.")
                            .setPositiveButton("OK", null).show();
                });
            } finally {
                // Released whatever the outcome; UI tasks posted above may still run afterwards.
                BUSY.set(false);
            }
        });
    }

    private static JSONObject getManifest() throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(MANIFEST_URL).openConnection();
        // With redirects off, any 3xx reply fails the status check instead of being followed
        // elsewhere.
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(8000);
        c.setReadTimeout(10000);
        c.setRequestProperty("Accept", "application/json");
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("Manifest request failed");
            // A declared length over the cap fails early; an unknown length (-1) passes, and the
            // loop then stops at more than 16,384 actual bytes.
            if (c.getContentLengthLong() > 16_384L) throw new IOException("Manifest too large");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    out.write(b, 0, n);
                    if (out.size() > 16_384) throw new IOException("Manifest too large");
                }
            }
            // Bytes are decoded as UTF-8; text that is not a JSON object throws and becomes a
            // failed check.
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }

    /**
     * Example: a URL on HOST with path /downloads/Newworld-IPTV-2.1.apk passes. Any explicit port
     * (even 443), user info, query, fragment, path containing "..", or path outside the two
     * allowed forms fails.
     */
    private static boolean validApkUrl(String value) {
        try {
            URL u = new URL(value);
            return "https".equalsIgnoreCase(u.getProtocol())
                    && HOST.equalsIgnoreCase(u.getHost())
                    && u.getPort() == -1
                    && u.getUserInfo() == null
                    && u.getQuery() == null
                    && u.getRef() == null
                    && (u.getPath().equals("/downloads/Newworld+.apk")
                            || u.getPath().startsWith(APK_PREFIX))
                    && u.getPath().endsWith(".apk")
                    && !u.getPath().contains("..");
        } catch (Exception e) {
            // Malformed or unparsable URLs are rejected rather than thrown.
            return false;
        }
    }

    private static void downloadAndInstall(final Activity activity, final Release release) {
        // From Android 8 the app needs per-app approval to install packages. Without it nothing is
        // downloaded; the user is sent to settings and must start the update again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            new AlertDialog.Builder(activity)
                    .setTitle("Allow Newworld+ updates")
                    .setMessage("Android requires your approval before Newworld+ can install APK updates. Enable 'Allow from this source', then return here and select Check for Updates again.")
                    .setPositiveButton("Open Android settings", (d, w) -> {
                        try {
                            Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(i);
                        } catch (Exception e) {
                            Toast.makeText(activity, "Please enable installation approval in Android settings.", Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
            return;
        }
        // Claimed before the progress dialog appears, so a running check or another download
        // blocks this one.
        if (!BUSY.compareAndSet(false, true)) {
            Toast.makeText(activity, "An update operation is already running.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set by the dialog's Cancel button and polled by the download loop on the executor
        // thread.
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setTitle("Downloading verified update");
        progress.setMessage("Preparing secure download...");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (d, w) -> cancelled.set(true));
        progress.show();
        IO.execute(() -> {
            File target = UpdateApkProvider.downloadLocation(activity);
            // Bytes go to update.part beside the target, so the target only appears after the hash
            // matches and the rename succeeds.
            File partial = new File(target.getParentFile(), "update.part");
            try {
                if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
                    throw new IOException("Cache directory unavailable");
                }
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                URL url = new URL(release.url);
                // The URL is checked again here, at download time, against the same rules as the
                // manifest check.
                if (!validApkUrl(release.url)) throw new IOException("Untrusted APK location");
                HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(12000);
                c.setReadTimeout(20000);
                try {
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("APK download failed");
                    long total = c.getContentLengthLong();
                    // getContentLengthLong returns -1 when unknown, so this only catches an
                    // oversized declared length; the loop enforces the cap on real bytes.
                    if (total > MAX_APK_BYTES) throw new IOException("APK too large");
                    UI.post(() -> {
                        if (!activity.isFinishing()) {
                            // Unknown length keeps the bar indeterminate; otherwise progress runs
                            // as a percentage from 0 to 100.
                            progress.setIndeterminate(total <= 0);
                            if (total > 0) {
                                progress.setMax(100);
                                progress.setProgress(0);
                            }
                        }
                    });
                    long read = 0;
                    int lastProgress = -1;
                    try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(partial)) {
                        byte[] b = new byte[8192];
                        int n;
                        while ((n = in.read(b)) != -1) {
                            // Cancel is noticed at the next 8 KiB chunk. The throw goes to the
                            // catch below, which deletes the partial file and skips the failure
                            // dialog.
                            if (cancelled.get()) throw new IOException("Cancelled");
                            read += n;
                            if (read > MAX_APK_BYTES) throw new IOException("APK too large");
                            out.write(b, 0, n);
                            digest.update(b, 0, n);
                            if (total > 0) {
                                // Example: total 2,000,000, after 100,000 bytes p = 5, which is at
                                // least -1 + 5, so it is posted; the next post waits for p ≥ 10.
                                // read ≤ MAX_APK_BYTES keeps read * 100 well within a long.
                                int p = (int) Math.min(100L, read * 100 / total);
                                if (p >= lastProgress + 5) {
                                    lastProgress = p;
                                    UI.post(() -> {
                                        if (!activity.isFinishing()) progress.setProgress(p);
                                    });
                                }
                            }
                        }
                        // Forces the bytes to storage before the stream closes and the file is
                        // hashed and renamed.
                        out.getFD().sync();
                    }
                    // An empty body, or one whose length differs from a declared length, is
                    // rejected.
                    if (read <= 0 || (total > 0 && read != total)) throw new IOException("Incomplete APK");
                } finally {
                    c.disconnect();
                }
                StringBuilder hash = new StringBuilder();
                // Masking with 0xff gives 0–255 per byte, so the 32 digest bytes become 64
                // lowercase hex digits, the same form as release.sha.
                for (byte b : digest.digest()) hash.append(String.format(Locale.ROOT, "%02x", b & 0xff));
                // SecurityException is still caught by the general catch below, so a mismatch
                // reports like any other failure.
                if (!hash.toString().equals(release.sha)) throw new SecurityException("Update checksum mismatch");
                // An earlier file at the target is removed first; if it cannot be, the update
                // fails.
                if (target.exists() && !target.delete()) throw new IOException("Cache locked");
                if (!partial.renameTo(target)) throw new IOException("Cannot finalize update");
                if (cancelled.get()) throw new IOException("Cancelled");
                AppDiagnostics.event(activity, "UPDATE_HASH_VERIFIED");
                UI.post(() -> {
                    try { progress.dismiss(); } catch (Exception ignored) {}
                    if (!activity.isFinishing()) install(activity);
                });
            } catch (Exception e) {
                // Only the partial file is removed on failure; the target is left as it is.
                partial.delete();
                AppDiagnostics.event(activity, "UPDATE_DOWNLOAD_FAILED " + e.getClass().getSimpleName());
                UI.post(() -> {
                    try { progress.dismiss(); } catch (Exception ignored) {}
                    // No failure dialog is shown after a user cancel.
                    if (!activity.isFinishing() && !cancelled.get()) new AlertDialog.Builder(activity)
                            .setTitle("Update not installed")
                            .setMessage("The APK download or integrity check failed. No update was installed.")
                            .setPositiveButton("OK", null).show();
                });
            } finally {
                BUSY.set(false);
            }
        });
    }

    /**
     * Builds an ACTION_VIEW intent for the content URI from UpdateApkProvider, granting the
     * installer read access through the flag and the ClipData. If starting it throws, for example
     * when no installer handles it, a dialog explains this instead.
     */
    private static void install(Activity activity) {
        try {
            Uri uri = UpdateApkProvider.uriFor(activity);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            i.setClipData(ClipData.newUri(
                    activity.getContentResolver(), "Verified Newworld+ update", uri));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppDiagnostics.event(activity, "UPDATE_INSTALLER_REQUESTED");
            activity.startActivity(i);
        } catch (Exception e) {
            AppDiagnostics.event(activity, "UPDATE_INSTALLER_UNAVAILABLE");
            new AlertDialog.Builder(activity)
                    .setTitle("Android installer unavailable")
                    .setMessage("The update was verified, but Android could not open an APK installer.")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    /**
     * Holds the manifest values after validation in check: version is version_name and sha is
     * lowercase hex.
     */
    static final class Release {
        final long code;
        final String version;
        final String url;
        final String sha;
        final String notes;

        Release(long code, String version, String url, String sha, String notes) {
            this.code = code;
            this.version = version;
            this.url = url;
            this.sha = sha;
            this.notes = notes;
        }
    }
}
