/*
 * Shows one video post on a post-detail screen. The screen has a blurred thumbnail preview, a
 * large and a small play/pause button, a seek bar refreshed by a self-rescheduling runnable, a
 * fullscreen mode and a save/favourite dialog. The first play goes through loadVideo, which picks
 * the downloaded file or the remote URL and starts once the player is prepared; later plays resume
 * from savedPosition. The prepare and completion listeners, pauseVideo and onDestroy share
 * savedPosition, handler and progressRunnable. Fullscreen is not stored as a flag; it is read back
 * from contentLayout's visibility.
 */
package com.bridetia.view.preview;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.bridetia.view.activity.BaseActivity;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class VideoViewFragment extends PostDetailFragment {
    View rootView;
    View videoLayout;
    VideoView videoView;

    View contentLayout;
    View seekBarLayout, toolbar;
    SeekBar seekBar;
    IconTextView playPauseButton, miniPlayPauseButton;
    ProgressBar progressBar;

    PostModel model;

    Handler handler;
    Runnable progressRunnable;
    /**
     * Playback position in milliseconds. A value of 0 tells togglePlayback to do a full loadVideo
     * instead of resumeVideo; the completion listener resets it to 0 so the next play reloads.
     */
    int savedPosition = 0;
    InputMethodManager inputMethodManager;
    /**
     * Read from the arguments in onCreate; when true, onCreateView starts playback immediately.
     */
    private boolean autoLoad = false;
    private View downloadIcon;
    private View fullscreenIcon;

    /**
     * The post is put on the field rather than in the arguments bundle, so only the autoLoad flag
     * is kept in the arguments.
     */
    public static VideoViewFragment newInstance(PostModel post, boolean autoLoad)
    {
        VideoViewFragment fragment = new VideoViewFragment();
        Bundle args = new Bundle();
        args.putBoolean("autoLoad",autoLoad);
        fragment.model = post;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance(post, false).
     */
    public static VideoViewFragment newInstance(PostModel post)
    {
        VideoViewFragment fragment = new VideoViewFragment();
        Bundle args = new Bundle();
        args.putBoolean("autoLoad",false);
        fragment.model = post;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after rootView is inflated. The base class binds its own views from the same root
     * first.
     */
    private void bindViews()
    {
        super.bindViews(rootView);

        seekBarLayout   = rootView.findViewById(R.id.seekBar_layout);
        videoLayout     = rootView.findViewById(R.id.video_layout);
        videoView       = (VideoView) rootView.findViewById(R.id.video_view);
        playPauseButton = (IconTextView) rootView.findViewById(R.id.PlayPause);
        miniPlayPauseButton = (IconTextView) rootView.findViewById(R.id.miniPlayPause);
        seekBar         = (SeekBar) rootView.findViewById(R.id.seekBar);
        progressBar     = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        contentLayout   = rootView.findViewById(R.id.content_layout);
        downloadIcon    = rootView.findViewById(R.id.ic_download);
        fullscreenIcon  = rootView.findViewById(R.id.ic_fullscreen);
        toolbar         = rootView.findViewById(R.id.toolbar);
    }

    /**
     * Hides the comment bar, content and toolbar and stretches the video area to the screen height
     * minus the status bar, e.g. 1920 - 72 = 1848. The status bar colour is only changed on
     * Lollipop and later, where setStatusBarColor exists.
     */
    private void enterFullscreen()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),android.R.color.black));


        commentBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        int statusBarHeight = NasimHelper.getStatusBarHeight(getContext());
        videoLayout.getLayoutParams().height = App.screenHeight - statusBarHeight;
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Besides pausing, this shows the controls again (opaque and clickable) so the user can
     * restart. It also records the current position for resumeVideo.
     */
    private void pauseVideo()
    {
        videoView.pause();
        progressBar.setVisibility(View.GONE);

        playPauseButton.setText("{mdi-play}");
        miniPlayPauseButton.setText("{mdi-play}");
        playPauseButton.setVisibility(View.VISIBLE);
        savedPosition = (int) videoView.getCurrentPosition();
        seekBarLayout.animate().alpha(1.0f).start();

        seekBar.setClickable(true);
        miniPlayPauseButton.setClickable(true);
    }

    /**
     * Seeks back to the position stored by pauseVideo or by the progress runnable before starting.
     */
    private void resumeVideo()
    {
        videoView.seekTo(savedPosition);
        videoView.start();

        miniPlayPauseButton.setText("{mdi-pause}");
        playPauseButton.setVisibility(View.GONE);
    }

    /**
     * Reached only through togglePlayback when savedPosition is 0. A downloaded copy is played
     * from disk if present; otherwise the gif URL is streamed. Any exception is printed and
     * swallowed.
     */
    private void loadVideo()
    {
        try {

            toggleControls();

            if (NasimHelper.isPostFileExists(model))
                videoView.setVideoPath(NasimHelper.getPostFilePath(model));
            else
                videoView.setVideoURI(Uri.parse(model.getGifUrl()));

            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    // A new Handler is created on each prepare, tied to the looper of the thread
                    // running this callback.
                    handler = new Handler();
                    // refresh the seek bar once a second
                    progressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy sets progressRunnable to null after removing callbacks,
                            // and this check keeps a run already in flight from rescheduling
                            // itself.
                            if (progressRunnable != null) {
                                // Converts the position to a percentage of the duration, e.g.
                                // 30000 ms of 120000 ms gives 30000 * 100 / 120000 = 25.
                                seekBar.setProgress((int) videoView.getCurrentPosition() * 100 / (int) videoView.getDuration());
                                handler.postDelayed(this, 1000);
                                savedPosition = (int) videoView.getCurrentPosition();
                            }
                        }
                    };
                    // The first run is immediate; each run then schedules the next one 1000 ms
                    // later.
                    progressRunnable.run();
                    progressBar.setVisibility(View.GONE);
                    // Starts only if the player is not already playing, and switches the small
                    // button to the pause icon.
                    if (!videoView.isPlaying()) {
                        videoView.start();
                        miniPlayPauseButton.setText("{mdi-pause}");
                    }
                    videoView.setClickable(true);
                }
            });

            // At the end of playback the video is paused and the refresh loop is stopped. The seek
            // bar and savedPosition are reset, so the next play reloads from the start.
            videoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    pauseVideo();
                    if (handler != null)
                        handler.removeCallbacks(progressRunnable);
                    seekBar.setProgress(0);
                    savedPosition = 0;

                }
            });


            // The spinner stays visible until onPrepared hides it.
            progressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * In the save dialog, save-to-gallery starts a download only when no local file exists.
     * Otherwise it shows a toast and leaves the dialog open. The favourite entry toggles the post:
     * a saved post is unfavourited and its record deleted, otherwise it is favourited and saved. A
     * favourite event is then broadcast so other screens can refresh.
     */
    private void showSaveDialog(){

        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_gif);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.save_to_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NasimHelper.isPostFileExists(model)){
                    NasimHelper.showToast(getActivity(),"این پست قبلا ذخیره شده!");
                }
                else {
                    downloadPostMedia(model);
                    dialog.dismiss();
                }
            }
        });

        TextView tx_save = (TextView)dialog.findViewById(R.id.tx_save);
        // The label text is changed when the post is already a favourite.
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

    // true while the video is shown fullscreen
    public boolean isFullscreen() {
        // contentLayout is set to GONE only by enterFullscreen and made visible again by
        // exitFullscreen.
        return contentLayout.getVisibility() == View.GONE;
    }

    /**
     * Reverses enterFullscreen and restores the 4:3 height used in onCreateView, e.g. a width of
     * 1080 gives 1080 * 3 / 4 = 810.
     */
    public void exitFullscreen() {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            getActivity().getWindow().setStatusBarColor(BaseActivity.primaryDarkColor);

        commentBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        videoLayout.getLayoutParams().height = App.screenWidth *3/4 ;
    }

    /**
     * Pauses if playing. Otherwise savedPosition chooses the path: 0 means nothing is loaded or
     * playback finished, so loadVideo runs; any other value resumes. The large button is hidden in
     * both start cases.
     */
    public void togglePlayback()
    {
        if (videoView.isPlaying())
            pauseVideo();
        else {


            if (savedPosition == 0)
                loadVideo();
            else
                resumeVideo();

            playPauseButton.setVisibility(View.GONE);
        }
    }


    /**
     * The seek bar's clickability serves as the "controls shown" flag. The toolbar is only shown
     * again outside fullscreen.
     */
    public void toggleControls()
    {
        if(!seekBar.isClickable()){
            //show controls
            seekBarLayout.animate().alpha(1.0f).start();

            seekBar.setClickable(true);
            miniPlayPauseButton.setClickable(true);

            if (!isFullscreen()) {
                toolbar.animate().alpha(1.0f).start();
                toolbar.setVisibility(View.VISIBLE);
            }

        } else {
            // hide controls
            seekBarLayout.animate().alpha(0.0f).start();
            seekBar.setClickable(false);
            miniPlayPauseButton.setClickable(false);
            toolbar.animate().alpha(0.0f).start();
            toolbar.setClickable(false);
            // The toolbar becomes GONE only after 200 ms, so the fade-out animation can play
            // first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbar.setVisibility(View.GONE);
                }
            },200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName("ViewVideoFragment");
        // The default of false is used when the arguments lack the key.
        autoLoad = getArguments().getBoolean("autoLoad",false);
        ((App)getActivity().getApplication()).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built only once and cached in rootView. Later calls return the same view
        // with its listeners already attached.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_view_video, container, false);

            inputMethodManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);


            bindViews();

            videoLayout.getLayoutParams().height   = App.screenWidth * 3/4;

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleControls();
                }
            });

            // Tapping around the video shows the seek bar and hides it again 3000 ms later; a tap
            // while it is shown hides it at once.
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!seekBar.isClickable()){
                        seekBarLayout.animate().alpha(1.0f).start();
                        seekBar.setClickable(true);
                        miniPlayPauseButton.setClickable(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                seekBarLayout.animate().alpha(0.0f).start();
                                seekBar.setClickable(false);
                                miniPlayPauseButton.setClickable(false);
                            }
                        },3000);
                    }
                    else {
                        seekBarLayout.animate().alpha(0.0f).start();
                        seekBar.setClickable(false);
                        miniPlayPauseButton.setClickable(false);
                    }
                }
            });

            miniPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayback();
                    }
                });



            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek. Progress 0–100 is mapped to milliseconds, e.g. 25 of a
                    // 120000 ms video seeks to 30000.
                    if (fromUser)
                        videoView.seekTo((long)progress *
                                videoView.getDuration() / 100);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveDialog();
                }
            });

            fullscreenIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterFullscreen();
                }
            });

            // A blurred thumbnail (radius 5), cached on disk, fills the player's preview image
            // until playback starts.
            Glide.with(this)
                    .load(model.getThumbnailUrl())
                    .bitmapTransform(new BlurTransformation(getContext(),5))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(videoView.getPreviewImageView());

            // Starts playback before the base view setup and bindPost run.
            if(autoLoad)
                togglePlayback();

            // The base class's return value is ignored; this fragment always returns its own
            // rootView.
            super.onCreateView(inflater,container,savedInstanceState);

            bindPost(model);
        }
        return rootView;
    }

    /**
     * Pauses, resets and releases the player, then clears the field so the null check in onPause
     * skips it. Removing callbacks and nulling progressRunnable ends the seek-bar loop. The bottom
     * navigation hidden in onStart is shown again.
     */
    @Override
    public void onDestroy() {
        if (videoView != null)
        {
            videoView.pause();
            videoView.reset();
            videoView.release();
            videoView = null;
        }

        if (handler != null)
        {
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
            handler = null;
        }

        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);

        super.onDestroy();
    }

    /**
     * Pausing through pauseVideo also stores the position, so the next play resumes from there.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null)
            if (videoView.isPlaying())
                pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the activity's bottom navigation while this fragment is shown; onDestroy restores it.
     */
    @Override
    public void onStart() {
        super.onStart();
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
    }
}
