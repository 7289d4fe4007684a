/*
 * Shows one GIF post as a blurred still, which a tap turns into the playing GIF and another tap
 * turns back, plus a dialog for saving the file or toggling the post as a favorite. It extends
 * PostDetailFragment and uses its bindViews, bindPost, isPostSaved and downloadPostMedia. When the
 * post's file exists on the device, images come from that file; otherwise they come from the
 * thumbnail and GIF URLs. The playing flag, flipped after each tap, sets what the next tap does,
 * and gifRequest holds the still-image request reused on the saved-file path.
 */
package com.bridetia.view.preview;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.helper.NasimHelper;
import com.bridetia.helper.EventBroadcaster;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder;
import jp.wasabeef.glide.transformations.BlurTransformation;

public class GifViewFragment extends PostDetailFragment {
    /**
     * newInstance sets this field directly rather than through the arguments bundle.
     */
    PostModel currentPost;
    View rootView;
    View playGifView;
    ProgressWheel gifProgress;
    /**
     * Still-image request for the saved file, built when the view is created or on the first tap
     * after the file appears; it stays null while no file exists.
     */
    BitmapRequestBuilder<Uri, GlideDrawable> gifRequest;
    private IconTextView playIcon;
    /**
     * True while the GIF is shown playing; the click handler reads it first and flips it last.
     */
    boolean playing = false;

    public static GifViewFragment newInstance(PostModel model) {
        GifViewFragment fragment = new GifViewFragment();

        fragment.currentPost = model;

        return fragment;
    }

    // the saved file as a still, for the blurred preview
    private BitmapRequestBuilder<Uri, GlideDrawable> savedFileRequest() {
        // Transcoding the bitmap to GlideDrawable lets this still serve as the thumbnail of the
        // animated request started by a tap.
        return Glide.with(this)
                .load(Uri.fromFile(new File(NasimHelper.getPostFilePath(currentPost))))
                .asBitmap()
                .transcode(new BitmapToGlideDrawableTranscoder(getActivity()), GlideDrawable.class)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
    }

