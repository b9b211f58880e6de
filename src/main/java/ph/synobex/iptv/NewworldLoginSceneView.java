/*
 * A full-view, non-focusable backdrop. onSizeChanged keeps the size and builds three
 * radial-gradient shaders from it. onDraw then layers those glows, three sweeping ribbon strokes
 * and five small dots, all positioned as fractions of width and height. Because the shaders exist
 * only after a positive size has been seen, onDraw uses the same size check before touching them.
 */
package ph.synobex.iptv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

/** Login backdrop of radial glows, ribbon curves and dots drawn in code. */
public final class NewworldLoginSceneView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path ribbon = new Path();
    private Shader blueGlow;
    private Shader violetGlow;
    private Shader greenGlow;
    private float w;
    private float h;

    public NewworldLoginSceneView(Context context) {
        super(context);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Lets onDraw run, since a plain View may skip drawing when nothing else asks for it.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        w = width;
        h = height;
        // On a zero size the old shaders are kept, but onDraw returns early, so they are not used.
        if (w <= 0f || h <= 0f) return;
        // The radius is based on the longer side. For 1920×1080, the blue glow gets 1728, violet
        // 1071.36 and green 587.52.
        float radius = Math.max(w, h) * 0.9f;
        blueGlow = new RadialGradient(w * 0.62f, h * 0.53f, radius,
                new int[]{0x2535aaff, 0x0a235eaf, 0x001b3a9a}, null, Shader.TileMode.CLAMP);
        violetGlow = new RadialGradient(w * 0.91f, h * 0.14f, radius * 0.62f,
                new int[]{0x204e55ff, 0x0a702aff, 0x005e26f0}, null, Shader.TileMode.CLAMP);
        greenGlow = new RadialGradient(w * 0.33f, h * 0.91f, radius * 0.34f,
                new int[]{0x1035e0b0, 0x0042eab6}, null, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (w <= 0f || h <= 0f) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(blueGlow);
        // Each glow fills the whole view. CLAMP repeats the last colour stop past the radius, so
        // pixels outside the circle get that edge colour.
        canvas.drawRect(0f, 0f, w, h, paint);
        paint.setShader(violetGlow);
        canvas.drawRect(0f, 0f, w, h, paint);
        paint.setShader(greenGlow);
        canvas.drawRect(0f, 0f, w, h, paint);
        paint.setShader(null);

        for (int i = 0; i < 3; i++) {
            // Each ribbon starts 6% of the height lower than the one before. For h = 1080 the
            // starts are at 1015.2, 1080 and 1144.8. Both ends lie outside the view, at x = −0.17w
            // and x = 1.29w.
            float y = h * 0.94f + i * h * 0.06f;
            ribbon.rewind();
            ribbon.moveTo(-w * 0.17f, y);
            ribbon.cubicTo(w * 0.17f, h * 0.60f, w * 0.51f, h * 1.03f + i * h * 0.06f, w * 0.95f, h * 0.68f);
            ribbon.cubicTo(w * 1.08f, h * 0.61f, w * 1.17f, h * 0.56f, w * 1.29f, h * 0.52f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The first ribbon is thicker: for h = 1080 it is 9.72px against 3.24px, with a 1.3px
            // floor for short views.
            paint.setStrokeWidth(Math.max(1.3f, h * (i == 0 ? 0.009f : 0.003f)));
            paint.setColor(i == 0 ? 0x4b55bbff : i == 1 ? 0x44626dff : 0x3038dcb0);
            canvas.drawPath(ribbon, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        // Positions are fractions of width and height. The loop reads y by x's length, so the two
        // arrays must stay the same size.
        float[] x = {0.29f, 0.49f, 0.72f, 0.84f, 0.61f};
        float[] y = {0.29f, 0.21f, 0.36f, 0.15f, 0.65f};
        for (int i = 0; i < x.length; i++) {
            paint.setColor(i % 2 == 0 ? 0x305cbffe : 0x225eecb8);
            // The dot radius is 0.24% of the height with a 1px floor, about 2.6px at h = 1080.
            canvas.drawCircle(w * x[i], h * y[i], Math.max(1f, h * 0.0024f), paint);
        }
    }
}
