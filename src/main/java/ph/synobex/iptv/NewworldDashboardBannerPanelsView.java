package ph.synobex.iptv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * Draws the five-category banner artwork cropped to the view's aspect ratio.
 * Wide viewports show the full width with a vertical crop biased toward the
 * top; other viewports show the full height with a centered horizontal crop.
 * The left edge is clipped along a diagonal.
 */
public final class NewworldDashboardBannerPanelsView extends View {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path clipping = new Path();
    private final Path seam = new Path();
    private final Rect source = new Rect();
    private final RectF destination = new RectF();
    private final Bitmap artwork;

    public NewworldDashboardBannerPanelsView(Context context) {
        super(context);
        artwork = BitmapFactory.decodeResource(getResources(), R.drawable.nw_dashboard_exact_five_panels);
        setFocusable(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();
        // decodeResource can return null, and in that case nothing is drawn.
        if (artwork == null || w <= 0 || h <= 0) return;

        // Pick the source rectangle matching the view's aspect ratio.
        final float targetWide = w / (float) h;
        int srcW = artwork.getWidth();
        int srcH = artwork.getHeight();
        // For example, 1200x400 artwork in a 2000x400 view gives a sampleH of 240. The 160 rows of
        // slack put the top at 54.
        if (targetWide > (float) srcW / srcH) {
            final int sampleH = Math.min(srcH, Math.round(srcW / targetWide));
            // The clamps keep the crop inside the bitmap despite rounding.
            final int top = Math.max(0, Math.min(srcH - sampleH, Math.round((srcH - sampleH) * 0.34f)));
            source.set(0, top, srcW, top + sampleH);
        } else {
            final int sampleW = Math.min(srcW, Math.round(srcH * targetWide));
            // For example, 1200x400 artwork in a 300x400 view gives a sampleW of 300 and a left of
            // 450.
            final int left = (srcW - sampleW) / 2;
            source.set(left, 0, left + sampleW, srcH);
        }

        // Diagonal left edge: clip the artwork to it and draw a seam along it.
        final float sx = Math.min(w * 0.13f, h * 0.42f);
        clipping.rewind();
        clipping.moveTo(sx, 0f);
        clipping.lineTo(w, 0f);
        clipping.lineTo(w, h);
        clipping.lineTo(0f, h);
        clipping.close();

        final int save = canvas.save();
        canvas.clipPath(clipping);
        destination.set(0f, 0f, w, h);
        canvas.drawBitmap(artwork, source, destination, bitmapPaint);

        // Darken the lower part of the artwork.
        overlayPaint.setStyle(Paint.Style.FILL);
        // Made opaque again, since the last frame's seam colour would scale the gradient's alpha.
        overlayPaint.setColor(0xFF000000);
        overlayPaint.setShader(new LinearGradient(0f, h * 0.62f, 0f, h,
                new int[]{0x00051429, 0x7e06172e, 0xe8071230}, new float[]{0f, 0.65f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0f, h * 0.62f, w, h, overlayPaint);
        overlayPaint.setShader(null);
        // The clip is restored first so that the seam, which straddles the edge, is not cut in
        // half.
        canvas.restoreToCount(save);

        seam.rewind();
        seam.moveTo(sx, 0f);
        seam.lineTo(0f, h);
        overlayPaint.setStyle(Paint.Style.STROKE);
        // The seam is 0.7 dp wide but never thinner than 1.2 px.
        overlayPaint.setStrokeWidth(Math.max(1.2f, getResources().getDisplayMetrics().density * 0.7f));
        overlayPaint.setColor(0x9ed5edff);
        canvas.drawPath(seam, overlayPaint);
        overlayPaint.setStyle(Paint.Style.FILL);
    }
}
