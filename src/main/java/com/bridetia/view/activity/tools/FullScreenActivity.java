/*
 * Shows one image full screen with pinch zoom. The launching intent must carry extras: when
 * "isDownloaded" is true, "link" is a local file path loaded from disk; otherwise it is loaded as
 * a remote reference with Glide caching both source and resized data. On Lollipop and later both
 * system bars turn transparent and the layout extends behind them.
 */
package com.bridetia.view.activity.tools;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.view.activity.BaseActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FullScreenActivity extends BaseActivity {


    PhotoViewAttacher zoomAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreen("FullScreenActivity");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }

        setContentView(R.layout.activity_full_screen);
        ImageView fullView = (ImageView) findViewById(R.id.fullView);
        if (getIntent().getExtras().getBoolean("isDownloaded", false)) {
            File file = new File(getIntent().getExtras().getString("link"));
            Glide.with(getBaseContext()).load(file).into(fullView);
        } else {
            Glide.with(getBaseContext()).load(getIntent().getExtras().getString("link")).diskCacheStrategy(DiskCacheStrategy.ALL).into(fullView);
        }

        // The attacher adds zoom and pan to the image view, with a 500 ms zoom animation.
        zoomAttacher = new PhotoViewAttacher(fullView);
        zoomAttacher.setZoomTransitionDuration(500);
        zoomAttacher.update();
    }
}
