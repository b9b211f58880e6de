/*
 * Paints five slanted category panels entirely from code: a 600x220 design space is scaled onto
 * the view, and each panel is clipped to a parallelogram, filled with its own gradient, given an
 * icon, darkened along its bottom and edged with a divider line. The shape helpers share one Paint
 * and one Path, and each sets only the paint fields it needs, so a later helper inherits whatever
 * else an earlier one left. The icon routines draw in local coordinates and depend on onDraw
 * having translated the canvas to the panel's hub first.
 */
package ph.synobex.iptv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

public final class NewworldDashboardArtView extends View {
    private static final int WHITE = 0xFFEFF8FF;
    /**
     * Mutated by every helper; stroke and the inline arc code put the style back to FILL, but
     * stroke width, cap, join, text size and alignment stay as last set.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Reused by onDraw, poly and stroke; each call resets it, so onDraw clips with the panel
     * outline before any icon overwrites it.
     */
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    /**
     * Indexed by panel number 0 to 4, so both arrays need at least five entries; a panel's
     * gradient runs first, last, first.
     */
    private final int[] first = {0xFF06164B, 0xFF074365, 0xFF291322, 0xFF23559D, 0xFF18274C};
    private final int[] last = {0xFF1765D2, 0xFF389C6E, 0xFFA25842, 0xFF658CF7, 0xFF9871D5};

