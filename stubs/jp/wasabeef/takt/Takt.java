// Stand-in for jp.wasabeef:takt, which no registry here serves: shows a live frames-per-second
// count, counted from Choreographer frame callbacks, in an overlay text at a corner of the screen.
package jp.wasabeef.takt;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Choreographer;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows a frames-per-second count in a non-touchable overlay window: stock builds a Program and
 * keeps it in a static field, the chained setters style its text view, play adds the view and
 * starts per-frame Choreographer callbacks, and finish stops them and removes the view.
 */
public class Takt {
    private static Program program;

    public static Program stock(Application application) {
        program = new Program(application);
        return program;
    }

    public static void finish() {
        if (program != null) {
            program.stop();
            program = null;
        }
    }

    public static class Program implements Choreographer.FrameCallback {
        private final WindowManager windowManager;
        private final TextView text;
        private final WindowManager.LayoutParams params;
        private long secondStartNanos;
        private int frames;

        Program(Application application) {
            windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            text = new TextView(application);
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        public Program color(int color) {
            text.setTextColor(color);
            return this;
        }

        public Program seat(Seat seat) {
            params.gravity = seat.gravity;
            return this;
        }

        public Program size(float size) {
            text.setTextSize(size);
            return this;
        }

        public void play() {
            windowManager.addView(text, params);
            Choreographer.getInstance().postFrameCallback(this);
        }

        /**
         * Counts frames and, once a second has passed, shows how many frames that second had.
         */
        @Override
        public void doFrame(long frameTimeNanos) {
            if (secondStartNanos == 0) {
                secondStartNanos = frameTimeNanos;
            } else {
                frames++;
                long elapsed = frameTimeNanos - secondStartNanos;
                if (elapsed >= 1_000_000_000L) {
                    text.setText(Math.round(frames * 1_000_000_000.0 / elapsed) + " fps");
                    frames = 0;
                    secondStartNanos = frameTimeNanos;
                }
            }
            Choreographer.getInstance().postFrameCallback(this);
        }

        void stop() {
            Choreographer.getInstance().removeFrameCallback(this);
            windowManager.removeView(text);
        }
    }
}
