/*
 * Paints the dashboard hero panel in code: a 17dp rounded clip filled with a four-stop diagonal
 * gradient, three radial glows sized from the height, a thick gradient-stroked curve with a thin
 * highlight along it, and a translucent lower wave. The canvas is restored before a 1dp border so
 * the border is not clipped. The single Paint is reused for every layer, so each step resets the
 * shader, style or colour that the step before it left. Alpha requests are accepted but not
 * stored.
 */
package ph.synobex.iptv;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Dashboard hero background drawn entirely in code.
 */
public final class NewworldDashboardHeroBackground extends Drawable {
    /**
     * Reused by every layer; on repeat draws it still holds the opaque border colour, so the first
     * gradients draw at full strength.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Serves first as the clip outline, then as each curve, so it is reset before every new shape.
     */
    private final Path curve = new Path();
    private final RectF boundsF = new RectF();

    @Override public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Nothing is drawn when either dimension is zero.
        if (b.width() <= 0 || b.height() <= 0) return;
        float x = b.left, y = b.top, w = b.width(), h = b.height();
        int save = canvas.save();
        boundsF.set(x, y, x + w, y + h);
        curve.reset();
        // The corner radius is whole pixels from dp(), so 17dp at density 1.5 becomes 26 pixels.
        curve.addRoundRect(boundsF, dp(17), dp(17), Path.Direction.CW);
        canvas.clipPath(curve);
        paint.setShader(new LinearGradient(x, y, x + w, y + h,
                new int[]{0xFF162C67, 0xFF071E4C, 0xFF141C50, 0xFF11143B},
                new float[]{0f, .35f, .65f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(boundsF, paint);
        paint.setShader(null);

        // Each glow's gradient radius equals its circle's radius, so the colour fades out exactly
        // at the circle edge; tying radii to height keeps the glows round on wide heroes.
        paint.setShader(new RadialGradient(x + w * .32f, y + h * .25f, h * .92f,
                new int[]{0x967137FF, 0x443E60ED, 0x001547D7}, null, Shader.TileMode.CLAMP));
        canvas.drawCircle(x + w * .32f, y + h * .25f, h * .92f, paint);
        paint.setShader(null);
        paint.setShader(new RadialGradient(x + w * .47f, y + h * .55f, h * .77f,
                new int[]{0x934BCFF5, 0x3955A8F1, 0x0049DCEF}, null, Shader.TileMode.CLAMP));
        canvas.drawCircle(x + w * .47f, y + h * .55f, h * .77f, paint);
        paint.setShader(null);
        paint.setShader(new RadialGradient(x + w * .08f, y + h * .88f, h * .65f,
                new int[]{0x594077F5, 0x00268BEE},null, Shader.TileMode.CLAMP));
        canvas.drawCircle(x + w * .08f, y + h * .88f, h * .65f, paint);
        paint.setShader(null);

        curve.reset();
        // The curve starts below the bottom edge and ends past the right edge, so the clip cuts
        // both ends.
        curve.moveTo(x + w * .06f, y + h * 1.25f);
        curve.cubicTo(x + w * .32f, y + h * .65f, x + w * .49f, y + h * .85f, x + w * .70f, y + h * .53f);
        curve.cubicTo(x + w * .84f, y + h * .34f, x + w * .92f, y + h * .47f, x + w * 1.06f, y + h * .11f);
        paint.setShader(new LinearGradient(x, y + h * .44f, x + w, y + h,
                new int[]{0x003CC4FF, 0x882BA6FF, 0x775B5CF9, 0x00A345F9}, null, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.STROKE);
        // The band width scales with height: a 200-pixel hero gets a 32-pixel stroke.
        paint.setStrokeWidth(h * .16f);
        // Round caps only show where an end stays inside the clip.
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(curve, paint);
        // Redraws the same path as a thin solid line, giving the band a bright centre.
        paint.setStrokeWidth(dp(1.4f));
        paint.setColor(0x9F93E7FF);
        paint.setShader(null);
        canvas.drawPath(curve, paint);
        paint.setStyle(Paint.Style.FILL);

        curve.reset();
        // A closed wedge reaching past the left and bottom edges, filled rather than stroked.
        curve.moveTo(x - w * .10f, y + h * 1.10f);
        curve.cubicTo(x + w * .26f, y + h * .63f, x + w * .55f, y + h * .92f, x + w * .89f, y + h * .60f);
        curve.lineTo(x + w * 1.10f, y + h);
        curve.close();
        // Made opaque again, since the highlight's colour would scale the gradient's alpha.
        paint.setColor(0xFF000000);
        paint.setShader(new LinearGradient(x, y + h * .68f, x + w, y + h,
                new int[]{0x1530B4F0, 0x374C58FF, 0x12262DCF}, null, Shader.TileMode.CLAMP));
        canvas.drawPath(curve, paint);
        paint.setShader(null);
        // Restored before the border so its outer half survives.
        canvas.restoreToCount(save);
        // The 1dp stroke inset by .5dp stays fully inside the bounds.
        paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(dp(1f)); paint.setColor(0xFF3F5DA4);
        canvas.drawRoundRect(x + dp(.5f), y + dp(.5f), x + w - dp(.5f), y + h - dp(.5f), dp(17), dp(17), paint);
        paint.setStyle(Paint.Style.FILL);
    }

    private int dp(float value) { return (int) (value * Resources.getSystem().getDisplayMetrics().density + .5f); }
    @Override public void setAlpha(int alpha) { }
    /**
     * The filter is held by the shared paint and so applies to every layer, but no redraw is
     * requested here.
     */
    @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
