/*
 * About screen that uses the transparent status bar and softBlue-tinted pattern background seen on
 * other screens. It also shows the installed versionName between two fixed text pieces.
 */
package com.bridetia.view.activity.other;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.view.activity.BaseActivity;

public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These window flags are applied before setContentView and only on API 21 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_info);
        trackScreen("InfoActivity");

        ImageView background = (ImageView) findViewById(R.id.background);
        Glide
                .with(this)
                .load(R.drawable.pattern)
                .centerCrop()
                .into(background);
        background.setColorFilter(ContextCompat.getColor(this, R.color.softBlue), PorterDuff.Mode.MULTIPLY);

        // The app reads its own package info with flags 0. Any exception is caught and printed,
        // leaving the version text as the layout provides it.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.app_version)).setText("\u0646\u0633\u062e\u0647 " + pInfo.versionName + " - \u0627\u0632 \u067e\u0627\u06cc\u06cc\u0632 \u06f1\u06f3\u06f9\u06f6");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
