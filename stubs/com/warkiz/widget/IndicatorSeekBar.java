// Stand-in for com.github.warkiz.widget:indicatorseekbar, which no registry here serves: a SeekBar
// that reports every change of progress to an OnSeekChangeListener and shows its value, in the
// indicator text format, above the thumb.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private String indicatorTextFormat = "${PROGRESS}";
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray colors = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        indicatorPaint.setColor(colors.getColor(0, Color.WHITE));
        colors.recycle();
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // Room above the track for the indicator text.
        setPadding(getPaddingLeft(), getPaddingTop() + Math.round(indicatorPaint.getTextSize() * 1.5f), getPaddingRight(), getPaddingBottom());
    }

    /**
     * Both ${PROGRESS} and ${TICK_TEXT} stand for the progress value in the indicator text.
     */
    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        invalidate();
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String value = String.valueOf(getProgress());
        String text = indicatorTextFormat.replace("${PROGRESS}", value).replace("${TICK_TEXT}", value);
        float x = getPaddingLeft() - getThumbOffset() + getThumb().getBounds().centerX();
        canvas.drawText(text, x, indicatorPaint.getTextSize(), indicatorPaint);
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }
}
