// Stand-in for jp.wasabeef:takt, which no registry here serves: the corner where Takt shows its count.
package jp.wasabeef.takt;

import android.view.Gravity;

public enum Seat {
    TOP_RIGHT(Gravity.TOP | Gravity.END);

    final int gravity;

    Seat(int gravity) {
        this.gravity = gravity;
    }
}
