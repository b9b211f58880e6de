/*
 * Robolectric tests of MainActivity's screens, popups, ambient animation and update checks, run
 * against TestServers. setUp always publishes release 2, so any check that reaches the manifest
 * finds an update. Helpers walk the view tree by type or text and click by label. Tests then check
 * which views make up each screen and how the news and update popups are ordered. They also check
 * when the ambient background animates, and how the once-a-day limit holds across pause and
 * resume.
 */
package ph.synobex.iptv;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.synobex.iptv.TestServers.awaitUpdateWork;
import static ph.synobex.iptv.TestServers.find;
import static ph.synobex.iptv.TestServers.shows;
import static ph.synobex.iptv.TestServers.text;
import static ph.synobex.iptv.TestServers.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestServers servers;

    @Before public void start() throws Exception {
        servers = new TestServers();
        // With this in place, a missing update popup can only mean no check ran or the popup was
        // held back.
        servers.release(2, "apk".getBytes(StandardCharsets.UTF_8));
    }

    @After public void stop() throws Exception {
        servers.close();
    }

    private static View content(MainActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Idling the main looper after the click runs whatever the click posted, such as a dialog
     * being shown, before the caller asserts.
     */
    private static void click(View root, String label) {
        text(root, label).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static MainActivity signIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click replaces the login content with the dashboard and starts the startup notices.
        click(content(activity), "Sign In");
        return activity;
    }

    private static void opaqueShader(Paint paint) {
        // The paint's alpha is read from its colour, as a device keeps it.
        if (paint.getShader() != null) assertEquals(255, Color.alpha(paint.getColor()));
    }

    private static boolean updatePopupShown() {
        return shows(ShadowDialog.getLatestDialog(), "New Update Available");
    }

    @Test public void startShowsLoginScreenAndLogsStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = content(activity);
        // Exactly one ambient view means screen() ran once and nothing extra was stacked.
        assertEquals(1, find(root, NewworldAmbientBackgroundView.class).size());
        assertEquals(1, find(root, NewworldLoginSceneView.class).size());
        View mark = find(root, NewworldLoginMarkView.class).get(0);
        assertTrue(((View) mark.getParent()).getBackground() instanceof NewworldLoginGlassBackground);
        assertTrue(text(root, "Newworld+") != null);
        assertTrue(AppDiagnostics.read(activity).contains(" APP_START sdk=35\n"));
        assertFalse(activity.isDashboardForNotices());
    }

    @Test public void signInShowsDrawnDashboardThenUpdatePopupAndManualCheck() throws Exception {
        servers.announce(false, "Unused", "Not shown.");
        MainActivity activity = signIn();
        View root = content(activity);
        assertTrue(activity.isDashboardForNotices());
        assertEquals(1, find(root, NewworldAmbientBackgroundView.class).size());
        View art = find(root, NewworldDashboardArtView.class).get(0);
        assertTrue(((View) art.getParent()).getBackground() instanceof NewworldDashboardHeroBackground);
        assertEquals(1, find(root, NewworldDashboardBannerPanelsView.class).size());
        Button check = (Button) text(root, "Check for Updates");
        assertTrue(check.getBackground() instanceof NewworldDashboardCardBackground);
        View window = activity.getWindow().getDecorView();
        // Drawing the whole window into a bitmap sized to it runs every view's drawing at real
        // size before the paint checks.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // Gradients stay opaque on every frame, whatever alpha the colour drawn before them left.
        Canvas frames = new Canvas() {
            @Override public void drawRect(float l, float t, float r, float b, Paint p) { opaqueShader(p); }
            @Override public void drawCircle(float x, float y, float radius, Paint p) { opaqueShader(p); }
            @Override public void drawRoundRect(float l, float t, float r, float b, float rx, float ry, Paint p) { opaqueShader(p); }
            @Override public void drawPath(Path path, Paint p) { opaqueShader(p); }
        };
        View banner = find(root, NewworldDashboardBannerPanelsView.class).get(0);
        // Two passes, so the second frame draws with whatever paint state the first left behind.
        for (int i = 0; i < 2; i++) { art.draw(frames); banner.draw(frames); ((View) art.getParent()).getBackground().draw(frames); }

        // An inactive announcement shows no news: the update popup follows at once.
        waitFor(MainActivityTest::updatePopupShown);
        // Only one dialog was ever shown, so the inactive announcement produced no news popup.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        awaitUpdateWork();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Later");

        check.performClick();
        assertEquals("Checking Newworld+ updates...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("New Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test public void activeAnnouncementShowsNewsThenUpdatePopup() throws Exception {
        servers.announce(true, "Maintenance tonight", "Channels pause at 2 AM.");
        MainActivity activity = signIn();
        waitFor(() -> shows(ShadowDialog.getLatestDialog(), "Maintenance tonight"));
        Dialog news = ShadowDialog.getLatestDialog();
        assertTrue(shows(news, "Channels pause at 2 AM."));
        // No manifest fetch yet: the startup check waits until the news popup is closed.
        assertEquals(0, servers.manifestRequests.get());
        click(news.getWindow().getDecorView(), "OK");
        waitFor(MainActivityTest::updatePopupShown);
        awaitUpdateWork();

        // The popup's Update Now starts the install, which first asks for install approval.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Update Now");
        assertEquals("Allow Newworld+ updates", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test public void announcementWithEmptyTitleIsSkipped() throws Exception {
        // A title of only a space counts as empty and is skipped like an inactive announcement.
        servers.announce(true, " ", "No title.");
        signIn();
        waitFor(MainActivityTest::updatePopupShown);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** True when the ambient view draws new frames as time passes. */
    private static boolean animating(NewworldAmbientBackgroundView ambient) {
        // The first idle flushes work already pending, so the flag cleared next reflects only the
        // 200 ms that follow.
        ShadowLooper.idleMainLooper();
        shadowOf(ambient).clearWasInvalidated();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return shadowOf(ambient).wasInvalidated();
    }

    private static NewworldAmbientBackgroundView ambient(ActivityController<MainActivity> controller) {
        return find(content(controller.get()), NewworldAmbientBackgroundView.class).get(0);
    }

    @Test public void pauseStopsAmbientFramesAndResumeRestartsThem() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NewworldAmbientBackgroundView ambient = ambient(controller);
        assertTrue(animating(ambient));
        controller.pause();
        assertFalse(animating(ambient));
        controller.resume();
        assertTrue(animating(ambient));
    }

    @Test public void powerSaveOrZeroAnimatorScaleHoldsAmbientStill() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        assertFalse(animating(ambient(Robolectric.buildActivity(MainActivity.class).setup())));
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(false);
        // A zero animator duration scale, like power-save mode, must leave a freshly built
        // background still.
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        assertFalse(animating(ambient(Robolectric.buildActivity(MainActivity.class).setup())));
    }

    @Test public void resumedDashboardChecksAgainOnlyADayAfterStartupCheck() throws Exception {
        servers.announce(false, "", "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(content(controller.get()), "Sign In");
        waitFor(MainActivityTest::updatePopupShown);
        awaitUpdateWork();
        controller.pause().resume();
        awaitUpdateWork();
        assertEquals(1, servers.manifestRequests.get());
        // No AlertDialog appears, so the resume right after the startup check showed nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A day on: the stored check time is moved back, since jumping the clock would replay a
        // day of display frames.
        SharedPreferences prefs = controller.get().getPreferences(Context.MODE_PRIVATE);
        // The activity's own preferences hold the last check time, in milliseconds, under this
        // key.
        long last = prefs.getLong("last_update_check", 0L);
        // Moving it back by 25 h (90,000,000 ms) puts the last check more than a day ago.
        prefs.edit().putLong("last_update_check", last - Duration.ofHours(25).toMillis()).commit();
        controller.pause().resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The resume now makes a second manifest fetch.
        assertEquals(2, servers.manifestRequests.get());
    }
}
