/*
 * A non-focusable view, hidden from accessibility, that draws two overlapping filled curve shapes,
 * each with its own linear gradient. All coordinates are written in a fixed 108×84 space. A canvas
 * scale maps that space onto the current view size on every draw. One path and one paint are
 * reused for both shapes.
 */
package ph.synobex.iptv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

/** Vector login logo mark drawn in a 108x84 viewport scaled to the view. */
public final class NewworldLoginMarkView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path path = new Path();

    public NewworldLoginMarkView(Context context) {
        super(context);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped until the view has a non-zero size, which also keeps the scale
        // factors from being zero.
        if (getWidth() == 0 || getHeight() == 0) return;
        int save = canvas.save();
        // The scale is not uniform. A 216×84 view stretches the mark twice horizontally and leaves
        // it unchanged vertically.
        canvas.scale(getWidth() / 108f, getHeight() / 84f);

        // Rewinding clears the shared path from the previous draw while keeping its storage.
        path.rewind();
        path.moveTo(5f, 63f);
        path.cubicTo(17f, 18f, 30f, 7f, 44f, 27f);
        path.cubicTo(50f, 35f, 59f, 60f, 66f, 63f);
        path.cubicTo(55f, 71f, 45f, 72f, 36f, 57f);
        path.cubicTo(29f, 46f, 29f, 35f, 21f, 48f);
        path.lineTo(12f, 72f);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        // Gradient endpoints are in viewport units, so the colour sweep scales together with the
        // shape.
        paint.setShader(new LinearGradient(5f, 12f, 68f, 72f,
                new int[]{0xff25ccff, 0xff277cf7, 0xff694cf8},
                null, Shader.TileMode.CLAMP));
        canvas.drawPath(path, paint);
        paint.setShader(null);

        // The second shape overlaps the first one around x 41–66, y 49–63, and is painted over it.
        // The fill style set for the first shape still applies.
        path.rewind();
        path.moveTo(41f, 49f);
        path.cubicTo(53f, 70f, 63f, 81f, 78f, 60f);
        path.cubicTo(88f, 46f, 90f, 24f, 105f, 13f);
        path.lineTo(97f, 39f);
        path.cubicTo(87f, 72f, 74f, 88f, 59f, 79f);
        path.cubicTo(48f, 73f, 42f, 61f, 41f, 49f);
        path.close();
        paint.setShader(new LinearGradient(42f, 53f, 107f, 20f,
                new int[]{0xff147be9, 0xff18c8cf, 0xff55ef99},
                null, Shader.TileMode.CLAMP));
        canvas.drawPath(path, paint);
        paint.setShader(null);
        // Restoring removes the scale, so later drawing on this canvas uses pixel coordinates
        // again.
        canvas.restoreToCount(save);
    }
}
