/*
 * Shows an image in a crop view and then either returns the crop to the caller or sets it as the
 * device wallpaper. The forResult extra picks the mode. forResult callers pass encoded image bytes
 * and get the crop back as JPEG bytes; other callers pass a file path or, with fromToolsActivity,
 * a content Uri. To set the wallpaper, the click stores the crop in croppedBitmap on the UI thread
 * and a SetWallpaperTask applies it in the background. The task then opens DoneActivity with the
 * same source and closes this screen.
 */
package com.bridetia.view.activity.tools;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.edmodo.cropper.CropImageView;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.adapter.CropToolAdapter;
import com.bridetia.view.activity.other.DoneActivity;

import java.io.ByteArrayOutputStream;

public class CropWallpaperActivity extends BaseActivity {


    /**
     * Written by the set-wallpaper click just before the task starts and read by the task's
     * background step; it is the only hand-off between the two.
     */
    Bitmap croppedBitmap;
    /**
     * Set only when the image comes from a file path; stays null for byte or Uri input.
     */
    String imagePath;
    View cropButton;
    FrameLayout cropFrame;
    CropImageView cropImageView;
    SetWallpaperTask setWallpaperTask;

    /**
     * Passes on the source this screen was opened with: either the file path, or the content Uri
     * together with fromToolsActivity. Type "wallpaper" and a title text are always added.
     */
    public void startDoneActivity() {
        Intent intent = new Intent(this, DoneActivity.class);
        intent.putExtra("type", "wallpaper");
        intent.putExtra("title", "با موفقیت تنظیم شد :)");
        // Same test that onCreate uses to choose the source, so path is sent exactly when the
        // image was loaded from it.
        if (!getIntent().getExtras().getBoolean("fromToolsActivity", false)) {
            intent.putExtra("path", imagePath);
        } else {
            intent.putExtra("content", (Uri) getIntent().getExtras().get("content"));
            intent.putExtra("fromToolsActivity", true);
        }
        startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_crop_wallpaper);

        trackScreen("CropWallActivity");


        setSupportActionBar((Toolbar) findViewById(R.id.toolbarFrame));
        setTitle("");


        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setGuidelines(2);

        cropButton = findViewById(R.id.crop);

        // Only one action button becomes visible: crop for forResult callers, set-wallpaper for
        // everyone else.
        if (getIntent().getBooleanExtra("forResult", false)) {
            cropButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.setWallpaper).setVisibility(View.VISIBLE);
        }


        if (getIntent().getBooleanExtra("forResult", false)) {
            // forResult is checked first, so a caller that passes both forResult and
            // fromToolsActivity gets the byte-array branch.
            byte[] bytes = getIntent().getByteArrayExtra("bytes");
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            cropImageView.setImageBitmap(bitmap);
        } else if (!getIntent().getExtras().getBoolean("fromToolsActivity", false)) {
            imagePath = getIntent().getExtras().getString("path");
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            cropImageView.setImageBitmap(bitmap);
        } else {
            Uri imageUri = (Uri) getIntent().getExtras().get("content");
            try {
                // If the Uri cannot be opened, the exception is printed and the crop view gets no
                // image, but the screen still opens.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                cropImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        cropFrame = (FrameLayout) findViewById(R.id.cropFrame);


        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv_tools_text);
        mRecyclerView.setHasFixedSize(true);

        // Three tool columns in portrait and six in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        }
        // The adapter is given the crop view itself, so choosing a tool acts on it directly.
        mRecyclerView.setAdapter(new CropToolAdapter(this, cropImageView));

        //set Wallpaper Listener
        findViewById(R.id.setWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop is taken on the UI thread and stored before the task starts, so the
                // background step only has to call setBitmap.
                croppedBitmap = cropImageView.getCroppedImage();
                setWallpaperTask = new SetWallpaperTask();
                setWallpaperTask.execute();
            }
        });


        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                Bitmap bitmap = cropImageView.getCroppedImage();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Encoded as JPEG at quality 95 and returned under the key "bitmap" with
                // RESULT_OK; finish then delivers it to the caller's onActivityResult.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);


                intent.putExtra("bitmap", stream.toByteArray());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private class SetWallpaperTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created and shown in onPreExecute and dismissed in onWallpaperSet; both run on the UI
         * thread.
         */
        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = NasimHelper.showProgressDialog(CropWallpaperActivity.this, "در حال تنظیم...");
            progressDialog.show();
        }

        protected Void setWallpaper(Void... params) {

            try {
                // A failure here is only printed and the task still returns normally, so the done
                // screen opens either way.
                WallpaperManager.getInstance(getApplicationContext()).setBitmap(croppedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Called from onPostExecute on the UI thread; it closes the dialog before starting
         * DoneActivity and finishing this screen.
         */
        protected void onWallpaperSet(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            startDoneActivity();
            finish();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return setWallpaper(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onWallpaperSet(result);
        }
    }
}
