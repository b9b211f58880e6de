/*
 * Builds a login screen and then a dashboard, both in code, on one activity. Each screen goes
 * through screen(), which creates a new ambient background view and stores it in the shared field.
 * onResume and onPause switch that view's animation on and off. Clicking Sign In builds the
 * dashboard, which sets dashboardShown. That flag gates the update check made on resume, and
 * isDashboardForNotices reports it. noticesStarted makes the news-then-update popups start on the
 * first dashboard build only.
 */
package ph.synobex.iptv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Launcher: the login screen, then the dashboard, both built in code. */
public final class MainActivity extends Activity {
    /**
     * Replaced on every screen() call, so lifecycle callbacks reach only the current screen's
     * background. onCreate sets it through showLogin before onResume can run.
     */
    private NewworldAmbientBackgroundView ambient;
    /**
     * Never cleared once set, so after sign-in every later resume makes the daily check.
     */
    private boolean dashboardShown = false;
    private boolean noticesStarted = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view is built. AppDiagnosticsTest shows it logs an APP_START entry and
        // wraps the default uncaught-exception handler, so a crash while building the login screen
        // is still recorded.
        AppDiagnostics.install(this);
        showLogin();
    }

    /**
     * Density-independent units to pixels, rounded; with density 1.5, dp(108) = 162 and dp(24) =
     * 36.
     */
    private int dp(float v) { return Math.round(getResources().getDisplayMetrics().density * v); }

    /** A full-screen frame with the scene's ambient view at the back. */
    private FrameLayout screen(int scene) {
        FrameLayout root = new FrameLayout(this);
        // Reassigning the field here, not in showLogin or showDashboard, keeps the pause and
        // resume calls pointed at whichever screen was built last.
        ambient = new NewworldAmbientBackgroundView(this, scene, NewworldAmbientBackgroundView.STANDARD);
        root.addView(ambient, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        return root;
    }

    private void showLogin() {
        // FrameLayout draws its children in the order they are added: the ambient view first, then
        // the scene view, then the glass panel on top.
        FrameLayout root = screen(NewworldAmbientBackgroundView.LOGIN);
        root.addView(new NewworldLoginSceneView(this), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(dp(24), dp(24), dp(24), dp(24));
        panel.setBackground(new NewworldLoginGlassBackground(getResources().getDisplayMetrics().density));
        panel.addView(new NewworldLoginMarkView(this), new LinearLayout.LayoutParams(dp(108), dp(84)));
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(24);
        name.setTextColor(0xFFEAF5FF);
        name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        panel.addView(name, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        Button signIn = new Button(this);
        signIn.setText("Sign In");
        // Sign-in itself is not part of this code: the button stands in for it.
        signIn.setOnClickListener(v -> showDashboard());
        panel.addView(signIn, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // The panel is a fixed 320 dp wide and as tall as its content, centred over the scene.
        root.addView(panel, new FrameLayout.LayoutParams(dp(320), WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    private void showDashboard() {
        FrameLayout root = screen(NewworldAmbientBackgroundView.DASHBOARD);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(16), dp(16), dp(16), dp(16));
        FrameLayout hero = new FrameLayout(this);
        hero.setBackground(new NewworldDashboardHeroBackground());
        hero.addView(new NewworldDashboardArtView(this), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // With height 0 and weight 1, the hero and the banner split equally whatever height is
        // left after the 56 dp button and the 12 dp margins.
        column.addView(hero, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        LinearLayout.LayoutParams banner = new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f);
        banner.topMargin = dp(12);
        column.addView(new NewworldDashboardBannerPanelsView(this), banner);
        Button check = new Button(this);
        check.setText("Check for Updates");
        check.setTextColor(0xFFFFFFFF);
        check.setBackground(new NewworldDashboardCardBackground(NewworldDashboardCardBackground.QUICK_SETTINGS));
        // The manual check shows a toast and always ends in a dialog, even when already up to
        // date, as IptvUpdateManagerTest checks.
        check.setOnClickListener(v -> IptvUpdateManager.check(this, true));
        LinearLayout.LayoutParams checkLp = new LinearLayout.LayoutParams(WRAP_CONTENT, dp(56));
        checkLp.topMargin = dp(12);
        column.addView(check, checkLp);
        root.addView(column, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        setContentView(root);
        dashboardShown = true;
        // Startup notices come once, on the first showing of the dashboard.
        if (!noticesStarted) {
            noticesStarted = true;
            // The runnable runs once the news popup is done, or right away when there is no active
            // news. checkStartup shows nothing unless isDashboardForNotices is true, so the flag
            // must be set before this call.
            NewworldDashboardPopups.showNewsThenUpdate(this, () -> IptvUpdateManager.checkStartup(this));
        }
    }

    /** Startup notices show only over the dashboard. */
    boolean isDashboardForNotices() { return dashboardShown; }

    @Override protected void onResume() {
        super.onResume();
        // Before sign-in dashboardShown is false, so the resume that follows onCreate makes no
        // update check.
        ambient.setActivityVisible(true);
        // Throttled to once a day, counted from the startup check.
        if (dashboardShown) IptvUpdateManager.check(this, false);
    }

    @Override protected void onPause() {
        // Frames stop before the superclass pause; MainActivityTest checks that a paused
        // activity's background is no longer invalidated.
        ambient.setActivityVisible(false);
        super.onPause();
    }
}
