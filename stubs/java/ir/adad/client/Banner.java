// Stand-in for the Adad ad SDK (ir.adad.client), which can't be had here: a plain stand-in that shows no ad.
// The banner is an empty View (0 x 0 when wrap_content) and tells its listener that no ad could be loaded.
package ir.adad.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

    private AdListener adListener;

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The listener hears, on the main thread, that there is no ad. */
    public void setAdListener(AdListener listener) {
        adListener = listener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener l = adListener;
                if (l != null) l.onAdFailedToLoad();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
