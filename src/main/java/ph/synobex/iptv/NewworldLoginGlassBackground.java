/*
 * Paints a rounded panel in three layers: a diagonal gradient fill, two radial glows (one near the
 * top-left corner, one near the bottom-right), and a gradient outline. The constructor fixes the
 * density that sizes the corner radius and the stroke. The fill and the glows are clipped to the
 * rounded rectangle. The clip is removed again before the outline is stroked. One shared paint is
 * switched between shaders and styles across these steps.
 */
package ph.synobex.iptv;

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

/** Rounded translucent panel with soft corner glows and a gradient border. */
public final class NewworldLoginGlassBackground extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path clip = new Path();
    private final RectF area = new RectF();
    private final float density;

    public NewworldLoginGlassBackground(float density) {
        // Density is floored at 0.6, so at density 0.5 the corner radius is still 19 × 0.6 =
        // 11.4px.
        this.density = Math.max(0.6f, density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float left = bounds.left;
        float top = bounds.top;
        float width = bounds.width();
        float height = bounds.height();
        // Panels narrower or shorter than 2px are skipped, since the 0.6px inset on each side
        // would leave under 0.8px.
        if (width < 2f || height < 2f) return;
        float radius = 19f * density;
        // The edges are pulled in by 0.6px, so the centred outline stroke is less cut off at the
        // bounds.
        area.set(left + 0.6f, top + 0.6f, left + width - 0.6f, top + height - 0.6f);
        // The save count lets restoreToCount drop the round-rect clip before the outline is drawn.
        int save = canvas.save();
        clip.rewind();
        clip.addRoundRect(area, radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);

        paint.setStyle(Paint.Style.FILL);
        // A new shader is built on every draw, and it spans the full bounds corner to corner
        // rather than the inset area.
        paint.setShader(new LinearGradient(left, top, left + width, top + height,
                new int[]{0xf00d1f41, 0xf3071736, 0xf10b1431, 0xf2171b3f},
                new float[]{0f, 0.35f, 0.7f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(area, paint);

        paint.setShader(null);
        // For a 400×300 panel, the glow is centred at (56, 6) with radius 328 (0.82 of the longer
        // side), so the circle spills far past the panel and only the clipped part shows.
        paint.setShader(new RadialGradient(left + width * 0.14f, top + height * 0.02f,
                Math.max(width, height) * 0.82f, new int[]{0x3054b9ff, 0x125369cd, 0x001c359b},
                null, Shader.TileMode.CLAMP));
        canvas.drawCircle(left + width * 0.14f, top + height * 0.02f, Math.max(width, height) * 0.82f, paint);

        paint.setShader(null);
        // For the same 400×300 panel, this glow is centred at (364, 291) with radius 232.
        paint.setShader(new RadialGradient(left + width * 0.91f, top + height * 0.97f,
                Math.max(width, height) * 0.58f, new int[]{0x252e43d0, 0x092e13bd, 0x002d1dbb},
                null, Shader.TileMode.CLAMP));
        canvas.drawCircle(left + width * 0.91f, top + height * 0.97f, Math.max(width, height) * 0.58f, paint);
        paint.setShader(null);
        // The clip is restored here, because otherwise the outer half of the outline stroke would
        // be cut away.
        canvas.restoreToCount(save);

        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 1.05px per density unit with a 0.9px floor. At the minimum density of 0.6
        // it works out to 0.63, so it draws at 0.9.
        paint.setStrokeWidth(Math.max(0.9f, 1.05f * density));
        paint.setShader(new LinearGradient(left, top, left + width, top + height,
                new int[]{0x995eb8ed, 0x516586cc, 0x88665bb5}, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(area, radius, radius, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }
    /**
     * Always reports translucent, since the panel colours are not fully opaque and the rounded
     * corners leave bounds pixels undrawn.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
