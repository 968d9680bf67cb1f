// Stand-in for com.github.warkiz.widget:indicatorseekbar, which no registry here serves: a SeekBar
// that reports every change of progress to an OnSeekChangeListener and describes its value with
// an indicator text format.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private String indicatorTextFormat = "${PROGRESS}";

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both ${PROGRESS} and ${TICK_TEXT} stand for the progress value in the indicator text.
     */
    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        showIndicator();
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
        showIndicator();
    }

    private void showIndicator() {
        String value = String.valueOf(getProgress());
        setContentDescription(indicatorTextFormat.replace("${PROGRESS}", value).replace("${TICK_TEXT}", value));
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showIndicator();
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
