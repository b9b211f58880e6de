/*
 * Runs IptvUpdateManager against TestServers from a freshly created MainActivity that never signs
 * in. Each test publishes a release, sets install permission on the package manager shadow, and
 * starts a check. It then waits for the dialog and checks the installer intent, the cache files,
 * the diagnostics log or the count of manifest fetches. awaitUpdateWork drains the background work
 * before assertions and before the servers close.
 */
package ph.synobex.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.synobex.iptv.TestServers.awaitUpdateWork;
import static ph.synobex.iptv.TestServers.waitFor;

@RunWith(RobolectricTestRunner.class)
public class IptvUpdateManagerTest {
    /**
     * Release 1 reports up to date in sameVersionIsUpToDate, so version 2 reads as newer than the
     * running build.
     */
    private static final byte[] APK = "apk bytes of version 2".getBytes(StandardCharsets.UTF_8);
    private TestServers servers;
    private MainActivity activity;

    @Before public void start() throws Exception {
        servers = new TestServers();
        // setup() runs through resume, leaving the login screen, so isDashboardForNotices is
        // false.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After public void stop() throws Exception {
        servers.close();
    }

    /** Runs the manual check and waits for the dialog whose title it gives. */
    private AlertDialog manualCheck(String title) throws Exception {
        IptvUpdateManager.check(activity, true);
        // The toast is checked straight after the call, so it must be shown before the background
        // work starts.
        assertEquals("Checking Newworld+ updates...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Waiting for the work as well as the dialog clears the busy flag, so a following click
        // does not hit "already running".
        awaitUpdateWork();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void updateNow() throws Exception {
        // The positive button is the one titled Update Now.
        manualCheck("New Update Available").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitUpdateWork();
    }

    @Test public void updateNowDownloadsVerifiesAndHandsApkToInstaller() throws Exception {
        servers.release(2, APK);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        updateNow();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = installer.getData();
        assertEquals("content", uri.getScheme());
        // Reading through the content resolver proves the provider serves the same bytes the
        // download wrote.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(APK, in.readAllBytes());
        }
        assertTrue(AppDiagnostics.read(activity).contains(" UPDATE_HASH_VERIFIED\n"));
    }

    @Test public void updateNowWithoutInstallPermissionAsksForApprovalFirst() throws Exception {
        servers.release(2, APK);
        // The shadow keeps this setting from test to test.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        updateNow();
        assertEquals("Allow Newworld+ updates",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Without permission nothing is downloaded, and only the one manifest fetch happens.
        assertFalse(UpdateApkProvider.downloadLocation(activity).exists());
        assertEquals(1, servers.manifestRequests.get());
    }

    @Test public void hashMismatchInstallsNothing() throws Exception {
        // 32 × "ab" makes 64 hex characters, a well-formed SHA-256 that does not match the APK, so
        // verification fails after download.
        servers.release(2, APK, "ab".repeat(32));
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        updateNow();
        assertEquals("Update not installed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(UpdateApkProvider.downloadLocation(activity).exists());
        // Both the finished file and the partial download must be gone after a failed hash.
        assertFalse(new File(UpdateApkProvider.downloadLocation(activity).getParentFile(), "update.part").exists());
        assertTrue(AppDiagnostics.read(activity).contains(" UPDATE_DOWNLOAD_FAILED SecurityException\n"));
    }

    @Test public void sameVersionIsUpToDate() throws Exception {
        servers.release(1, APK);
        manualCheck("You're up to date");
    }

    @Test public void manifestWithForeignApkHostIsUnavailable() throws Exception {
        servers.release(2, APK);
        // Moving apk_url to another host makes the check fail as an IOException before any
        // download.
        servers.manifest = servers.manifest.replace("app-updates.example", "elsewhere.example");
        manualCheck("Update check unavailable");
        assertTrue(AppDiagnostics.read(activity).contains(" UPDATE_CHECK_FAILED IOException\n"));
    }

    @Test public void automaticCheckRunsAtMostOnceADay() throws Exception {
        servers.release(2, APK);
        IptvUpdateManager.check(activity, false);
        awaitUpdateWork();
        // An automatic check still shows its dialog here, though the dashboard was never shown;
        // only checkStartup is gated on it.
        assertEquals("New Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        IptvUpdateManager.check(activity, false);
        awaitUpdateWork();
        // The second automatic call within the day makes no manifest fetch.
        assertEquals(1, servers.manifestRequests.get());
    }

    @Test public void startupCheckShowsNothingWhileDashboardIsNotShown() throws Exception {
        servers.release(2, APK);
        IptvUpdateManager.checkStartup(activity);
        awaitUpdateWork();
        // Nor from an activity that has no dashboard at all.
        IptvUpdateManager.checkStartup(Robolectric.buildActivity(Activity.class).setup().get());
        awaitUpdateWork();
        // Each startup call still fetches the manifest (2 fetches); it is only the popup that is
        // held back.
        assertEquals(2, servers.manifestRequests.get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test public void manualCheckWhileBusySaysSo() throws Exception {
        servers.release(2, APK);
        IptvUpdateManager.check(activity, true);
        IptvUpdateManager.check(activity, true);
        // The second call finds the first still running and only toasts; awaitUpdateWork then lets
        // the first finish before the servers close.
        assertEquals("Update check already running.", ShadowToast.getTextOfLatestToast());
        awaitUpdateWork();
    }
}
