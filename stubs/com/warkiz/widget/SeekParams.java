// Stand-in for com.github.warkiz.widget:indicatorseekbar, which no registry here serves: what a
// listener learns of a change.
package com.warkiz.widget;

public class SeekParams {
    public int progress;

    public SeekParams(int progress) {
        this.progress = progress;
    }
}
