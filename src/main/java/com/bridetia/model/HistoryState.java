/*
 * Pairs an index with a FrameLayout. It holds the view object itself, so later changes to that
 * layout show through this state.
 */
package com.bridetia.model;

import android.widget.FrameLayout;

public class HistoryState {

    private int index;
    private FrameLayout layout;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public FrameLayout getLayout() {
        return layout;
    }

    public void setLayout(FrameLayout layout) {
        this.layout = layout;
    }
}
