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
    PostModel post2;
    View rootView;
    VideoView videoView;
    View playGifView;
    ProgressWheel progressWheel;
    private IconTextView playIcon;
    boolean playing = false;

    public ViewMp4Fragment() {
    }

    public static ViewMp4Fragment newInstance(PostModel post) {
        ViewMp4Fragment fragment=new ViewMp4Fragment();
        fragment.post2 = post;
        return fragment;
    }

    private void showKeyboard() {
        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_gif);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.save_to_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NasimHelper.isPostFileExists(post2)) {
                    NasimHelper.showToast(getActivity(), "این پست قبلا ذخیره شده!");
                } else {
                    downloadPostMedia(post2);
                    dialog.dismiss();
                }
            }
        });
        TextView saveText = (TextView) dialog.findViewById(R.id.tx_save);
        if (isPostSaved(post2)) {
            saveText.setText("حذف از لیست برگزیده\u200cها");
        }
        dialog.findViewById(R.id.save_to_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPostSaved(post2)) {
                    post2.setUnFavorite();
                    post2.delete();
                    NasimHelper.showToast(getActivity(), "حذف شد");
                } else {
                    post2.setFavorite();
                    post2.save();
                    NasimHelper.showToast(getActivity(), "ذخیره شد");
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
            rootView = inflater.inflate(R.layout.fragment_view_mp4, container, false);
            videoView = (VideoView) rootView.findViewById(R.id.video_view);

            bindViews(rootView);

            int videoViewHeight = (int) (App.screenWidth * Float.parseFloat(post2.getHeight()) / Float.parseFloat(post2.getWidth()));
            videoView.getLayoutParams().height = videoViewHeight;

            if (NasimHelper.isPostFileExists(post2)) {
                Glide.with(this).load(NasimHelper.getPostFilePath(post2)).asBitmap()
                        .transform(new Transformation[]{new BlurTransformation(getActivity(), 5)})
                        .override(120, 120)
                        .dontAnimate()
                        .into(videoView.getPreviewImageView());
            } else {
                Glide.with(this).load(post2.getThumbnailUrl())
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
                    if (playing) {
                        videoView.pause();
                        playGifView.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.VISIBLE);
                        progressWheel.setProgress(0);
                        playIcon.setText("{wi_stars}");
                    } else {
                        if (videoView.getCurrentPosition() == 0) {

                            playIcon.setText("{mdi-stop}");
                            videoView.setVisibility(View.VISIBLE);
                            progressWheel.spin();
                            videoView.setVolume(0.0F);
                            if (NasimHelper.isPostFileExists(post2)) {
                                Uri uri = Uri.fromFile(new File(NasimHelper.getPostFilePath(post2)));
                                videoView.setVideoURI(uri);
                            } else {
                                Uri uri = Uri.parse(post2.getGifUrl());
                                videoView.setVideoURI(uri);
                            }
                            videoView.setReleaseOnDetachFromWindow(false);
                            videoView.setOnPreparedListener(new OnPreparedListener() {
                                @Override
                                public void onPrepared() {
                                    playGifView.setVisibility(View.GONE);
                                    progressWheel.setVisibility(View.GONE);
                                    videoView.start();
                                }
                            });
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
                    showKeyboard();
                }
            });

            super.onCreateView(inflater, container, savedInstanceState);

            bindPost(post2);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

}
