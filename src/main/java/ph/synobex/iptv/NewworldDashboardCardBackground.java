/*
 * Draws the dashboard tile backgrounds as a Drawable whose integer variant selects a palette, a
 * corner radius and extra decoration. Each draw clips the canvas to a rounded rectangle and stacks
 * layers on one reused Paint and Path: a diagonal three-stop gradient, a translucent wave band,
 * then either quick-card corner triangles or a top sheen band, plus two green bottom waves for the
 * live card. The canvas is restored before the outline strokes. Alpha and colour-filter changes
 * are held on the same Paint state and picked up by the next draw.
 */
package ph.synobex.iptv;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Rounded gradient card backgrounds for the dashboard tiles, drawn in code.
 */
public final class NewworldDashboardCardBackground extends Drawable {
    /**
     * Variant ids; their order matters because every variant from QUICK_LOCAL upward gets the
     * smaller radius and the corner triangles instead of the top sheen.
     */
    public static final int LIVE = 0;
    public static final int PRIMARY = 1;
    public static final int STAT = 2;
    public static final int QUICK_LOCAL = 3;
    public static final int QUICK_MOVIES = 4;
    public static final int QUICK_SPORTS = 5;
    public static final int QUICK_ENTERTAINMENT = 6;
    public static final int QUICK_SETTINGS = 7;

    /**
     * Shared by every layer: shader, colour, style and stroke width are rewritten before each use,
     * so a layer inherits whatever an earlier step left unless it resets it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Reused for the clip shape and every decorative shape, so each shape starts with reset().
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Any value not matched by the colour chain gets the last palette; any value of QUICK_LOCAL or
     * above also counts as a quick card.
     */
    private final int variant;
    /**
     * Starts fully opaque; applied to the paint before the base fill.
     */
    private int alpha = 255;

