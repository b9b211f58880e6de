/*
 * Paints a full-screen animated backdrop of a diagonal base fill, soft radial glows, three wavy
 * translucent bands and two thin stroked edges, positioned and tinted by a fixed scene and an
 * adjustable motion mode. Visibility, attach and mode changes all go through
 * refreshAnimationState, which either starts a self-rescheduling frame runnable or freezes the
 * animation clock. Elapsed active time is kept in two fields, so a paused animation resumes where
 * it stopped instead of jumping. Shaders are rebuilt only on size changes, and onDraw reuses one
 * Paint and one Path for every shape.
 */
package ph.synobex.iptv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

/**
 * Ambient background drawn as a low-motion canvas loop: glow ribbons with offscreen bleed.
 */
public final class NewworldAmbientBackgroundView extends View {
    /**
     * Scene ids passed to the constructor; any value other than these four takes the same 0.20
     * intensity as LIVE but not its downward offset.
     */
    public static final int LOGIN = 0;
    public static final int DASHBOARD = 1;
    public static final int LIVE = 2;
    public static final int ACCOUNT = 3;

    /**
     * Motion modes; out-of-range values are clamped into OFF..STANDARD, so 5 becomes STANDARD and
     * -1 becomes OFF.
     */
    public static final int OFF = 0;
    public static final int SUBTLE = 1;
    public static final int STANDARD = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path path = new Path();
    private final int scene;
    private int mode;
    private boolean activityVisible = true;
    private boolean attached = false;
    /**
     * True while the frame runnable is posted; scheduleFrame checks it so the runnable is never
     * queued twice.
     */
    private boolean scheduled = false;
    /**
     * Active milliseconds banked from earlier running spans; activeStartMs is the uptime when the
     * current span began, with 0 meaning the clock is stopped.
     */
    private long activeTimeMs = 0L;
    private long activeStartMs = 0L;
    private long lastSystemMotionCheckMs = 0L;
    /**
     * Cached result of motionAllowedBySystem, reused for up to 5 seconds to avoid querying system
     * services on every frame.
     */
    private boolean systemAllowsMotion = true;
    private float width;
    private float height;
    private Shader baseGradient;
    private Shader blueGradient;
    private Shader violetGradient;
    private Shader cyanGradient;
    private Shader blueGlow;
    private Shader violetGlow;
    private Shader greenGlow;

    /**
     * Per-frame tick: it clears the flag first so scheduleFrame can repost it, then redraws and
     * reschedules only while every animation condition still holds.
     */
    private final Runnable frame = new Runnable() {
        @Override public void run() {
            scheduled = false;
            if (canAnimate()) {
                invalidate();
                scheduleFrame();
            }
        }
    };

    public NewworldAmbientBackgroundView(Context context, int scene, int mode) {
        super(context);
        this.scene = scene;
        this.mode = Math.max(OFF, Math.min(STANDARD, mode));
        // Without this, a View with no background skips onDraw.
        setWillNotDraw(false);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void setMode(int mode) {
        this.mode = Math.max(OFF, Math.min(STANDARD, mode));
        refreshAnimationState();
    }

    public void setActivityVisible(boolean visible) {
        activityVisible = visible;
        refreshAnimationState();
    }

    /**
     * Motion is refused when battery saver is on or the animator duration scale is exactly 0; a
     * failing lookup leaves that check permissive.
     */
    private boolean motionAllowedBySystem() {
        long now = SystemClock.uptimeMillis();
        // A zero timestamp means never checked, forcing a fresh query on the first call.
        if (lastSystemMotionCheckMs != 0L && (now - lastSystemMotionCheckMs) < 5000L) {
            return systemAllowsMotion;
        }
        lastSystemMotionCheckMs = now;
        boolean allows = true;
        try {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            if (pm != null && pm.isPowerSaveMode()) allows = false;
        } catch (Exception ignored) {
        }
        try {
            if (Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) == 0.0f) allows = false;
        } catch (Exception ignored) {
        }
        systemAllowsMotion = allows;
        return allows;
    }

    /**
     * The system check is last, so the cached service lookup runs only when the view could
     * otherwise animate.
     */
    private boolean canAnimate() {
        return attached
                && activityVisible
                && mode > OFF
                && getWindowVisibility() == VISIBLE
                && getVisibility() == VISIBLE
                && motionAllowedBySystem();
    }

    /**
     * Folds the running span into activeTimeMs and stops the clock; calling it when already
     * stopped does nothing.
     */
    private void freezeClock() {
        if (activeStartMs != 0L) {
            activeTimeMs += Math.max(0L, SystemClock.uptimeMillis() - activeStartMs);
            activeStartMs = 0L;
        }
    }

    /**
     * Single entry point after any state change; it always invalidates so a static frame is still
     * drawn when motion stops or the mode becomes OFF.
     */
    private void refreshAnimationState() {
        if (canAnimate()) {
            // Only starts a new span when stopped, so repeated calls while running don't reset the
            // clock.
            if (activeStartMs == 0L) activeStartMs = SystemClock.uptimeMillis();
            scheduleFrame();
        } else {
            freezeClock();
            removeCallbacks(frame);
            scheduled = false;
        }
        invalidate();
    }

