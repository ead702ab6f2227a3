// Stand-in for the ProgressWheel view (com.todddavies.components.progressbar): the library is not
// served by the Maven registry, so this small view draws the progress arc and centred text itself.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private volatile int progress;
    private volatile String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        // The attributes reach only View: the colours, bar width and text size set below are
        // fixed, whereas the library's ProgressWheel reads its own styled attributes from the
        // layout.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float barWidth = 6 * density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x44888888); // faint grey, visible on dark and light backgrounds
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF33B5E5);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    /** Progress in degrees, 0..360. */
    public void setProgress(int degrees) {
        progress = degrees;
        postInvalidate();
    }

    public void incrementProgress(int degrees) {
        progress += degrees;
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        postInvalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = barPaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        float bottom = getHeight() - getPaddingBottom() - inset;
        float size = Math.min(right - left, bottom - top);
        if (size > 0) {
            float cx = (left + right) / 2f;
            float cy = (top + bottom) / 2f;
            bounds.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
            canvas.drawArc(bounds, 0, 360, false, rimPaint);
            int sweep = Math.max(0, Math.min(360, progress));
            if (sweep > 0) {
                canvas.drawArc(bounds, -90, sweep, false, barPaint);
            }
        }
        String t = text;
        if (!t.isEmpty()) {
            float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(t, getWidth() / 2f, textY, textPaint);
        }
    }
}
