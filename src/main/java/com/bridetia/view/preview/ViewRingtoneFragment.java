/*
 * Previews one ringtone post with a play/stop button and a circular progress wheel, and offers a
 * dialog to save the file, set it as the ringtone, open it in a cutter, or toggle it as a
 * favourite. playState drives the button: stopped, preparing or playing. A MediaPlayer is created
 * per play and released by stopPlayback through releasePlayer. When an action needs a file that is
 * not downloaded yet, it downloads the file and records in sourceTag which action to finish once
 * onMediaDownloaded fires. Leaving the screen (onPause) always stops playback.
 */
package com.bridetia.view.preview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.tools.CutRingtoneActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

public class ViewRingtoneFragment extends PostDetailFragment {
    // Post shown by this fragment; set in newInstance
    PostModel currentPost;
    View rootView;
    MediaPlayer mediaPlayer;
    // 0 = stopped, 1 = preparing, 2 = playing
    int playState = 0;
    /**
     * Polls the player position to update the progress wheel; it stops rescheduling itself once
     * mediaPlayer is null.
     */
    Runnable progressRunnable;
    Handler progressHandler;
    ProgressWheel progressWheel;
    IconTextView playIcon;

    public ViewRingtoneFragment() {
    }

    public static ViewRingtoneFragment newInstance(PostModel post) {
        ViewRingtoneFragment fragment=new ViewRingtoneFragment();
        fragment.currentPost = post;
        return fragment;
    }

    /**
     * Each action uses the local file when present; otherwise it downloads first and defers the
     * work to onMediaDownloaded.
     */
    private void showRingtoneDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_ringtone);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.save_to_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NasimHelper.isPostFileExists(currentPost)) {
                    NasimHelper.showToast(getActivity(), "این پست قبلا ذخیره شده!");
                } else {
                    downloadPostMedia(currentPost);
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.set_auto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NasimHelper.isPostFileExists(currentPost)) {
                    NasimHelper.setAsRingtone(getActivity(), false, NasimHelper.getPostFilePath(currentPost));
                } else {
                    // sourceTag tells onMediaDownloaded to set the ringtone directly rather than
                    // open the cutter.
                    downloadMedia(currentPost, true);
                    sourceTag = "TYPE_AUTO";
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.set_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NasimHelper.isPostFileExists(currentPost)) {
                    openRingtoneCutter();
                } else {
                    downloadMedia(currentPost, true);
                    // Any tag other than "TYPE_AUTO" makes onMediaDownloaded open the cutter.
                    sourceTag = "TYPE_EDIT";
                }
                dialog.dismiss();
            }
        });

        TextView saveText = (TextView) dialog.findViewById(R.id.tx_save);
        // The label reflects the saved state at the moment the dialog opens; the click handler
        // rechecks it.
        if (isPostSaved(currentPost)) {
            saveText.setText("حذف از لیست برگزیده\u200cها");
        }
        dialog.findViewById(R.id.save_to_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * Passes the local file path to the cutter under the "path" extra, so the file must already
     * exist.
     */
    private void openRingtoneCutter() {
        Intent intent = new Intent(getActivity(), CutRingtoneActivity.class);
        intent.putExtra("path", NasimHelper.getPostFilePath(currentPost));
        getActivity().startActivity(intent);
    }

    /**
     * Finishes the action deferred when the download started: "TYPE_AUTO" sets the ringtone and
     * any other tag opens the cutter.
     */
    @Override
    protected void onMediaDownloaded() {
        super.onMediaDownloaded();
        if (sourceTag.equals("TYPE_AUTO")) {
            NasimHelper.setAsRingtone(getActivity(), false, NasimHelper.getPostFilePath(currentPost));
        } else {
            openRingtoneCutter();
        }
    }

    /**
     * Safe to call repeatedly, because the null check makes later calls do nothing. Setting the
     * field to null also ends the progress runnable's rescheduling loop.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreen("ViewRingtoneFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_view_ringtone, container, false);

            bindViews(rootView);

            ImageView ringtoneImgView = (ImageView) rootView.findViewById(R.id.ringtone_background);
            // Without a thumbnail, a pattern is tinted by multiplying it with column 4 of the
            // palette row chosen by the post's background index.
            if (currentPost.getThumbnailUrl() == null) {
                Glide.with(this).load(R.drawable.pattern).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(ringtoneImgView);
                ringtoneImgView.setColorFilter(Color.parseColor(NasimHelper.colorPalettes[currentPost.getBackground()][4]), PorterDuff.Mode.MULTIPLY);
            } else {
                // With a thumbnail, the image is made square at full screen width.
                ringtoneImgView.getLayoutParams().height = App.screenWidth;
                Glide.with(this).load(currentPost.getThumbnailUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(ringtoneImgView);
            }

            rootView.findViewById(R.id.ic_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRingtoneDialog();
                }
            });
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressRingtone);
            playIcon = (IconTextView) rootView.findViewById(R.id.play_icon);
            playIcon.setText("{mdi-play}");
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playState == 0) {
                        stopPlayback();
                        playIcon.setText("{mdi-stop}");
                        progressWheel.spin();
                        // The state is set to preparing before prepareAsync, so a tap during
                        // preparation goes to the stop branch.
                        playState = 1;
                        mediaPlayer = new MediaPlayer();
                        try {
                            if (NasimHelper.isPostFileExists(currentPost)) {
                                mediaPlayer.setDataSource(getActivity(), Uri.fromFile(new File(NasimHelper.getPostFilePath(currentPost))));
                            } else {
                                mediaPlayer.setDataSource(currentPost.getRingtoneUrl());
                            }
                            mediaPlayer.setLooping(false);
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            Log.e("EEEE", e.toString());
                            stopPlayback();
                            return;
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mediaPlayer.start();
                                playState = 2;
                                playIcon.setText("{mdi-pause}");
                                // Duration is stored as a float so position / duration yields a
                                // fraction: at 7500 ms of a 15000 ms clip the wheel shows 0.5.
                                final float duration = mediaPlayer.getDuration();
                                progressHandler = new Handler();
                                progressRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaPlayer != null) {
                                            float position = mediaPlayer.getCurrentPosition();
                                            progressWheel.setProgress(position / duration);
                                            // Reschedules every 5 ms for as long as a player
                                            // exists.
                                            progressHandler.postDelayed(this, 5);
                                        }
                                    }
                                };
                                progressRunnable.run();
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Natural end of playback returns to the stopped state and resets
                                // the button.
                                stopPlayback();
                            }
                        });
                    } else if (playState == 1) {
                        stopPlayback();
                    } else {
                        stopPlayback();
                    }
                }
            });

            super.onCreateView(inflater, container, savedInstanceState);

            bindPost(currentPost);
        }
        return rootView;
    }

    /**
     * Does nothing when already stopped. Otherwise it frees the player and restores the play icon,
     * state 0 and an empty progress wheel.
     */
    public void stopPlayback() {
        if (playState != 0) {
            releasePlayer();
            playIcon.setText("{mdi-play}");
            playState = 0;
            progressWheel.setProgress(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

}