    public NewworldDashboardArtView(Context context) {
        super(context);
        setFocusable(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Without this a plain View can skip onDraw entirely.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is zero, and scaling by zero would draw nothing useful.
        if (width < 1 || height < 1) return;
        int save = canvas.save();
        // Artwork is laid out in a 600x220 design space of five slanted panels.
        canvas.scale(width / 600f, height / 220f);
        // Panels sit 120 units apart, so five of them span the 600-unit width.
        for (int i = 0; i < 5; i++) {
            float left = 120f * i;
            path.reset();
            // Each top edge is 22 units right of its bottom edge; for i = 1 the top runs 139 to
            // 259 and the bottom 117 to 237, so each panel's right edge is exactly the next
            // panel's left edge.
            path.moveTo(left + 19f, 0f);
            path.lineTo(left + 139f, 0f);
            path.lineTo(left + 117f, 220f);
            path.lineTo(left - 3f, 220f);
            path.close();
            // Saved before clipping so restoreToCount(art) drops both the clip and any leftover
            // translation.
            int art = canvas.save();
            canvas.clipPath(path);
            shade(new LinearGradient(left, -10f, left + 130f, 230f, new int[] {first[i], last[i], first[i]}, new float[] {0f, 0.51f, 1f}, Shader.TileMode.CLAMP));
            // The rectangle is wider than the parallelogram so the whole clipped area is covered.
            canvas.drawRect(left - 20f, 0f, left + 150f, 220f, paint);
            paint.setShader(null);
            // Each panel icon is drawn around its own local origin.
            final float hubX = left + 65f;
            final float hubY = 98f;
            canvas.translate(hubX, hubY);
            // This inner save only scopes the 0.93 icon scale; the translation is undone by hand
            // on the next lines.
            canvas.save();
            canvas.scale(0.93f, 0.93f);
            // Any index other than 0 to 3 falls to the local icon.
            if (i == 0) drawNews(canvas); else if (i == 1) drawSports(canvas); else if (i == 2) drawMovies(canvas); else if (i == 3) drawKids(canvas); else drawLocal(canvas);
            canvas.restore();
            // Back in panel coordinates, which the bottom shade below uses.
            canvas.translate(-hubX, -hubY);
            // Fades from transparent at y 137 to mostly opaque navy at the panel foot.
            shade(new LinearGradient(0f, 137f, 0f, 220f, new int[] {0x00061022, 0xE5061128}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(left - 7f, 137f, left + 143f, 220f, paint);
            paint.setShader(null);
            // The clip is removed before the divider so its full stroke width is visible on both
            // sides of the edge.
            canvas.restoreToCount(art);
            stroke(canvas, 0xD7D4E4FF, 1.25f, left + 139f, 0f, left + 117f, 220f);
        }
        canvas.restoreToCount(save);
    }

    /**
     * Clears any shader so the flat colour shows instead of a leftover gradient.
     */
    private void color(int value) { paint.setShader(null); paint.setStyle(Paint.Style.FILL); paint.setColor(value); }
    /**
     * The paint's alpha scales a shader, so it is made opaque first; the colour an earlier helper
     * left would otherwise fade the gradient.
     */
    private void shade(Shader shader) { paint.setColor(0xFF000000); paint.setShader(shader); }
    private void circle(Canvas canvas, float x, float y, float radius, int value) { color(value); canvas.drawCircle(x, y, radius, paint); }
    private void rect(Canvas canvas, float l, float t, float r, float b, int value) { color(value); canvas.drawRect(l, t, r, b, paint); }
    private void round(Canvas canvas, float l, float t, float r, float b, float radius, int value) { color(value); canvas.drawRoundRect(l, t, r, b, radius, radius, paint); }
    /**
     * Coordinates come in x,y pairs; the loop reads p[i + 1], so an odd-length array throws
     * ArrayIndexOutOfBoundsException. The path is closed before filling.
     */
    private void poly(Canvas canvas, int value, float... p) { path.reset(); path.moveTo(p[0], p[1]); for (int i = 2; i < p.length; i += 2) path.lineTo(p[i], p[i + 1]); path.close(); color(value); canvas.drawPath(path, paint); }
    /**
     * The path is left open, so a closed outline must repeat its first point, as drawMovies does.
     */
    private void stroke(Canvas canvas, int value, float width, float... p) { path.reset(); path.moveTo(p[0], p[1]); for (int i = 2; i < p.length; i += 2) path.lineTo(p[i], p[i + 1]); paint.setShader(null); paint.setStyle(Paint.Style.STROKE); paint.setStrokeCap(Paint.Cap.ROUND); paint.setStrokeJoin(Paint.Join.ROUND); paint.setStrokeWidth(width); paint.setColor(value); canvas.drawPath(path, paint); paint.setStyle(Paint.Style.FILL); }
    private void oval(Canvas canvas, float l, float t, float r, float b, int value) { color(value); canvas.drawOval(l, t, r, b, paint); }
    /**
     * Centered on x with y as the baseline; size and alignment remain set afterwards.
     */
    private void text(Canvas canvas, String value, float x, float y, float size, int color) { paint.setShader(null); paint.setColor(color); paint.setTextSize(size); paint.setFakeBoldText(true); paint.setTextAlign(Paint.Align.CENTER); canvas.drawText(value, x, y, paint); paint.setFakeBoldText(false); }

    private void drawNews(Canvas c) {
        // Globe body, lit from above left of its centre at (0, -18).
        shade(new RadialGradient(-13f, -25f, 66f, new int[] {0xFF0BE8FF, 0xFF1264DD, 0xFF001E56}, null, Shader.TileMode.CLAMP));
        c.drawCircle(0f, -18f, 52f, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(1.4f);
        // Five latitude rings are centered on y -18, with heights of 24 times |i|; only the middle
        // ring gets the brighter colour.
        for (int i = -2; i <= 2; i++) { paint.setColor(i == 0 ? 0x99D6F7FF : 0x555AD8FF); c.drawOval(-50f, -18 - i * 12, 50f, i * 12 - 18, paint); }
        paint.setColor(0x8885E3FF); c.drawOval(-26f, -70f, 26f, 34f, paint); paint.setStyle(Paint.Style.FILL);
        poly(c, 0x7725D9FB, -45f, -27f, -30f, -43f, -17f, -37f, -9f, -20f, -16f, -7f, -33f, -13f);
        poly(c, 0x8875ECFA, 7f, -62f, 30f, -45f, 23f, -34f, 39f, -18f, 26f, -9f, 16f, -25f, 4f, -30f);
        poly(c, 0x7A8AEAFF, -9f, 0f, 17f, 6f, 21f, 23f, -9f, 34f, -31f, 13f);
        // Nine dots spaced 12 apart from x -50, cycling through rows at y -65, -56 and -47.
        for (int i = 0; i < 9; i++) circle(c, i * 12 - 50f, (i % 3) * 9 - 65f, 1.5f, 0xB8D2F9FF);
        // Red label bar below the globe; the NEWS baseline at 37 sits inside it.
        shade(new LinearGradient(-56f, 12f, 58f, 45f, 0xFFED2A49, 0xFF9C063F, Shader.TileMode.CLAMP)); c.drawRoundRect(-55f, 12f, 55f, 45f, 3f, 3f, paint); paint.setShader(null);
        text(c, "NEWS", 0f, 37f, 24f, WHITE); stroke(c, 0x9AD8F6FF, 1.2f, -54f, 48f, 54f, 48f);
    }

    private void drawSports(Canvas c) {
        rect(c, -65f, 17f, 67f, 80f, 0xFF153F2D);
        // Seven turf stripes 22 units apart, alternating shade by index parity.
        for (int i = 0; i < 7; i++) rect(c, i * 22 - 65f, 22f, i * 22 - 60f, 78f, i % 2 == 0 ? 0x354EAF4A : 0x3053B869);
        oval(c, -60f, 48f, 60f, 76f, 0x4475C677);
        // Four floodlights at x -62, -20, 22 and 64, each with a halo and a beam line angled down.
        for (int i = 0; i < 4; i++) { circle(c, i * 42 - 62f, -67f, 5f, 0xFFE7F3FF); circle(c, i * 42 - 62f, -67f, 11f, 0x50C7E7FF); stroke(c, 0x75FFFFFF, 1f, i * 42 - 62f, -58f, i * 42 - 58f, -12f); }
        shade(new RadialGradient(-12f, -21f, 66f, new int[] {0xFFFFFFFF, 0xFFDFEAF4, 0xFF7799C2}, null, Shader.TileMode.CLAMP));
        c.drawCircle(2f, 4f, 49f, paint); paint.setShader(null);
        poly(c, 0xFF17213D, 2f, -18f, 24f, -7f, 17f, 18f, -11f, 21f, -23f, -4f);
        poly(c, 0xFF233555, -30f, -36f, -11f, -40f, -24f, -18f, -40f, -7f, -47f, -23f);
        poly(c, 0xFF15233F, 30f, -38f, 45f, -24f, 44f, -8f, 26f, -17f, 20f, -28f);
        poly(c, 0xFF18243F, -33f, 20f, -15f, 27f, -14f, 45f, -31f, 41f, -43f, 29f);
        poly(c, 0xFF1E2F48, 23f, 26f, 42f, 15f, 48f, 29f, 27f, 47f, 16f, 41f);
        // Seam lines start at corners of the patches above, such as (2, -18) on the centre patch.
        stroke(c, 0xFFB4C6DC, 2f, 2f, -18f, 1f, -36f, 20f, -28f, 30f, -38f);
        stroke(c, 0xFFB4C6DC, 2f, 24f, -7f, 33f, -19f, 46f, -26f);
        stroke(c, 0xFFB4C6DC, 2f, -11f, 21f, -15f, 29f, -23f, 40f);
        stroke(c, 0xFFB4C6DC, 2f, 17f, 18f, 28f, 32f, 32f, 44f);
        oval(c, -36f, 49f, 51f, 57f, 0x4450BC5E);
    }

    private void drawMovies(Canvas c) {
        // The glow's alpha reaches zero at the 116 radius, so the circle edge does not show.
        shade(new RadialGradient(34f, -44f, 116f, new int[] {0x99FFA663, 0x44732C44, 0x005D2448}, null, Shader.TileMode.CLAMP));
        c.drawCircle(34f, -44f, 116f, paint); paint.setShader(null);
        round(c, -50f, -12f, 38f, 65f, 7f, 0xFF17223B);
        // Closed by repeating the start point, since stroke does not close paths.
        stroke(c, 0xFFBFCCE0, 2f, -50f, -10f, 38f, -10f, 38f, 65f, -50f, 65f, -50f, -10f);
        rect(c, -53f, -30f, 37f, -12f, 0xFFE2E5E9);
        // Six clapper stripes 17 units apart, each slanting left by 12 units from top to bottom.
        for (int i = 0; i < 6; i++) poly(c, 0xFF1A2A3B, i * 17 - 53f, -30f, i * 17 - 44f, -30f, i * 17 - 56f, -12f, i * 17 - 65f, -12f);
        circle(c, 8f, 20f, 25f, 0xFFC8D1DB); circle(c, 8f, 20f, 20f, 0xFF404657);
        // Five reel holes at 72-degree steps on a radius of 11 around (8, 20).
        for (int i = 0; i < 5; i++) { float a = (float) (i * Math.PI * 2.0 / 5.0); circle(c, 8f + (float) Math.cos(a) * 11f, 20f + (float) Math.sin(a) * 11f, 5f, 0xFFC0D0DE); }
        circle(c, 8f, 20f, 5f, 0xFF141F39);
        poly(c, 0xFFF8BE47, -50f, 37f, -20f, 37f, -24f, 69f, -47f, 69f);
        for (int i = 0; i < 8; i++) circle(c, i * 5 - 46f, 32f - (i % 3) * 6f, 5f, 0xFFF4D67D);
        stroke(c, 0xB1FFDC99, 2f, -52f, 38f, -21f, 38f);
    }

    private void drawKids(Canvas c) {
        shade(new RadialGradient(-8f, -18f, 58f, new int[] {0xFFEEF9FF, 0xFFA4D9FF, 0xFF5D85DF}, null, Shader.TileMode.CLAMP));
        c.drawCircle(0f, -22f, 49f, paint); paint.setShader(null);
        circle(c, 0f, -23f, 34f, 0xFFE7F3FF); oval(c, -28f, -43f, 28f, 10f, 0xFFF9E6DA); round(c, -23f, -33f, 23f, 3f, 17f, 0xFFFBEBDD);
        // The smile arc sweeps 165 degrees from 5 degrees; with y pointing down this curves below
        // the eyes.
        circle(c, -12f, -18f, 3f, 0xFF2C4875); circle(c, 12f, -18f, 3f, 0xFF2C4875); paint.setStyle(Paint.Style.STROKE); paint.setColor(0xFF9F5069); paint.setStrokeWidth(2.4f); c.drawArc(-10f, -17f, 10f, -4f, 5f, 165f, false, paint); paint.setStyle(Paint.Style.FILL);
        round(c, -36f, 19f, 36f, 66f, 23f, 0xFFE2F2FF); round(c, -23f, 20f, 23f, 54f, 14f, 0xFF599EE7); circle(c, 0f, 39f, 12f, 0xFFD1F4FF); poly(c, 0xFF4DCAAB, -8f, 41f, 0f, 28f, 8f, 41f, 0f, 46f);
        // Thick round-capped strokes form the arms, ending in circles for hands.
        stroke(c, 0xFFE9F5FF, 13f, -31f, 28f, -55f, 12f); stroke(c, 0xFFE9F5FF, 13f, 31f, 28f, 56f, 2f); circle(c, -55f, 12f, 10f, 0xFFCAE4FF); circle(c, 56f, 2f, 10f, 0xFFCAE4FF);
        stroke(c, 0xFFB8DBFF, 14f, -17f, 60f, -26f, 83f); stroke(c, 0xFFB8DBFF, 14f, 17f, 60f, 31f, 81f);
        // The modular arithmetic scatters the stars: i = 1 lands at (-46, -22) and i = 3 at (-8,
        // -28).
        for (int i = 0; i < 9; i++) circle(c, ((i * 19) % 130) - 65f, ((i * 47) % 100) - 69f, 1.3f, 0xA4ECF8FF);
    }

    private void drawLocal(Canvas c) {
        // The sky rectangle is larger than the panel so it fills the clip behind the tower after
        // the 0.93 scale.
        shade(new LinearGradient(0f, -100f, 0f, 100f, new int[] {0xFF23366D, 0xFFE6A0A7, 0xFF5335A6}, new float[] {0f, 0.67f, 1f}, Shader.TileMode.CLAMP)); c.drawRect(-75f, -105f, 75f, 105f, paint); paint.setShader(null);
        circle(c, -39f, -36f, 27f, 0x66FFCAA1);
        poly(c, 0xFF263A6B, -90f, 72f, -49f, 41f, -3f, 67f, 31f, 48f, 88f, 79f, 88f, 111f, -90f, 111f);
        poly(c, 0xFF1E2D5D, -90f, 89f, -24f, 60f, 21f, 82f, 62f, 70f, 90f, 94f, 90f, 111f, -90f, 111f);
        // All four tower legs meet at the apex (2, -66).
        stroke(c, 0xFFDBEEFF, 2f, 2f, -66f, -23f, 65f); stroke(c, 0xFFBDDAFF, 2f, 2f, -66f, 20f, 65f); stroke(c, 0xFFEBF7FF, 2f, -23f, 65f, 2f, -66f); stroke(c, 0xFFEFFFFF, 2f, 2f, -66f, -17f, 65f);
        stroke(c, 0xFFDBEEFF, 1.5f, -20f, 51f, 16f, 51f, -12f, 28f, 12f, 28f, -4f, -6f, 7f, -6f);
        stroke(c, 0xFFC6E9FB, 2f, -30f, 65f, 31f, 65f);
        // Both signal arcs sweep from 205 to 335 degrees, which opens upward above the apex.
        circle(c, 2f, -68f, 3.5f, 0xFFFFFFFF); paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(2.8f); paint.setColor(0xFFB6DCFB); c.drawArc(-27f, -95f, 31f, -39f, 205f, 130f, false, paint); paint.setColor(0xFF96C8FA); c.drawArc(-43f, -110f, 46f, -25f, 205f, 130f, false, paint); paint.setStyle(Paint.Style.FILL);
    }
}
