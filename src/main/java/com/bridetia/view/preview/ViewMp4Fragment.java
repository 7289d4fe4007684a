/*
 * Shows one video post as a looping, muted clip over a blurred preview image, and offers a dialog
 * to download the file or toggle the post as a favourite. onCreateView builds the view once and
 * caches it in rootView, sizing the video to the post's aspect ratio and wiring the tap handlers.
 * A single tap handler on the video flips the playing flag: it loads and prepares the source on
 * the first start, and pauses or resumes afterwards. The player survives detaching from the window
 * and is released only in onDestroy.
 */
package com.bridetia.view.preview;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.helper.NasimHelper;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import jp.wasabeef.glide.transformations.BlurTransformation;

public class ViewMp4Fragment extends PostDetailFragment {
    // Post shown by this fragment; set in newInstance
    PostModel currentPost;
    /**
     * Built once in onCreateView and returned on every later call, so listeners and the player are
     * not set up twice.
     */
    View rootView;
    VideoView videoView;
    View playGifView;
    ProgressWheel progressWheel;
    private IconTextView playIcon;
    /**
     * Toggled at the end of every tap on the video, whichever branch ran.
     */
    boolean playing = false;

    public ViewMp4Fragment() {
    }

    public static ViewMp4Fragment newInstance(PostModel post) {
        ViewMp4Fragment fragment=new ViewMp4Fragment();
        fragment.currentPost = post;
        return fragment;
    }

    /**
     * Builds a fresh dialog on each call. Saving to the gallery starts a download only when no
     * local file exists. The favourite action adds or removes the stored post depending on its
     * current saved state.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_gif);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.save_to_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the file is already on disk, a toast is shown and the dialog stays open;
                // otherwise the download starts and the dialog closes.
                if (NasimHelper.isPostFileExists(currentPost)) {
                    NasimHelper.showToast(getActivity(), "این پست قبلا ذخیره شده!");
                } else {
                    downloadPostMedia(currentPost);
                    dialog.dismiss();
                }
            }
        });
        TextView saveText = (TextView) dialog.findViewById(R.id.tx_save);
        // The label is checked only once when the dialog opens; the click handler below checks the
        // saved state again at click time.
        if (isPostSaved(currentPost)) {
            saveText.setText("حذف از لیست برگزیده\u200cها");
        }
        dialog.findViewById(R.id.save_to_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved post is unmarked and deleted from storage, and an unsaved one is marked
                // and saved, so each tap inverts the state.
                if (isPostSaved(currentPost)) {
                    currentPost.setUnFavorite();
                    currentPost.delete();
                    NasimHelper.showToast(getActivity(), "حذف شد");
                } else {
                    currentPost.setFavorite();
                    currentPost.save();
                    NasimHelper.showToast(getActivity(), "ذخیره شد");
                }
                // Broadcast after either branch so other screens can refresh their favourite
                // state.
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



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreen("ViewMP4Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Only the first call inflates and wires the layout; later calls skip straight to
            // returning the cached rootView.
            rootView = inflater.inflate(R.layout.fragment_view_mp4, container, false);
            videoView = (VideoView) rootView.findViewById(R.id.video_view);

            bindViews(rootView);

            // Height keeps the post's aspect ratio at full screen width: with screenWidth 1080,
            // height "720" and width "1280", 1080*720/1280 = 607.5, truncated to 607. Both
            // dimensions are strings parsed as floats.
            int videoViewHeight = (int) (App.screenWidth * Float.parseFloat(currentPost.getHeight()) / Float.parseFloat(currentPost.getWidth()));
            videoView.getLayoutParams().height = videoViewHeight;

            // The blurred preview comes from the downloaded file, shrunk to 120x120, when one
            // exists; otherwise it comes from the thumbnail URL with full disk caching.
            if (NasimHelper.isPostFileExists(currentPost)) {
                Glide.with(this).load(NasimHelper.getPostFilePath(currentPost)).asBitmap()
                        .transform(new Transformation[]{new BlurTransformation(getActivity(), 5)})
                        .override(120, 120)
                        .dontAnimate()
                        .into(videoView.getPreviewImageView());
            } else {
                Glide.with(this).load(currentPost.getThumbnailUrl())
                        .bitmapTransform(new Transformation[]{new BlurTransformation(getActivity(), 5)})
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(videoView.getPreviewImageView());
            }

            playIcon = (IconTextView) rootView.findViewById(R.id.play_icon);
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressGif);
            playGifView = rootView.findViewById(R.id.playGif);

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing brings back the play overlay and resets the progress wheel to zero.
                    if (playing) {
                        videoView.pause();
                        playGifView.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.VISIBLE);
                        progressWheel.setProgress(0);
                        playIcon.setText("{wi_stars}");
                    } else {
                        // A position of 0 is treated as the first start: the source is set and
                        // prepared, and playback begins only in onPrepared. Any other position
                        // resumes the already prepared player directly.
                        if (videoView.getCurrentPosition() == 0) {

                            playIcon.setText("{mdi-stop}");
                            videoView.setVisibility(View.VISIBLE);
                            progressWheel.spin();
                            // Playback is always muted.
                            videoView.setVolume(0.0F);
                            // The local file is preferred over streaming from the remote URL.
                            if (NasimHelper.isPostFileExists(currentPost)) {
                                Uri uri = Uri.fromFile(new File(NasimHelper.getPostFilePath(currentPost)));
                                videoView.setVideoURI(uri);
                            } else {
                                Uri uri = Uri.parse(currentPost.getGifUrl());
                                videoView.setVideoURI(uri);
                            }
                            // The player is kept when the view leaves the window, because the view
                            // is cached and reused; onDestroy releases it.
                            videoView.setReleaseOnDetachFromWindow(false);
                            videoView.setOnPreparedListener(new OnPreparedListener() {
                                @Override
                                public void onPrepared() {
                                    playGifView.setVisibility(View.GONE);
                                    progressWheel.setVisibility(View.GONE);
                                    videoView.start();
                                }
                            });
                            // Restarting on completion makes the clip loop endlessly.
                            videoView.setOnCompletionListener(new OnCompletionListener() {
                                @Override
                                public void onCompletion() {
                                    videoView.restart();
                                }
                            });
                        } else {
                            playGifView.setVisibility(View.GONE);
                            progressWheel.setVisibility(View.GONE);
                            videoView.start();

                        }
                    }
                    playing=!playing;
                }
            });

            rootView.findViewById(R.id.ic_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveDialog();
                }
            });

            // Called only after the views are bound and the listeners set; its return value is
            // ignored and the cached rootView is returned instead.
            super.onCreateView(inflater, container, savedInstanceState);

            bindPost(currentPost);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player that was deliberately kept alive across detaches.
        videoView.release();
    }

}