    public NewworldDashboardCardBackground(int variant) {
        this.variant = variant;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float x = bounds.left;
        float y = bounds.top;
        float w = bounds.width();
        float h = bounds.height();
        // Empty bounds draw nothing.
        if (w <= 0 || h <= 0) return;
        // Quick cards use 13dp corners and the others 17dp; at density 2 that is 26 and 34 pixels.
        float radius = dp(variant >= QUICK_LOCAL ? 13f : 17f);
        rect.set(x, y, x + w, y + h);
        int save = canvas.save();
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip trims the wave and accent shapes, which reach past the card edges, to the
        // rounded outline.
        canvas.clipPath(path);

        boolean live = variant == LIVE;
        int[] colors;
        if (live) colors = new int[]{0xFF17485A, 0xFF0A213C, 0xFF174B42};
        else if (variant == PRIMARY) colors = new int[]{0xFF263A68, 0xFF122448, 0xFF121D41};
        else if (variant == STAT) colors = new int[]{0xFF23365C, 0xFF1A294C, 0xFF151D3B};
        else if (variant == QUICK_LOCAL) colors = new int[]{0xFF195171, 0xFF143967, 0xFF121D40};
        else if (variant == QUICK_MOVIES) colors = new int[]{0xFF3D348F, 0xFF193469, 0xFF101E48};
        else if (variant == QUICK_SPORTS) colors = new int[]{0xFF1C3C78, 0xFF162652, 0xFF3A2283};
        else if (variant == QUICK_ENTERTAINMENT) colors = new int[]{0xFF24477D, 0xFF102850, 0xFF152658};
        else colors = new int[]{0xFF1F3B67, 0xFF1D2E5B, 0xFF40209C};
        // The gradient runs corner to corner from top-left to bottom-right, with its middle colour
        // at 52% of that diagonal.
        paint.setShader(new LinearGradient(x, y, x + w, y + h, colors, new float[]{0f, .52f, 1f}, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.FILL);
        // Later setColor calls replace this alpha with each colour's own, so the stored value
        // reaches the base fill, the wave and the top sheen.
        paint.setAlpha(alpha);
        canvas.drawRect(rect, paint);
        paint.setShader(null);

        // A broad translucent wave film across the card.
        path.reset();
        // The band starts left of the card and climbs above its top edge; the clip hides those
        // overhangs.
        path.moveTo(x - w * .08f, y + h * .60f);
        path.cubicTo(x + w * .21f, y + h * .17f, x + w * .45f, y + h * .17f, x + w * .74f, y - h * .09f);
        path.lineTo(x + w, y - h * .10f);
        path.lineTo(x + w, y + h * .08f);
        path.cubicTo(x + w * .55f, y + h * .32f, x + w * .27f, y + h * .57f, x - w * .08f, y + h * .92f);
        path.close();
        paint.setShader(new LinearGradient(x, y, x + w, y + h, new int[]{0x003C88FF, 0x163F7EFF, 0x033C55FA}, null, Shader.TileMode.CLAMP));
        canvas.drawPath(path, paint);
        // A shader takes precedence over the paint colour, so it must be cleared before the flat
        // setColor fills below.
        paint.setShader(null);

        if (variant >= QUICK_LOCAL) {
            // Corner chevron and bottom accent for the quick-action cards.
            path.reset();
            path.moveTo(x, y);
            path.lineTo(x + w * .48f, y);
            path.lineTo(x, y + h * .48f);
            path.close();
            // A triangle covering the top-left 48% of each side; the local-channel card gets its
            // own tint.
            paint.setColor(variant == QUICK_LOCAL ? 0x3933CEF5 : 0x1E5D9CFF);
            canvas.drawPath(path, paint);

            path.reset();
            path.moveTo(x + w * .77f, y + h);
            path.lineTo(x + w, y + h * .61f);
            path.lineTo(x + w, y + h);
            path.close();
            // Settings and sports have their own bottom-right accent colours; the other quick
            // cards share one.
            paint.setColor(variant == QUICK_SETTINGS ? 0x603C1DDA : variant == QUICK_SPORTS ? 0x483D1DE3 : 0x1A166CB8);
            canvas.drawPath(path, paint);
        } else {
            // A vertical gradient over the top 29% of the height, only for the live, primary and
            // stat cards.
            paint.setShader(new LinearGradient(x, y, x, y + h * .29f, new int[]{0x242B65FF, 0x0A204EFF, 0x00204EFF}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(x, y, x + w, y + h * .29f, paint);
            paint.setShader(null);
        }

        // Two overlapping fills along the bottom edge, drawn only on the live card.
        if (live) {
            path.reset();
            path.moveTo(x + w * .35f, y + h);
            path.cubicTo(x + w * .65f, y + h * .77f, x + w * .77f, y + h * .92f, x + w, y + h * .46f);
            path.lineTo(x + w, y + h);
            path.close();
            paint.setColor(0x4448D76C);
            canvas.drawPath(path, paint);
            path.reset();
            path.moveTo(x, y + h * .72f);
            path.cubicTo(x + w * .27f, y + h * .94f, x + w * .57f, y + h * .45f, x + w, y + h * .87f);
            path.lineTo(x + w, y + h);
            path.lineTo(x, y + h);
            path.close();
            paint.setColor(0x121ADD9B);
            canvas.drawPath(path, paint);
        }
        // Restored before stroking, since a stroke centred on the clip edge would lose its outer
        // half.
        canvas.restoreToCount(save);

        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(null);
        if (live) {
            paint.setColor(0x9A56BD8E);
            paint.setStrokeWidth(dp(1f));
            // Insetting by just over half the 1dp width keeps the whole stroke inside the bounds.
            canvas.drawRoundRect(x + dp(.6f), y + dp(.6f), x + w - dp(.6f), y + h - dp(.6f), radius, radius, paint);
        } else {
            paint.setColor(variant == PRIMARY ? 0xFF3B5E96 : 0xFF3A4E79);
            paint.setStrokeWidth(dp(1f));
            canvas.drawRoundRect(x + dp(.5f), y + dp(.5f), x + w - dp(.5f), y + h - dp(.5f), radius, radius, paint);
            paint.setColor(0x2358A3FF);
            paint.setStrokeWidth(dp(1f));
            // A second ring inset 1.8dp with the radius cut by 1dp, so it follows the outer ring's
            // curve.
            canvas.drawRoundRect(x + dp(1.8f), y + dp(1.8f), x + w - dp(1.8f), y + h - dp(1.8f), radius - dp(1f), radius - dp(1f), paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Rounds to the nearest whole pixel with the system density; at density 1, dp(.6f) gives (int)
     * 1.1 = 1.
     */
    private int dp(float v) { return (int) (v * Resources.getSystem().getDisplayMetrics().density + .5f); }
    /**
     * Invalidating makes the host redraw so the new alpha shows.
     */
    @Override public void setAlpha(int value) { alpha = value; invalidateSelf(); }
    @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); invalidateSelf(); }
    /**
     * Rounded corners leave pixels uncovered, so the drawable is never opaque.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