    /**
     * Builds a new dialog each time it opens, and every action reads the post's state at click
     * time, so labels and toggles reflect earlier saves.
     */
    private void showSaveDialog() {

        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_gif);
        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.save_to_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the file already exists, only a toast is shown and the dialog stays open;
                // otherwise the download starts and the dialog closes.
                if (NasimHelper.isPostFileExists(currentPost))
                    NasimHelper.showToast(getActivity(), "این پست قبلا ذخیره شده!");
                else {
                    downloadPostMedia(currentPost);
                    dialog.dismiss();
                }
            }
        });

        TextView saveText = (TextView) dialog.findViewById(R.id.tx_save);
        // The label changes only when the post is already saved; otherwise the layout's own text
        // stays.
        if (isPostSaved(currentPost)) {
            saveText.setText("حذف از لیست برگزیده‌ها");
        }

        dialog.findViewById(R.id.save_to_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved post is unmarked and deleted, and an unsaved one is marked and saved;
                // the favorite event is broadcast in both cases.
                if (isPostSaved(currentPost)) {
                    currentPost.setUnFavorite();
                    currentPost.delete();
                    NasimHelper.showToast(getActivity(), "حذف شد");
                } else {
                    currentPost.setFavorite();
                    currentPost.save();
                    NasimHelper.showToast(getActivity(), "ذخیره شد");
                }

                EventBroadcaster.broadcastFavoriteEvent(getActivity());

                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreen("ViewGifFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is reused, so the setup below runs once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_view_gif, container, false);

            bindViews(rootView);

            final ImageView preview = (ImageView) rootView.findViewById(R.id.gif_preview);
            // The height follows the post's aspect ratio at full screen width: a 1080 px screen
            // and a 300 x 400 post give 1080 * 400 / 300 = 1440 px. Width and height are strings,
            // so a value that is not a number throws NumberFormatException.
            int imageHeight = (int) (App.screenWidth * Float.parseFloat(currentPost.getHeight()) / Float.parseFloat(currentPost.getWidth()));
            preview.getLayoutParams().height = imageHeight;

            // The first preview is blurred with radius 5, taken from the saved file when one
            // exists and from the thumbnail URL otherwise.
            if (NasimHelper.isPostFileExists(currentPost)) {
                gifRequest = savedFileRequest();

                gifRequest.transform(new BlurTransformation(getActivity(), 5)).into(preview);
            } else {
                Glide.with(this)
                        .load(currentPost.getThumbnailUrl())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new BlurTransformation(getActivity(), 5))
                        .dontAnimate()
                        .into(preview);
            }

            playIcon = (IconTextView) rootView.findViewById(R.id.play_icon);
            gifProgress = (ProgressWheel) rootView.findViewById(R.id.progressGif);
            playGifView = rootView.findViewById(R.id.playGif);


            // Toggles between the blurred preview and the playing GIF
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NasimHelper.isPostFileExists(currentPost)) {
                        if (gifRequest == null) // the file was saved after the view was made
                            gifRequest = savedFileRequest();
                        // Stopping swaps back to the blurred still and shows the play overlay.
                        // Starting hides the overlay and loads the file itself, with the radius-10
                        // blurred still as its thumbnail until the full image loads.
                        if (playing) {

                            gifRequest.transform(new BlurTransformation(getActivity(), 5)).into(preview);
                            playGifView.setVisibility(View.VISIBLE);

                        } else {
                            playGifView.setVisibility(View.GONE);
                            Glide.with(GifViewFragment.this)
                                    .load(Uri.fromFile(new File(NasimHelper.getPostFilePath(currentPost))))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .thumbnail(gifRequest.transform(new BlurTransformation(getActivity(), 10)))
                                    .dontAnimate()
                                    .into(preview);
                        }
                    } else {

                        // Without a local file, stopping resets the progress and the icon, shows
                        // the overlay and puts the blurred thumbnail back.
                        if (playing) {
                            gifProgress.setProgress(0);
                            playIcon.setText("{wi_stars}");
                            playGifView.setVisibility(View.VISIBLE);
                            Glide.with(GifViewFragment.this)
                                    .load(currentPost.getThumbnailUrl())
                                    .bitmapTransform(new BlurTransformation(getActivity(), 10))
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .dontAnimate()
                                    .into(preview);
                        } else {
                            // Starting shows a spinning progress wheel and loads the GIF URL, with
                            // the blurred thumbnail shown until the GIF arrives.
                            playIcon.setText("{mdi-stop}");
                            gifProgress.setVisibility(View.VISIBLE);
                            gifProgress.spin();

                            Glide.with(GifViewFragment.this)
                                    .load(currentPost.getGifUrl())
                                    .thumbnail(Glide.with(GifViewFragment.this)
                                            .load(currentPost.getThumbnailUrl())
                                            .bitmapTransform(new BlurTransformation(getActivity(), 10))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    )
                                    .listener(new RequestListener<String, GlideDrawable>() {


                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            // Returning false leaves the error to Glide's default
                                            // handling.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            // Hides the overlay once the GIF is ready; returning
                                            // false still lets Glide put it into the preview.
                                            playGifView.setVisibility(View.GONE);
                                            gifProgress.setProgress(0);

                                            return false;
                                        }
                                    })
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .dontAnimate()
                                    .into(preview);
                        }
                    }
                    // Flipped after both branches, so taps always alternate between start and
                    // stop, even before the GIF has finished loading.
                    playing = !playing;
                }
            });

            rootView.findViewById(R.id.ic_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSaveDialog();
                }
            });


            // The parent's onCreateView runs after this setup, and the view it returns is ignored;
            // this fragment returns its own rootView.
            super.onCreateView(inflater, container, savedInstanceState);

            bindPost(currentPost);
        }
        return rootView;
    }
}