    private void scheduleFrame() {
        if (scheduled || !canAnimate()) return;
        scheduled = true;
        // STANDARD redraws roughly every 45 ms, about 22 frames per second, and SUBTLE every 66
        // ms, about 15 per second.
        long delay = mode == STANDARD ? 45L : 66L;
        postDelayed(frame, delay);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        refreshAnimationState();
    }

    /**
     * Stops the clock and drops any pending frame before the view leaves its window.
     */
    @Override protected void onDetachedFromWindow() {
        attached = false;
        freezeClock();
        removeCallbacks(frame);
        scheduled = false;
        super.onDetachedFromWindow();
    }

    @Override protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        refreshAnimationState();
    }

    @Override protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only reacts to this view's own visibility; changes on ancestors arrive here with a
        // different changedView.
        if (changedView == this) refreshAnimationState();
    }

    /**
     * Every shader depends on the current size, so they are rebuilt here and stay null until the
     * first layout.
     */
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clamped to at least 1 so gradient endpoints and radii never collapse to zero.
        width = Math.max(1, w);
        height = Math.max(1, h);
        baseGradient = new LinearGradient(0, 0, width, height,
                new int[]{0xFF08132D, 0xFF090E28, 0xFF15113A, 0xFF080D21},
                new float[]{0f, 0.36f, 0.76f, 1f}, Shader.TileMode.CLAMP);
        blueGradient = new LinearGradient(0, 0, width, 0,
                new int[]{0x002973E8, 0x56247AE5, 0x533E5BE8, 0x00287CE9},
                new float[]{0f, 0.26f, 0.76f, 1f}, Shader.TileMode.CLAMP);
        violetGradient = new LinearGradient(0, 0, width, height,
                new int[]{0x002F42A8, 0x384F46ED, 0x704E1AB3, 0x00784AF7},
                new float[]{0f, 0.38f, 0.81f, 1f}, Shader.TileMode.CLAMP);
        cyanGradient = new LinearGradient(0, 0, width, 0,
                new int[]{0x0000D5EB, 0x224DCEE7, 0x4452BBFA, 0x0013CFE9},
                new float[]{0f, 0.30f, 0.68f, 1f}, Shader.TileMode.CLAMP);
        // Radial glows are centred at the origin and placed later by translating the canvas, so
        // one shader serves any position; each radius matches the circle radius drawGlow receives.
        blueGlow = new RadialGradient(0, 0, height * 0.90f, new int[]{0x332C80F9, 0x122D4CEB, 0x001D4DE5}, null, Shader.TileMode.CLAMP);
        violetGlow = new RadialGradient(0, 0, height * 0.82f, new int[]{0x354E21B5, 0x1D3F1F99, 0x004222AC}, null, Shader.TileMode.CLAMP);
        greenGlow = new RadialGradient(0, 0, height * 0.45f, new int[]{0x122ABCB1, 0x002ABCB1}, null, Shader.TileMode.CLAMP);
    }

    /**
     * Draws a circle filled with a prebuilt radial shader; moving the canvas rather than the
     * shader lets cx and cy change every frame without new shaders.
     */
    private void drawGlow(Canvas canvas, Shader shader, float cx, float cy, float radius) {
        canvas.save();
        canvas.translate(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(shader);
        canvas.drawCircle(0, 0, radius, paint);
        // The paint is shared, so the shader is cleared before the next shape uses it.
        paint.setShader(null);
        canvas.restore();
    }

    /**
     * Fills a closed ribbon whose top curve and offset bottom curve both sway by amplitude pixels
     * with sine waves at different phase offsets, so the band ripples rather than moving rigidly.
     */
    private void drawBand(Canvas canvas, Shader shader, float baseY, float thickness, float amplitude, float time, float alpha) {
        float w = width;
        float h = height;
        float y0 = baseY + (float) Math.sin(time) * amplitude;
        float y1 = baseY - h * 0.20f + (float) Math.sin(time + 1.30) * amplitude;
        float y2 = baseY + h * 0.09f + (float) Math.sin(time + 2.50) * amplitude;
        path.rewind();
        // The ribbon starts 12% left of the view and ends 12% past the right edge, so its rounded
        // ends never show on screen.
        path.moveTo(-w * 0.12f, y0);
        path.cubicTo(w * 0.17f, y1, w * 0.53f, y2, w * 1.12f, baseY - h * 0.12f + (float) Math.sin(time + 1.30) * amplitude);
        // The bottom edge runs back right to left, about thickness below the top, and closing the
        // path joins it to the start.
        path.cubicTo(w * 0.86f, baseY + thickness + h * 0.02f + (float) Math.sin(time + 2.50) * amplitude,
                     w * 0.34f, baseY + thickness + h * 0.09f + (float) Math.sin(time) * amplitude,
                     -w * 0.12f, y0 + thickness);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(shader);
        // Alpha is clamped to 0..255; for example DASHBOARD in SUBTLE gives 0.88 × 0.462 ≈ 0.407,
        // which is 103.
        paint.setAlpha((int) Math.min(255, Math.max(0, 255f * alpha)));
        canvas.drawPath(path, paint);
        paint.setShader(null);
        paint.setAlpha(255);
    }

    /**
     * Strokes one open wavy line with a solid colour, used as a thin highlight along a band.
     */
    private void drawEdge(Canvas canvas, int color, float baseY, float time, float amplitude, float strokeWidth) {
        float w = width;
        float h = height;
        path.rewind();
        path.moveTo(-w * 0.10f, baseY + (float) Math.sin(time) * amplitude);
        path.cubicTo(w * 0.20f, baseY - h * 0.14f + (float) Math.sin(time + 1.10f) * amplitude,
                     w * 0.68f, baseY + h * 0.08f + (float) Math.sin(time + 1.80f) * amplitude,
                     w * 1.10f, baseY - h * 0.12f + (float) Math.sin(time + 2.10f) * amplitude);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        canvas.drawPath(path, paint);
        // Restores fill style because the glows and bands assume the shared paint is in fill mode.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first size change the shaders are null, so nothing is drawn.
        if (width < 1f || height < 1f) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setShader(baseGradient);
        paint.setAlpha(255);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);

        // Total animated time is the banked time plus the span still running; when stopped it
        // stays fixed, holding the picture still.
        long elapsed = activeTimeMs;
        if (activeStartMs != 0L) elapsed += (SystemClock.uptimeMillis() - activeStartMs);
        // Wraps to a 0–28 second loop; for example 35000 ms gives 7000 ms, 7.0 s, so phase ≈
        // 1.571.
        float loop = mode == OFF ? 0f : (elapsed % 28000L) / 1000f;
        // One full sine cycle every 28 seconds (2 * PI / 28).
        float phase = loop * 0.22439948f;

        float sceneIntensity;
        if (scene == LOGIN) sceneIntensity = 1.00f;
        else if (scene == DASHBOARD) sceneIntensity = 0.70f;
        else if (scene == ACCOUNT) sceneIntensity = 0.58f;
        else sceneIntensity = 0.20f; // Live TV stays almost untouched.

        float modeIntensity = mode == STANDARD ? 1.00f : 0.66f;
        float intensity = sceneIntensity * modeIntensity;
        // OFF draws one still frame at phase 0 with reduced intensity, e.g. LOGIN becomes 1.00 ×
        // 0.35 = 0.35.
        if (mode == OFF) intensity = sceneIntensity * 0.35f;

        // Horizontal positions of the two large glows drift slowly, by about ±3% and ±2% of the
        // width.
        float pctA = 0.28f + (float) Math.sin(phase * 0.52f) * 0.03f;
        float pctB = 0.84f + (float) Math.cos(phase * 0.45f) * 0.02f;
        // LIVE pushes all bands 18% of the height further down, leaving the upper screen almost
        // plain.
        float yOffset = scene == LIVE ? 0.18f : 0.00f;

        drawGlow(canvas, blueGlow, width * pctA, height * (scene == LIVE ? 0.78f : 0.53f), height * 0.90f);
        drawGlow(canvas, violetGlow, width * pctB, height * (scene == LIVE ? 0.92f : 0.63f), height * 0.82f);
        // LIVE omits the third glow and places its two glows lower.
        if (scene != LIVE) {
            drawGlow(canvas, greenGlow, width * 0.15f, height * 0.94f, height * 0.45f);
        }

        // Bands go from the top down; each one's sway and opacity scale with intensity, and its
        // phase offset keeps the bands out of step.
        drawBand(canvas, blueGradient,
                height * (yOffset + 0.53f),
                height * 0.22f,
                height * 0.037f * intensity,
                phase,
                0.88f * intensity);

        drawBand(canvas, violetGradient,
                height * (yOffset + 0.69f),
                height * 0.19f,
                height * 0.047f * intensity,
                phase + 1.8f,
                0.78f * intensity);

        drawBand(canvas, cyanGradient,
                height * (yOffset + 0.86f),
                height * 0.065f,
                height * 0.021f * intensity,
                phase + 2.5f,
                0.56f * intensity);

        // Stroke widths are given in density-independent units, with at least one pixel on
        // low-density screens.
        float density = getResources().getDisplayMetrics().density;
        drawEdge(canvas, 0x284DBAFC,
                height * (yOffset + 0.59f),
                phase,
                height * 0.035f * intensity,
                Math.max(1f, 1.4f * density));
        drawEdge(canvas, 0x344F69FF,
                height * (yOffset + 0.75f),
                phase + 1.2f,
                height * 0.025f * intensity,
                Math.max(1f, 0.9f * density));
    }
}
