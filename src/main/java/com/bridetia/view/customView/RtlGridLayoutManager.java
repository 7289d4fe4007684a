/*
 * Grid layout manager that keeps the GridLayoutManager constructors but forces right-to-left
 * placement, so items fill each row from the right whatever the device's layout direction.
 */
package com.bridetia.view.customView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // always lay out right-to-left
    @Override
    protected boolean isLayoutRTL() {
        // Returning true ignores the RecyclerView's own layout direction.
        return true;
    }
}
