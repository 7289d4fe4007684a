/*
 * Result screen shown once a wallpaper or ringtone is ready, driven by the intent extras "type",
 * "path" and "title". onCreate sets the background to a blurred copy of the file for a wallpaper,
 * or to a randomly tinted pattern otherwise. It shows a share icon for each of three messaging
 * apps it finds installed and wires an upload icon. Every share button goes through shareApp,
 * which sends the file at "path" with ACTION_SEND and always through a chooser. The upload icon
 * opens the upload screen that matches the type, passing the path under a different extra key for
 * each.
 */
package com.bridetia.view.activity.other;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.activity.upload.UploadRingtoneActivity;
import com.bridetia.view.activity.upload.UploadWallpaperActivity;

import java.io.File;
import java.util.Random;
import jp.wasabeef.glide.transformations.BlurTransformation;

public class DoneActivity extends BaseActivity {

    View moreAppsIcon;

    private void shareApp(String packageName) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        if (getIntent().getStringExtra("type").equals("wallpaper"))
            intent.setType("image/*");
        else
            intent.setType("audio/*");
        if (packageName != null)
            intent.setPackage(packageName);
        // The subject is a fixed heading followed by the store link, this app's package name and a
        // newline.
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "شبکه اجتماعی نسیم\n\n" + NasimHelper
                .getStoreLink()
                + getPackageName()
                + "\n");
        // The attached stream is a file URI built from the "path" extra.
        intent.putExtra(android.content.Intent.EXTRA_STREAM,
                Uri.fromFile(new File(getIntent().getStringExtra("path"))));
        startActivity(Intent.createChooser(intent, "اشتراک با ..."));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Records this screen under the name "DoneActivity" through BaseActivity's trackScreen.
        trackScreen("DoneActivity");

        ImageView background = (ImageView) findViewById(R.id.background);
        if (getIntent().getStringExtra("type").equals("wallpaper")) {
            String path = getIntent().getStringExtra("path");
            // The wallpaper file is loaded at 500x500, center-cropped, blurred with radius 25 and
            // faded in.
            Glide
                    .with(this)
                    .load(new File(path))
                    .override(500, 500)
                    .centerCrop()
                    .bitmapTransform(new Transformation[]{new BlurTransformation(this, 25)})
                    .crossFade()
                    .into(background);
        } else {
            Glide
                    .with(this)
                    .load(R.drawable.pattern)
                    .centerCrop()
                    .crossFade()
                    .into(background);
            // Picks a random row of NasimHelper.colorPalettes and parses its entry at index 4 as
            // the tint color, so every row needs at least five entries. With 6 rows, nextInt(6)
            // gives an index from 0 to 5.
            background.setColorFilter(Color.parseColor(NasimHelper.colorPalettes[new Random().nextInt(NasimHelper.colorPalettes.length)][4]), PorterDuff.Mode.MULTIPLY);
        }

        moreAppsIcon = findViewById(R.id.more_apps_icon);
        moreAppsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null opens the general chooser with no app preselected.
                shareApp(null);
            }
        });

        // getApplicationIcon throws if the package is not found. The catch below then skips the
        // remaining icons in this block, including the upload icon wiring.
        try {
            // if instagram exists
            ImageView instaIcon = (ImageView) findViewById(R.id.insta_icon);
            // The first app's icon is offered only for wallpapers; the other two apps appear for
            // either type.
            if (NasimHelper.isAppInstalled(this, "com.instagram.android")
                    &&
                    getIntent().getStringExtra("type").equals("wallpaper"))
            {
                instaIcon.setVisibility(View.VISIBLE);
                instaIcon.setImageDrawable(getPackageManager().getApplicationIcon("com.instagram.android"));
                instaIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareApp("com.instagram.android");
                    }
                });
            }

            // if whatsapp exists
            ImageView whatsappIcon = (ImageView) findViewById(R.id.whatsapp_icon);
            if (NasimHelper.isAppInstalled(this, "com.whatsapp")) {
                whatsappIcon.setVisibility(View.VISIBLE);
                whatsappIcon.setImageDrawable(getPackageManager().getApplicationIcon("com.whatsapp"));
                whatsappIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareApp("com.whatsapp");
                    }
                });
            }

            // if telegram exists
            ImageView telegramIcon = (ImageView) findViewById(R.id.telegram_icon);
            if (NasimHelper.isAppInstalled(this, "org.telegram.messenger")) {
                telegramIcon.setVisibility(View.VISIBLE);
                telegramIcon.setImageDrawable(getPackageManager().getApplicationIcon("org.telegram.messenger"));
                telegramIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareApp("org.telegram.messenger");
                    }
                });
            }

            ImageView nasimIcon = (ImageView) findViewById(R.id.nasim_icon);
            nasimIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = getIntent().getStringExtra("path");
                    Intent intent;
                    // A wallpaper goes to the upload screen under the extra key "content", a
                    // ringtone under "path".
                    if (getIntent().getStringExtra("type").equals("wallpaper"))
                    {
                        intent = new Intent(DoneActivity.this, UploadWallpaperActivity.class);
                        intent.putExtra("content", path);
                    }else
                    {
                        intent = new Intent(DoneActivity.this, UploadRingtoneActivity.class);
                        intent.putExtra("path", path);
                    }
                    // The action is this app's package name plus ".UPLOAD".
                    intent.setAction(getPackageName() + ".UPLOAD");
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            // Failures are only printed, and onCreate carries on to set the title text.
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.title_result)).setText(getIntent().getStringExtra("title"));
    }
}
