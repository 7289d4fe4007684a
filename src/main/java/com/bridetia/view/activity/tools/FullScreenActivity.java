package com.bridetia.view.activity.tools;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bridetia.R;
import com.bridetia.view.activity.BaseActivity;

import g.a.a.a.d_2;

import java.io.File;

public class FullScreenActivity extends BaseActivity {


    d_2 zoomAttacher;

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
            g_2.b(getBaseContext()).a(file).a(fullView);
        } else {
            g_2.b(getBaseContext()).a(getIntent().getExtras().getString("link")).a(com.bumptech.glide.load.b.b_2.ALL).a(fullView);
        }

        zoomAttacher = new d_2(fullView);
        zoomAttacher.a(500);
        zoomAttacher.j();
    }
}
