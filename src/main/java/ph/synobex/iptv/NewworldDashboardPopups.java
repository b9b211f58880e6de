/*
 * Shows the Dashboard's startup announcement and update dialogs, both built in code.
 * showNewsThenUpdate fetches a small JSON feed on a background thread. Back on the UI thread it
 * either shows a news dialog that runs the next step when dismissed, or runs the next step at
 * once. The caller's next step is skipped entirely if the activity is finishing or no longer on
 * the dashboard. showNews and showUpdate both go through showDialog, which picks sizes, texts and
 * buttons from its update flag; the small helpers build gradients, text, layout params and
 * focus-aware buttons.
 */
package ph.synobex.iptv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/** Launch announcement and update dialogs shown from the Dashboard. */
public final class NewworldDashboardPopups {
    /**
     * A timestamp query is appended per request, so each fetch uses a distinct URL.
     */
    private static final String NEWS_URL = "https://announcements.example/downloads/app-announcement.json";
    /**
     * One worker thread shared by all calls, so overlapping fetches run one after another.
     */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();

    private NewworldDashboardPopups() { }

    /**
     * Runs next on the UI thread, either straight away or after the news dialog closes, and only
     * while the activity reports the dashboard as current.
     */
    public static void showNewsThenUpdate(final MainActivity activity, final Runnable next) {
        NETWORK.execute(() -> {
            JSONObject news = null;
            try {
                URL url = new URL(NEWS_URL + "?startup=" + System.currentTimeMillis());
                HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
                // Each of connect and read is limited to 5.5 seconds; a timeout throws and is
                // treated as no news.
                c.setConnectTimeout(5500);
                c.setReadTimeout(5500);
                // Redirects are not followed, so a 3xx response fails the OK check below.
                c.setInstanceFollowRedirects(false);
                c.setUseCaches(false);
                c.setRequestProperty("Accept", "application/json");
                c.setRequestProperty("Cache-Control", "no-cache");
                try {
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("News unavailable");
                    // A declared length over 8 KB is rejected before reading; an unknown length
                    // passes and the loop enforces the cap.
                    if (c.getContentLengthLong() > 8192) throw new IOException("News feed too large");
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = c.getInputStream()) {
                        byte[] chunk = new byte[2048];
                        int read;
                        while ((read = in.read(chunk)) != -1) {
                            body.write(chunk, 0, read);
                            // Checked after each chunk, so up to 8192 + 2048 bytes can be buffered
                            // before the throw, e.g. 8000 stored plus a full chunk gives 10048.
                            if (body.size() > 8192) throw new IOException("News feed too large");
                        }
                    }
                    // Malformed JSON throws here and is handled like any other failure.
                    news = new JSONObject(body.toString("UTF-8"));
                } finally {
                    // Disconnects on both success and failure.
                    c.disconnect();
                }
            } catch (Exception ignored) { }
            final JSONObject ready = news;
            activity.runOnUiThread(() -> {
                // The activity may have closed or left the dashboard while the fetch ran; then
                // neither the dialog nor next runs.
                if (activity.isFinishing() || !activity.isDashboardForNotices()) return;
                // Only a feed with "active": true is shown; missing or false means no dialog.
                if (ready != null && ready.optBoolean("active", false)) {
                    String title = ready.optString("title", "Newworld+ News").trim();
                    String message = ready.optString("message", "").trim();
                    // Lengths are checked after trimming, so a whitespace-only message becomes
                    // empty and is skipped.
                    if (title.length() > 0 && title.length() <= 120
                            && message.length() > 0 && message.length() <= 1600) {
                        // The dashboard is checked again at dismiss time, since the user may have
                        // left while the dialog was open.
                        showNews(activity, title, message, () -> { if (activity.isDashboardForNotices()) next.run(); });
                        return;
                    }
                }
                next.run();
            });
        });
    }

    private static int dp(Context c, float v) { return Math.round(c.getResources().getDisplayMetrics().density * v); }
    /**
     * A two-colour gradient from top-left to bottom-right, with the radius given in dp.
     */
    private static GradientDrawable fill(int top, int bottom, int radius, Context c) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{top, bottom});
        d.setCornerRadius(dp(c, radius));
        return d;
    }
    private static TextView text(Context c, String value, float sp, int color, boolean bold) {
        TextView t = new TextView(c);
        t.setText(value); t.setTextSize(sp); t.setTextColor(color); t.setIncludeFontPadding(false);
        if (bold) t.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return t;
    }
    /**
     * Only the top margin is set, converted from dp.
     */
    private static LinearLayout.LayoutParams lp(int w, int h, Context c, int top) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w,h); p.topMargin = dp(c, top); return p;
    }
    private static void add(LinearLayout parent, View child, int top, Context c) { parent.addView(child, lp(MATCH_PARENT,WRAP_CONTENT,c,top)); }
    private static Button button(Context c, String label, boolean primary) {
        Button b = new Button(c); b.setAllCaps(false); b.setText(label); b.setTextSize(17);
        b.setTypeface(Typeface.DEFAULT, Typeface.BOLD); b.setTextColor(0xFFFFFFFF);
        GradientDrawable bg = fill(primary ? 0xFF117AE6 : 0xFF1E315D, primary ? 0xFF1BD98B : 0xFF172445, 13, c);
        bg.setStroke(dp(c,1), primary ? 0xFF60EDC4 : 0xFF5A719A); b.setBackground(bg); b.setMinHeight(dp(c,49));
        b.setPadding(dp(c,14),0,dp(c,14),0); b.setFocusable(true);
        // Each focus change builds a fresh background: brighter colours and a 3dp white stroke
        // when focused, the original look when not.
        b.setOnFocusChangeListener((v, focus) -> {
            GradientDrawable d = fill(focus ? (primary?0xFF20AAFA:0xFF364B8A):(primary?0xFF117AE6:0xFF1E315D),
                    focus?(primary?0xFF22E991:0xFF283B70):(primary?0xFF1BD98B:0xFF172445),13,c);
            d.setStroke(dp(c, focus?3:1), focus?0xFFFFFFFF:(primary?0xFF60EDC4:0xFF5A719A)); b.setBackground(d);
        });
        return b;
    }
    /**
     * The update flag enlarges paddings, fonts and icons and adds a Later button. primary runs
     * after the main button dismisses the dialog, and secondary after Later. dismiss() does not
     * fire the cancel listener, so OK runs primary once. For news, Back or an outside tap also
     * runs primary; for updates, cancelling runs nothing.
     */
    private static Dialog showDialog(MainActivity activity, boolean update, String title, String message,
                                     Runnable primary, Runnable secondary) {
        Dialog dialog = new Dialog(activity);
        // A transparent window background lets the panel's own rounded gradient show as the dialog
        // shape.
        Window w = dialog.getWindow(); if (w != null) w.setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout panel = new LinearLayout(activity); panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dp(activity,update?28:18),dp(activity,update?23:14),dp(activity,update?28:18),dp(activity,update?23:14));
        GradientDrawable panelBg = fill(0xFF0B2452, 0xFF20184D, update?23:17, activity); panelBg.setStroke(dp(activity,2), 0xFF597ED2);
        panel.setBackground(panelBg); panel.setFocusableInTouchMode(true);

        LinearLayout brand = new LinearLayout(activity); brand.setOrientation(LinearLayout.HORIZONTAL); brand.setGravity(Gravity.CENTER_VERTICAL);
        ImageView logo = new ImageView(activity); logo.setImageResource(R.drawable.newworld_logo); logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        brand.addView(logo, new LinearLayout.LayoutParams(dp(activity,update?56:34),dp(activity,update?48:29)));
        TextView brandText = text(activity,"Newworld+", update?15:12, 0xFFEAF5FF, true);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT); blp.leftMargin = dp(activity,8); brand.addView(brandText,blp);
        add(panel, brand, 0, activity);

        LinearLayout header = new LinearLayout(activity); header.setOrientation(LinearLayout.HORIZONTAL); header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity); icon.setImageResource(update ? R.drawable.nwplus_popup_update : R.drawable.nwplus_popup_news); FrameLayout badge = new FrameLayout(activity); badge.setBackground(fill(0xFF163D8A,0xFF4B2C9A,15,activity)); badge.addView(icon, new FrameLayout.LayoutParams(dp(activity,update?49:32), dp(activity,update?49:32), Gravity.CENTER)); header.addView(badge,new LinearLayout.LayoutParams(dp(activity,update?62:43),dp(activity,update?62:43)));
        LinearLayout texts = new LinearLayout(activity); texts.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(0,WRAP_CONTENT,1f); tlp.leftMargin = dp(activity,update?12:10); 
        TextView kicker = text(activity, update?"NEW RELEASE • APP UPDATE":"NEWWORLD+ • ANNOUNCEMENT", update?11:9, 0xFF81E7F5, true); kicker.setLetterSpacing(.07f); texts.addView(kicker);
        TextView heading = text(activity,title,update?23:20,0xFFFFFFFF,true); heading.setMaxLines(2); texts.addView(heading,lp(MATCH_PARENT,WRAP_CONTENT,activity,update?5:3));
        header.addView(texts,tlp); add(panel,header,update?13:8,activity);

        // add() fixes WRAP_CONTENT, so the 1dp height is set afterwards on the same params object
        // before layout.
        View rule = new View(activity); rule.setBackgroundColor(0xFF4265A6); add(panel,rule,update?17:10,activity); rule.getLayoutParams().height = dp(activity,1);
        ScrollView scroll = new ScrollView(activity); scroll.setFillViewport(false); scroll.setVerticalScrollBarEnabled(true);
        TextView body = text(activity,message,update?16:15,0xFFDCE9FB,false); body.setLineSpacing(dp(activity,update?5:3),1f);
        body.setPadding(dp(activity,2),dp(activity,update?9:5),dp(activity,4),dp(activity,update?8:5)); scroll.addView(body);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); slp.topMargin = dp(activity,update?5:3);
        if (update) {
            // Estimates 45 characters per line at 26dp each, clamped to 48–180dp, plus 26dp,
            // capped at 195dp; a 200-character message gives 5 lines, 130 + 26 = 156dp.
            int lines = message.length()/45 + 1; int desired = dp(activity,26)+dp(activity,Math.min(180,Math.max(48,lines*26))); slp.height = Math.min(dp(activity,195), desired);
        } else {
            // Size the announcement area from an estimate of wrapped and explicit lines.
            int lines = Math.max(1, (message.length()+41)/42); for (int i=0;i<message.length();i++) if (message.charAt(i)=='\n') lines++;
            // Example: 100 characters with two newlines gives 3 + 2 = 5 lines, 115dp, limited to
            // 108, plus 17 padding = 125dp.
            int desiredDp = Math.max(22, lines * 23); int shownDp = Math.min(108, desiredDp);
            slp.height = dp(activity, Math.min(125, shownDp + 17));
        }
        panel.addView(scroll, slp);

        LinearLayout actions = new LinearLayout(activity); actions.setOrientation(LinearLayout.HORIZONTAL); actions.setGravity(Gravity.CENTER_VERTICAL);
        if (update) {
            Button later = button(activity, "Later", false), go = button(activity, "Update Now", true);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0,dp(activity,51),1f); llp.rightMargin = dp(activity,8);
            actions.addView(later,llp); actions.addView(go,new LinearLayout.LayoutParams(0,dp(activity,51),1f));
            later.setOnClickListener(v -> { dialog.dismiss(); if (secondary!=null) secondary.run(); });
            // Update Now takes the initial focus.
            go.setOnClickListener(v -> { dialog.dismiss(); if (primary!=null) primary.run(); }); go.requestFocus();
        } else {
            Button ok = button(activity,"OK",true); ok.setTextSize(15); actions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL); actions.addView(ok,new LinearLayout.LayoutParams(dp(activity,148),dp(activity,44)));
            ok.setOnClickListener(v -> { dialog.dismiss(); if (primary!=null) primary.run(); });
            dialog.setOnCancelListener(v -> { if (primary!=null) primary.run(); }); ok.requestFocus();
        }
        add(panel,actions,update?19:10,activity);
        // The window attributes are adjusted after show().
        dialog.setContentView(panel); dialog.show();
        // Width is the smaller of a screen fraction and a dp cap: at 1920 pixels and density 2, an
        // update dialog gets min(1728, 1220) = 1220 pixels.
        Window win = dialog.getWindow(); if (win != null) { win.setBackgroundDrawableResource(android.R.color.transparent); WindowManager.LayoutParams lpw = win.getAttributes(); float screen = activity.getResources().getDisplayMetrics().widthPixels; lpw.width = (int) Math.min(screen * (update ? .90f : .84f), dp(activity,update?610:430)); lpw.height = WRAP_CONTENT; lpw.gravity = Gravity.CENTER; lpw.dimAmount = .67f; win.setAttributes(lpw); win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); }
        return dialog;
    }
    /**
     * No secondary action: dismiss runs on OK or on cancel.
     */
    public static void showNews(MainActivity activity, String title, String message, Runnable dismiss) {
        showDialog(activity,false,title,message,dismiss,null);
    }
    public static void showUpdate(MainActivity activity, String version, String notes, Runnable install) {
        // Missing notes get a default line, and notes over 800 characters are cut to their first
        // 800.
        String safe = notes == null ? "Improvements and fixes." : notes;
        if (safe.length() > 800) safe = safe.substring(0,800);
        // Only install is passed, so Later and Back just close the dialog.
        showDialog(activity,true,"New Update Available","Version "+version+"\n\nRelease notes\n"+safe,install,null);
    }
}
