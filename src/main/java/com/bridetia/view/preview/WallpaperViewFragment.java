/*
 * Shows one wallpaper post as a preview sized to the post's aspect ratio. It offers saving,
 * favouriting, cropping and setting the wallpaper directly. When an action needs the file and it
 * is not downloaded yet, the download starts and sourceTag records which action to run.
 * onMediaDownloaded then resumes that action by opening the cropper or running SetWallpaperTask.
 * Tapping the preview opens a fullscreen viewer with the local file when present.
 */
package com.bridetia.view.preview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.other.DoneActivity;
import com.bridetia.view.activity.tools.CropWallpaperActivity;
import com.bridetia.view.activity.tools.FullScreenActivity;

public class WallpaperViewFragment extends PostDetailFragment {
    View rootView;
    ImageView previewImage;
    PostModel model;

    /**
     * The post is put straight on the field; no arguments bundle is set.
     */
    public static WallpaperViewFragment newInstance(PostModel p)
    {
        WallpaperViewFragment fragment = new WallpaperViewFragment();
        fragment.model = p;
        return fragment;
    }

    /**
     * Save-to-gallery and favourite behave as in the video screen. The two wallpaper entries act
     * at once when the file exists, and otherwise download first and defer to onMediaDownloaded.
     */
    private void showSaveDialog(){

        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_wallpaper);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.save_to_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NasimHelper.isPostFileExists(model)){
                    NasimHelper.showToast(getActivity(), "این پست قبلا ذخیره شده!");
                }
                else {
                    downloadPostMedia(model);
                    dialog.dismiss();
                }
            }
        });

        // Crop-and-set: with no local file, the download is started and "TYPE_EDIT" makes
        // onMediaDownloaded open the cropper. The dialog closes in both cases.
        dialog.findViewById(R.id.set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NasimHelper.isPostFileExists(model)){
                    openCropper();
                }
                else {
                    downloadMedia(model,true);
                    sourceTag = "TYPE_EDIT";
                }
                dialog.dismiss();
            }
        });

        // Direct set: with no local file, the download is started and "TYPE_AUTO" makes
        // onMediaDownloaded run SetWallpaperTask.
        dialog.findViewById(R.id.set_wallpaper_auto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NasimHelper.isPostFileExists(model)){
                    new SetWallpaperTask().execute();
                }
                else {
                    downloadMedia(model,true);
                    sourceTag = "TYPE_AUTO";
                }
                dialog.dismiss();
            }
        });

        TextView tx_save = (TextView)dialog.findViewById(R.id.tx_save);
        if(isPostSaved(model))
            tx_save.setText("حذف از لیست برگزیده\u200cها");
        dialog.findViewById(R.id.save_to_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPostSaved(model)) {
                    model.setUnFavorite();
                    model.delete();
                    NasimHelper.showToast(getActivity(),"حذف شد");
                }
                else{
                    model.setFavorite();
                    model.save();
                    NasimHelper.showToast(getActivity(),"ذخیره شد");
                }
                EventBroadcaster.broadcastFavoriteEvent(getActivity());
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * After the base handling, runs the action recorded by the dialog; any other sourceTag value
     * does nothing more.
     */
    @Override
    protected void onMediaDownloaded()
    {
        super.onMediaDownloaded();
        if(sourceTag.equals("TYPE_AUTO"))
            new SetWallpaperTask().execute();
        else if(sourceTag.equals("TYPE_EDIT"))
            openCropper();
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread. doInBackground decodes the downloaded
     * file as ARGB_8888 and hands it to WallpaperManager off the UI thread. Errors are printed,
     * and onPostExecute still dismisses the dialog and opens the done screen.
     */
    private class SetWallpaperTask extends AsyncTask<Void, Integer, Void> {
        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... arg) {

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap wallpaperBitmap = BitmapFactory.decodeFile(NasimHelper.getPostFilePath(model), options);
                WallpaperManager.getInstance(getActivity().getApplicationContext()).setBitmap(wallpaperBitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            openDoneScreen();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = NasimHelper.showProgressDialog(getActivity(), "در حال تنظیم...");
            progressDialog.show();
        }
    }


    /**
     * Passes a type, a title text and the local file path to the done screen.
     */
    public void openDoneScreen()
    {
        Intent intent = new Intent(getActivity(), DoneActivity.class);
        intent.putExtra("type", "wallpaper");
        intent.putExtra("title", "با موفقیت تنظیم شد :)");
        intent.putExtra("path", NasimHelper.getPostFilePath(model));
        startActivity(intent);
    }

    /**
     * Callers reach this only when the file exists locally or after its download finishes, so the
     * path refers to a downloaded file.
     */
    public void openCropper()
    {
        Intent intent = new Intent(getActivity(), CropWallpaperActivity.class);
        intent.putExtra("path", NasimHelper.getPostFilePath(model));
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName("ViewWallpaperFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once; later calls reuse the cached rootView.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_view_wallpaper, container, false);

            bindViews(rootView);


            previewImage = (ImageView) rootView.findViewById(R.id.wallpaper_preview);

            int width = App.screenWidth;

            // Height follows the post's aspect ratio, with width and height parsed from strings.
            // For example, a screen width of 1080 and a 1080x1920 post give 1080 * 1920 / 1080 =
            // 1920.
            int height = (int)(width * Float.parseFloat(model.getHeight()) / Float.parseFloat(model.getWidth()));
            previewImage.getLayoutParams().height = height;

            // The downloaded file is preferred; otherwise the remote thumbnail is loaded and
            // cached on disk.
            if(NasimHelper.isPostFileExists(model))
                Glide.with(this)
                        .load(NasimHelper.getPostFilePath(model))
                        .centerCrop()
                        .into(previewImage);
            else
                Glide.with(this)
                        .load(model.getThumbnailUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(previewImage);

            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FullScreenActivity.class);

                    // The isDownloaded extra is added only for the local path; the thumbnail URL
                    // is passed without it.
                    if(NasimHelper.isPostFileExists(model)) {
                        intent.putExtra("link", NasimHelper.getPostFilePath(model));
                        intent.putExtra("isDownloaded", true);
                    }
                    else
                        intent.putExtra("link", model.getThumbnailUrl());

                    getActivity().startActivity(intent);
                }
            });

            rootView.findViewById(R.id.ic_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveDialog();
                }
            });

            // Called after this fragment's own setup; its return value is ignored.
            super.onCreateView(inflater,container,savedInstanceState);

            bindPost(model);
        }

        return rootView;
    }
}
