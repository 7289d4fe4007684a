/*
 * Feeds a RecyclerView of posts. It picks one of eight row layouts for each post from its ID, its
 * type and the extension of its GIF file, then fills the row with uploader details, counts, the
 * description and a thumbnail scaled to the post's aspect ratio. Playable posts carry a state
 * number that rows both read and write: 0 is idle, 1 is loading and 2 is playing. Binding draws a
 * row from that number, so stopping playback means setting state 0 and calling notifyItemChanged.
 * Ringtones play through the shared App.mediaPlayer, with one shared Handler and Runnable polling
 * it every 50 ms to fill the progress wheel; GIF files load through Glide, and other GIF posts
 * play muted in the row's video view. Taps open preview or profile fragments through the listener,
 * send like events, show post options or copy text.
 */
package com.bridetia.view.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.like.LikeButton;
import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.PostActions;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.helper.BorderTransform;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.iab.IabLauncher;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.feed.TextCardView;
import com.bridetia.view.feed.GifItemView;
import com.bridetia.view.feed.NativeAdView;
import com.bridetia.view.feed.PlaceholderItemView;
import com.bridetia.view.feed.RingtoneCardView;
import com.bridetia.view.feed.GifVideoItemView;
import com.bridetia.view.feed.VideoCardView;
import com.bridetia.view.feed.WallpaperCardView;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment2.PostsFragment;
import com.bridetia.view.fragment2.ProfileFragment;
import com.bridetia.view.preview.GifViewFragment;
import com.bridetia.view.preview.ViewMp4Fragment;
import com.bridetia.view.preview.ViewRingtoneFragment;
import com.bridetia.view.preview.ViewTextFragment;
import com.bridetia.view.preview.VideoViewFragment;
import com.bridetia.view.preview.WallpaperViewFragment;

import java.util.List;
import android.support.v4.app.Fragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.like.OnLikeListener;
import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Keeps the positions of the last started ringtone row and GIF row. Starting a new one can then
 * reset the previous row through its post state and a rebind.
 */
public class PostAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every adapter instance reads the same flag. When it is true, the bind methods
     * skip thumbnails and ringtone backgrounds, but avatars still load.
     */
    public static boolean dataSaver = false;
    /**
     * View types returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder. The three must stay in step, and each value here has a branch in both.
     */
    private final int viewTypePlaceholder = -1;
    private final int viewTypeWallpaper = 0;
    private final int viewTypeGif = 1;
    private final int viewTypeRingtone = 2;
    private final int viewTypeText = 3;
    private final int viewTypeAd = 4;
    private final int viewTypeGifVideo = 5;
    private final int viewTypeVideo = 6;
    /**
     * These two fields are filled only by the inject call in the constructor. They are passed to
     * like events and to post options.
     */
    ApiService apiService;
    UserSession userSession;
    private Fragment fragment;
    private BaseFragment.ItemClickListener listener;
    /**
     * The list is kept by reference, not copied, so the caller's later changes appear once it
     * calls a notify method. The state field of each PostModel also lives here, so it survives
     * view recycling.
     */
    private List<PostModel> posts;
    /**
     * Position of the row whose ringtone was last started, or -1 before any. It is not cleared
     * after a stop, so stopRingtone checks the post's state before resetting that row.
     */
    private int playingRingtonePosition = -1;
    /**
     * Position of the GIF or GIF-video row last started, or -1 before any. stopGif and the GIF
     * play buttons use it to reset the previous row.
     */
    private int playingGifPosition = -1;
    /**
     * One runnable and one handler serve the whole adapter. Each new progress loop replaces them,
     * and the stop methods remove callbacks from whichever pair is current.
     */
    private Runnable progressRunnable;
    private Handler progressHandler;

    /**
     * The inject call reaches the Application through getActivity(), so the fragment must already
     * be attached when the adapter is built.
     */
    public PostAdapter(Fragment fragment, BaseFragment.ItemClickListener listener, List<PostModel> posts) {
        this.posts = posts;
        this.fragment = fragment;
        this.listener = listener;
        ((App) fragment.getActivity().getApplication()).getAppComponent().inject(this);
    }

    /**
     * Scales a 284dp-wide frame to the post's aspect ratio: the pixels for 284dp times height over
     * width, truncated. If 284dp is 568 px and the post is 1080 wide by 1920 high, 568*1920/1080 =
     * 1009.8, which gives 1009. Width and height are strings, so non-numeric text throws
     * NumberFormatException. A width of "0" makes the float infinite, and the int cast then yields
     * Integer.MAX_VALUE.
     */
    private int calculateHeight(PostModel post) {

        return (int) ((NasimHelper.dpToPx(284) * Float.parseFloat(post.getHeight())) / Float.parseFloat(post.getWidth()));
    }

    @Override
    public int getItemCount() {
        return posts.size();

    }

    /**
     * Order matters here. The ID check runs first, so a post with ID "-1" becomes a placeholder
     * whatever its type. Any type string not matched below falls through to the ad layout.
     */
    @Override
    public int getItemViewType(int position) {

        if (posts.get(position).getPostID().equals("-1"))
            return viewTypePlaceholder;
        if (posts.get(position).getPostType().equals("wallpaper"))
            return viewTypeWallpaper;
        if (posts.get(position).getPostType().equals("ringtone"))
            return viewTypeRingtone;
        if (posts.get(position).getPostType().equals("text"))
            return viewTypeText;
        // The extension check is case-sensitive and knows two spellings only. "a.gif" and "a.GIF"
        // give viewTypeGif, while "a.Gif" or "a.mp4" give viewTypeGifVideo.
        if (posts.get(position).getPostType().equals("gif")) {

            // gif posts whose file is not a .gif are played as video
            if (posts.get(position).getGifUrl().endsWith(".gif") || posts.get(position).getGifUrl().endsWith(".GIF")) {
                return viewTypeGif;
            } else {

                return viewTypeGifVideo;

            }


        }
        if (posts.get(position).getPostType().equals("video"))
            return viewTypeVideo;
        else {

            // Any unrecognised post type, not only ad posts, is drawn as a NativeAdView.
            return viewTypeAd;
        }
    }

    /**
     * Each view type gets its card view built in code from the parent's context. Every value
     * getItemViewType can return has a branch here, so holder is not left null for those values.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == viewTypeWallpaper)
            holder = new WallpaperViewHolder(new WallpaperCardView(parent.getContext()));
        else if (viewType == viewTypeRingtone) {
            holder = new RingtoneViewHolder(new RingtoneCardView(parent.getContext()));
        } else if (viewType == viewTypeGif)
            holder = new GifViewHolder(new GifItemView(parent.getContext()));
        else if (viewType == viewTypeGifVideo)
            holder = new GifVideoViewHolder(new GifVideoItemView(parent.getContext()));
        else if (viewType == viewTypeText) {
            holder = new TextViewHolder(new TextCardView(parent.getContext()));

        } else if (viewType == viewTypeAd) {
            holder = new AdViewHolder(new NativeAdView(parent.getContext()));

        } else if (viewType == viewTypePlaceholder) {
            holder = new PlaceholderViewHolder(new PlaceholderItemView(parent.getContext()));

        } else if (viewType == viewTypeVideo) {
            holder = new VideoViewHolder(new VideoCardView(parent.getContext()));

        }
        return holder;

    }

    /**
     * The type is worked out again from the post at this position. RecyclerView hands in a holder
     * created for that same type, so each cast matches the holder class made in
     * onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == viewTypeWallpaper) {
            bindWallpaperHolder((WallpaperViewHolder) holder);
        } else if (getItemViewType(position) == viewTypeGif) {
            bindGifHolder((GifViewHolder) holder);
        } else if (getItemViewType(position) == viewTypeRingtone) {
            bindRingtoneHolder((RingtoneViewHolder) holder);
        } else if (getItemViewType(position) == viewTypeText) {
            bindTextHolder((TextViewHolder) holder);
        } else if (getItemViewType(position) == viewTypeAd) {
            bindAdHolder((AdViewHolder) holder);
        } else if (getItemViewType(position) == viewTypeGifVideo) {
            bindGifVideoHolder((GifVideoViewHolder) holder);
        } else if (getItemViewType(position) == viewTypePlaceholder) {
            bindPlaceholderHolder((PlaceholderViewHolder) holder);
        } else if (getItemViewType(position) == viewTypeVideo) {
            bindVideoHolder((VideoViewHolder) holder);
        }
    }

    private void bindAdHolder(final AdViewHolder holder) {


    }

    /**
     * The cast requires placeholder posts to appear only when the adapter was built with a
     * PostsFragment; any other fragment throws ClassCastException here. A new FollowAdapter with
     * fresh random items is set on every bind, so a rebind replaces the nested list.
     */
    private void bindPlaceholderHolder(PlaceholderViewHolder holder) {
        holder.placeholderView.getRvUsers().setAdapter(new FollowAdapter(holder.placeholderView.getRvUsers(), fragment.getActivity(), listener, ((PostsFragment) fragment).getRandomItems()));
    }

    /**
     * Draws a GIF-video row purely from the post's state. stopGif and the playback callbacks
     * therefore steer the row by changing the state and rebinding.
     */
    private void bindGifVideoHolder(GifVideoViewHolder holder) {
        // The avatar is centre-cropped, cut to a circle and cached on disk in both source and
        // transformed form, as in the other post rows.
        Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getUploaderAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getContext())}).crossFade().into(holder.gifVideoView.getUserAvatar());


        // An all-whitespace title hides the description view; otherwise the trimmed title is
        // shown. The title must be non-null, since trim is called on it.
        if (posts.get(holder.getAdapterPosition()).getTitle().trim().equals("")) {
            holder.gifVideoView.getDescription().setVisibility(View.GONE);

        } else {
            holder.gifVideoView.getDescription().setAutoLinkText(posts.get(holder.getAdapterPosition()).getTitle().trim());
            holder.gifVideoView.getDescription().setVisibility(View.VISIBLE);

        }
        // If the file size does not parse as a long, the exception is only logged and the
        // file-info text is left as this recycled view last had it.
        try {
            holder.gifVideoView.getFileInfo().setText(NasimHelper.formatFileSize(Long.valueOf(posts.get(holder.getAdapterPosition()).getFileSize())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.gifVideoView.getUserName().setText(posts.get(holder.getAdapterPosition()).getUploaderName());
        holder.gifVideoView.getDate().setText(posts.get(holder.getAdapterPosition()).getDate());
        holder.gifVideoView.getLikeCount().setText(posts.get(holder.getAdapterPosition()).getLikeCount());
        holder.gifVideoView.getLikeButton().setLiked(posts.get(holder.getAdapterPosition()).isLiked());
        holder.gifVideoView.getCommentCount().setText(posts.get(holder.getAdapterPosition()).getCommentCount());
        holder.gifVideoView.getViewCount().setText(posts.get(holder.getAdapterPosition()).getViewCount());
        // A chained assignment gives the thumbnail and the video view the same computed height, so
        // the two views match when one replaces the other.
        holder.gifVideoView.getGifThumbnail().getLayoutParams().height = holder.gifVideoView.getVideoView().getLayoutParams().height = calculateHeight(posts.get(holder.getAdapterPosition()));

        // State 0 shows the play glyph over the blurred still. State 1 adds the stop glyph and a
        // spinning wheel while the video prepares. State 2 hides every overlay and shows the video
        // view. Any other value matches no case and leaves visibility as the recycled view had it.
        switch (posts.get(holder.getAdapterPosition()).getState()) {
            case 0:
                holder.gifVideoView.getPlayGif().setText("{wi_stars}");
                holder.gifVideoView.getPlayGif().setVisibility(View.VISIBLE);
                holder.gifVideoView.getProgressWheel().setVisibility(View.GONE);
                holder.gifVideoView.getVideoView().setVisibility(View.GONE);
                holder.gifVideoView.getGifThumbnail().setVisibility(View.VISIBLE);


                // With data saver on, no thumbnail request is made and the view keeps whatever it
                // last showed.
                if (!dataSaver) {
                    Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getThumbnailUrl()).bitmapTransform(new Transformation[]{new BlurTransformation(fragment.getActivity(), 5)}).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(holder.gifVideoView.getGifThumbnail());
                }


                break;
            case 1:

                holder.gifVideoView.getPlayGif().setText("{mdi-stop}");
                holder.gifVideoView.getPlayGif().setVisibility(View.VISIBLE);

                holder.gifVideoView.getProgressWheel().setVisibility(View.VISIBLE);
                holder.gifVideoView.getProgressWheel().spin();
                holder.gifVideoView.getVideoView().setVisibility(View.GONE);
                holder.gifVideoView.getGifThumbnail().setVisibility(View.VISIBLE);


                if (!dataSaver) {
                    Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getThumbnailUrl()).bitmapTransform(new Transformation[]{new BlurTransformation(fragment.getActivity(), 5)}).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(holder.gifVideoView.getGifThumbnail());
                }


                break;

            case 2:
                holder.gifVideoView.getProgressWheel().setVisibility(View.GONE);
                holder.gifVideoView.getPlayGif().setVisibility(View.GONE);
                holder.gifVideoView.getVideoView().setVisibility(View.VISIBLE);
                holder.gifVideoView.getGifThumbnail().setVisibility(View.GONE);


                break;
        }
    }

    /**
     * Unlike the GIF-video row, this bind always forces state 0 and shows the play glyph. Any
     * rebind therefore ends an animated GIF, and GifViewHolder relies on this when it calls
     * notifyItemChanged to stop playback.
     */
    private void bindGifHolder(GifViewHolder holder) {
        Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getUploaderAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getContext())}).crossFade().into(holder.gifView.getUserAvatar());

        holder.gifView.getPlayGif().setVisibility(View.VISIBLE);
        holder.gifView.getProgressWheel().setVisibility(View.GONE);
        holder.gifView.getPlayGif().setText("{wi_stars}");
        posts.get(holder.getAdapterPosition()).setState(0);
        // An all-whitespace title hides the description; otherwise the trimmed title is linkified
        // into it.
        if (posts.get(holder.getAdapterPosition()).getTitle().trim().equals("")) {
            holder.gifView.getDescription().setVisibility(View.GONE);

        } else {
            holder.gifView.getDescription().setAutoLinkText(posts.get(holder.getAdapterPosition()).getTitle().trim());
            holder.gifView.getDescription().setVisibility(View.VISIBLE);

        }

        // A size that does not parse is only logged, and the file-info text keeps its previous
        // value.
        try {
            holder.gifView.getFileInfo().setText(NasimHelper.formatFileSize(Long.valueOf(posts.get(holder.getAdapterPosition()).getFileSize())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.gifView.getUserName().setText(posts.get(holder.getAdapterPosition()).getUploaderName());
        holder.gifView.getDate().setText(posts.get(holder.getAdapterPosition()).getDate());
        holder.gifView.getLikeCount().setText(posts.get(holder.getAdapterPosition()).getLikeCount());
        holder.gifView.getLikeButton().setLiked(posts.get(holder.getAdapterPosition()).isLiked());
        holder.gifView.getCommentCount().setText(posts.get(holder.getAdapterPosition()).getCommentCount());
        holder.gifView.getViewCount().setText(posts.get(holder.getAdapterPosition()).getViewCount());
        holder.gifView.getGifThumbnail().getLayoutParams().height = calculateHeight(posts.get(holder.getAdapterPosition()));

        // Loading the blurred still into the view that held the animated GIF replaces the
        // animation, which is how a stop takes effect. With data saver on, the view is not
        // reloaded.
        if (!dataSaver) {
            Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getThumbnailUrl()).bitmapTransform(new Transformation[]{new BlurTransformation(fragment.getActivity(), 5)}).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(holder.gifView.getGifThumbnail());
        }
    }

    /**
     * Picks a background first, then draws the play controls from the post's state, then fills the
     * fields common to all posts.
     */
    private void bindRingtoneHolder(RingtoneViewHolder holder) {
        if (!dataSaver) {
            // A post with a thumbnail gets that image at a 300dp frame height. Any colour filter
            // is cleared first, because the view may be recycled from a tinted row.
            if (posts.get(holder.getAdapterPosition()).getThumbnailUrl() != null) {
                holder.ringtoneView.getRingtoneBackground().clearColorFilter();
                holder.ringtoneView.getFrameLayout().getLayoutParams().height = (NasimHelper.dpToPx(300));
                Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getThumbnailUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(new Transformation[]{new CenterCrop(fragment.getContext()), new BorderTransform(fragment.getContext(), NasimHelper.dpToPx(3), Color.TRANSPARENT)}).into(holder.ringtoneView.getRingtoneBackground());
            } else {
                Glide.with(fragment).load(R.drawable.pattern).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(new Transformation[]{new CenterCrop(fragment.getContext()), new BorderTransform(fragment.getContext(), NasimHelper.dpToPx(3), Color.TRANSPARENT)}).into(holder.ringtoneView.getRingtoneBackground());
                // Without a thumbnail, the pattern drawable is tinted by multiplying with column 4
                // of the palette row chosen by getBackground(), and the frame shrinks to 170dp.
                // getBackground() must be a valid row index into colorPalettes.
                holder.ringtoneView.getRingtoneBackground().setColorFilter(Color.parseColor(NasimHelper.colorPalettes[posts.get(holder.getAdapterPosition()).getBackground()][4]), PorterDuff.Mode.MULTIPLY);
                holder.ringtoneView.getFrameLayout().getLayoutParams().height = (NasimHelper.dpToPx(170));
            }
        }
        // The states follow the play button: 0 is idle with the play glyph, 1 is preparing with
        // the stop glyph and a spinning wheel, and 2 is playing with the pause glyph and the wheel
        // fed by the polling loop.
        switch (posts.get(holder.getAdapterPosition()).getState()) {
            case 0:
                holder.ringtoneView.getPlayIcon().setText("{mdi-play}");
                holder.ringtoneView.getProgressWheel().setVisibility(View.GONE);
                break;
            case 1:
                holder.ringtoneView.getPlayIcon().setText("{mdi-stop}");
                holder.ringtoneView.getProgressWheel().setVisibility(View.VISIBLE);
                holder.ringtoneView.getProgressWheel().spin();
                break;

            case 2:
                holder.ringtoneView.getPlayIcon().setText("{mdi-pause}");
                holder.ringtoneView.getProgressWheel().setVisibility(View.VISIBLE);

                // stop the runnable of the row bound before: one runnable keeps the progress
                if (progressHandler != null && progressRunnable != null) {
                    progressHandler.removeCallbacks(progressRunnable);
                }
                // A new Handler is made each time a playing row is bound. It attaches to the
                // thread running the bind.
                progressHandler = new Handler();
                // The loop reads the duration once and sets progress on each tick as position over
                // duration, so 15000 ms into a 30000 ms clip gives 0.5. It reposts itself every 50
                // ms and stops once App.mediaPlayer is null, which releasePlayer sets.
                if (App.mediaPlayer != null) {
                    float duration = App.mediaPlayer.getDuration();
                    progressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (App.mediaPlayer != null) {
                                float currentPosition = App.mediaPlayer.getCurrentPosition();
                                holder.ringtoneView.getProgressWheel().setProgress(currentPosition / duration);
                                progressHandler.postDelayed(this, 50);
                            }
                        }
                    };
                }

                // Runs the first tick right away; later ticks come from postDelayed.
                progressRunnable.run();
                break;
        }
        // The avatar is loaded after the state is drawn, and it loads even with data saver on.
        Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getUploaderAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getContext())}).crossFade().into(holder.ringtoneView.getUserAvatar());


        if (posts.get(holder.getAdapterPosition()).getTitle().trim().equals("")) {
            holder.ringtoneView.getDescription().setVisibility(View.GONE);

        } else {
            holder.ringtoneView.getDescription().setAutoLinkText(posts.get(holder.getAdapterPosition()).getTitle().trim());
            holder.ringtoneView.getDescription().setVisibility(View.VISIBLE);

        }
        // The info reads "size | duration" when the duration string is non-empty and not "0";
        // otherwise it shows the size alone. A null or non-numeric size or duration throws, and
        // the catch hides the info line.
        try {
            String size = NasimHelper.formatFileSize(Long.valueOf(posts.get(holder.getAdapterPosition()).getFileSize()));
            if (posts.get(holder.getAdapterPosition()).getDuration().length() > 0 && !posts.get(holder.getAdapterPosition()).getDuration().equals("0")) {
                String duration = NasimHelper.formatTimeMillis(Integer.parseInt(posts.get(holder.getAdapterPosition()).getDuration()));
                holder.ringtoneView.getFileInfo().setText(size + " " + "|" + " " + duration);
            } else {
                holder.ringtoneView.getFileInfo().setText(size);
            }
            holder.ringtoneView.getFileInfo().setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            holder.ringtoneView.getFileInfo().setVisibility(View.GONE);
        }
        holder.ringtoneView.getUserName().setText(posts.get(holder.getAdapterPosition()).getUploaderName());
        holder.ringtoneView.getDate().setText(posts.get(holder.getAdapterPosition()).getDate());
        holder.ringtoneView.getLikeCount().setText(posts.get(holder.getAdapterPosition()).getLikeCount());
        holder.ringtoneView.getLikeButton().setLiked(posts.get(holder.getAdapterPosition()).isLiked());
        holder.ringtoneView.getCommentCount().setText(posts.get(holder.getAdapterPosition()).getCommentCount());
        holder.ringtoneView.getViewCount().setText(posts.get(holder.getAdapterPosition()).getViewCount());

    }

    /**
     * Text posts show their description rather than their title, and they have no thumbnail, file
     * info or state.
     */
    private void bindTextHolder(TextViewHolder holder) {
        holder.textView.getDescription().setAutoLinkText(posts.get(holder.getAdapterPosition()).getDescription().trim());
        Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getUploaderAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getContext())}).crossFade().into(holder.textView.getUserAvatar());
        holder.textView.getUserName().setText(posts.get(holder.getAdapterPosition()).getUploaderName());
        holder.textView.getDate().setText(posts.get(holder.getAdapterPosition()).getDate());
        holder.textView.getLikeCount().setText(posts.get(holder.getAdapterPosition()).getLikeCount());
        holder.textView.getLikeButton().setLiked(posts.get(holder.getAdapterPosition()).isLiked());
        holder.textView.getCommentCount().setText(posts.get(holder.getAdapterPosition()).getCommentCount());
        holder.textView.getViewCount().setText(posts.get(holder.getAdapterPosition()).getViewCount());

    }


    /**
     * Video rows have no inline playback or state, only a blurred still. Playing is left to
     * VideoViewHolder, which opens a fragment.
     */
    private void bindVideoHolder(VideoViewHolder holder) {
        Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getUploaderAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getContext())}).crossFade().into(holder.videoView.getUserAvatar());


        if (posts.get(holder.getAdapterPosition()).getTitle().trim().equals("")) {
            holder.videoView.getDescription().setVisibility(View.GONE);

        } else {
            holder.videoView.getDescription().setAutoLinkText(posts.get(holder.getAdapterPosition()).getTitle().trim());
            holder.videoView.getDescription().setVisibility(View.VISIBLE);

        }
        // Same pattern as ringtones: the size, plus the formatted duration when it is present and
        // not "0"; any parse failure hides the line.
        try {
            String size = NasimHelper.formatFileSize(Long.valueOf(posts.get(holder.getAdapterPosition()).getFileSize()));
            if (posts.get(holder.getAdapterPosition()).getDuration().length() > 0 && !posts.get(holder.getAdapterPosition()).getDuration().equals("0")) {
                String duration = NasimHelper.formatTimeMillis(Integer.parseInt(posts.get(holder.getAdapterPosition()).getDuration()));
                holder.videoView.getFileInfo().setText(size + " " + "|" + " " + duration);
            } else {
                holder.videoView.getFileInfo().setText(size);
            }
            holder.videoView.getFileInfo().setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            holder.videoView.getFileInfo().setVisibility(View.GONE);
        }
        holder.videoView.getUserName().setText(posts.get(holder.getAdapterPosition()).getUploaderName());
        holder.videoView.getDate().setText(posts.get(holder.getAdapterPosition()).getDate());
        holder.videoView.getLikeCount().setText(posts.get(holder.getAdapterPosition()).getLikeCount());
        holder.videoView.getLikeButton().setLiked(posts.get(holder.getAdapterPosition()).isLiked());
        holder.videoView.getCommentCount().setText(posts.get(holder.getAdapterPosition()).getCommentCount());
        holder.videoView.getViewCount().setText(posts.get(holder.getAdapterPosition()).getViewCount());
        holder.videoView.getVideoThumbnail().getLayoutParams().height = calculateHeight(posts.get(holder.getAdapterPosition()));

        if (!dataSaver) {
            Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getThumbnailUrl()).bitmapTransform(new Transformation[]{new BlurTransformation(fragment.getActivity(), 5)}).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(holder.videoView.getVideoThumbnail());
        }

    }

    /**
     * The thumbnail is drawn unblurred with a 1dp transparent border and sized by calculateHeight.
     * Wallpaper rows show no file info.
     */
    private void bindWallpaperHolder(WallpaperViewHolder holder) {

        Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getUploaderAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().bitmapTransform(new Transformation[]{new CircleTransformation(fragment.getContext())}).crossFade().into(holder.wallpaperView.getUserAvatar());

        if (posts.get(holder.getAdapterPosition()).getTitle().trim().equals("")) {
            holder.wallpaperView.getDescription().setVisibility(View.GONE);

        } else {
            holder.wallpaperView.getDescription().setAutoLinkText(posts.get(holder.getAdapterPosition()).getTitle().trim());
            holder.wallpaperView.getDescription().setVisibility(View.VISIBLE);

        }

        holder.wallpaperView.getUserName().setText(posts.get(holder.getAdapterPosition()).getUploaderName());
        holder.wallpaperView.getDate().setText(posts.get(holder.getAdapterPosition()).getDate());
        holder.wallpaperView.getLikeCount().setText(posts.get(holder.getAdapterPosition()).getLikeCount());
        holder.wallpaperView.getLikeButton().setLiked(posts.get(holder.getAdapterPosition()).isLiked());
        holder.wallpaperView.getWallpaperThumbnail().getLayoutParams().height = calculateHeight(posts.get(holder.getAdapterPosition()));

        if (!dataSaver) {
            Glide.with(fragment).load(posts.get(holder.getAdapterPosition()).getThumbnailUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(new Transformation[]{new BorderTransform(fragment.getContext(), NasimHelper.dpToPx(1), Color.TRANSPARENT)}).crossFade().into(holder.wallpaperView.getWallpaperThumbnail());

        }
        holder.wallpaperView.getCommentCount().setText(posts.get(holder.getAdapterPosition()).getCommentCount());
        holder.wallpaperView.getViewCount().setText(posts.get(holder.getAdapterPosition()).getViewCount());
    }

    /**
     * Ends ringtone playback. It releases the shared player first, so the polling loop sees null
     * and stops. Then, if the last started row is not idle, it sets that row to 0 and rebinds it
     * to show the play glyph. Within this adapter it runs before a new ringtone starts, on
     * completion, on errors while setting up, and on a second tap.
     */
    public void stopRingtone() {
        releasePlayer();

        if (playingRingtonePosition > -1) {
            if (posts.get(playingRingtonePosition).getState() != 0) {
                posts.get(playingRingtonePosition).setState(0);
                notifyItemChanged(playingRingtonePosition);

                if (progressHandler != null && progressRunnable != null) {
                    progressHandler.removeCallbacks(progressRunnable);
                }
            }
        }
    }

    /**
     * Resets the last started GIF row to state 0 and rebinds it. For a GIF-video row, that bind
     * hides the video view and shows the thumbnail again. No player is released here, but the
     * shared progress callback is removed.
     */
    public void stopGif() {


        if (playingGifPosition > -1) {
            if (posts.get(playingGifPosition).getState() != 0) {
                posts.get(playingGifPosition).setState(0);
                notifyItemChanged(playingGifPosition);

                if (progressHandler != null && progressRunnable != null) {
                    progressHandler.removeCallbacks(progressRunnable);
                }
            }
        }

    }

    /**
     * Teardown goes stop, reset, release, then nulls the static field. Other code checks that null
     * to know nothing is playing, including both progress runnables and bindRingtoneHolder.
     */
    private void releasePlayer() {
        if (App.mediaPlayer != null) {
            App.mediaPlayer.stop();
            App.mediaPlayer.reset();
            App.mediaPlayer.release();
            App.mediaPlayer = null;
        }
    }

    /**
     * Each holder wires its listeners once, at creation, and looks up the post with
     * getAdapterPosition() when a click comes. A recycled holder therefore acts on the post it
     * currently shows.
     */
    private class WallpaperViewHolder extends RecyclerView.ViewHolder {


        WallpaperCardView wallpaperView;

        WallpaperViewHolder(WallpaperCardView view) {
            super(view);
            this.wallpaperView = view;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row opens the wallpaper preview for this row's post.
                    listener.openFragment(WallpaperViewFragment.newInstance(posts.get(getAdapterPosition())));
                }
            });

            view.getLikeButton().setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    // Sends a like for this row's post ID through EventBroadcaster, with the
                    // injected ApiService and UserSession. The liked flag of the PostModel is not
                    // changed here.
                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), true);

                }

                @Override
                public void unLiked(LikeButton likeButton) {

                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), false);


                }
            });
            view.getDescription().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The description is tappable for links. When App.linkClicked is set, the tap
                    // counts as a link tap and the preview is not opened.
                    if (!App.linkClicked) {
                        listener.openFragment(WallpaperViewFragment.newInstance(posts.get(getAdapterPosition())));

                    }
                }
            });
            view.getIcMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The options menu gets the whole PostModel, not only its ID.
                    PostActions.showPostOptions(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()));


                }
            });
            view.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The avatar and the name both open the uploader's profile by uploader ID.
                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            view.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            // The description view gets setupLinkableText once, at creation; each bind later only
            // sets its text.
            NasimHelper.setupLinkableText(fragment.getActivity(), listener, view.getDescription());
        }


    }


    private class RingtoneViewHolder extends RecyclerView.ViewHolder {
        RingtoneCardView ringtoneView;

        RingtoneViewHolder(RingtoneCardView view) {
            super(view);
            this.ringtoneView = view;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row opens the ringtone preview for this post.
                    listener.openFragment(ViewRingtoneFragment.newInstance(posts.get(getAdapterPosition())));
                }
            });


            view.getLikeButton().setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), true);


                }

                @Override
                public void unLiked(LikeButton likeButton) {

                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), false);


                }
            });
            view.getDescription().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!App.linkClicked) {
                        listener.openFragment(ViewRingtoneFragment.newInstance(posts.get(getAdapterPosition())));

                    }
                }
            });
            view.getIcMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    PostActions.showPostOptions(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()));

                }
            });
            view.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            view.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            NasimHelper.setupLinkableText(fragment.getActivity(), listener, view.getDescription());


            view.getPlayIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State 0 starts playback; in any other state, preparing or playing, this tap
                    // is a stop.
                    if (posts.get(getAdapterPosition()).getState() == 0) {
                        // stopRingtone runs first, so the previous player is released and its row
                        // reset before App.mediaPlayer is replaced. Only after that does
                        // playingRingtonePosition move to this row.
                        stopRingtone();
                        playingRingtonePosition = getAdapterPosition();
                        posts.get(getAdapterPosition()).setState(1);
                        view.getPlayIcon().setText("{mdi-stop}");
                        view.getProgressWheel().setVisibility(View.VISIBLE);
                        view.getProgressWheel().spin();
                        try {
                            // A new MediaPlayer is made for each play and streams from the post's
                            // URL, without looping. prepareAsync returns at once.
                            App.mediaPlayer = new MediaPlayer();
                            App.mediaPlayer.setDataSource(posts.get(getAdapterPosition()).getRingtoneUrl());
                            App.mediaPlayer.setLooping(false);
                            App.mediaPlayer.prepareAsync();
                            // The listeners are set after prepareAsync. MediaPlayer sends its
                            // callbacks through the Looper of the thread that made it, so they
                            // arrive after this click handler returns.
                            App.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    try {
                                        // Once prepared, the post moves to state 2, playback
                                        // starts, and a new progress loop replaces the shared one,
                                        // ticking every 50 ms as in bindRingtoneHolder. The loop
                                        // updates the view captured when this holder was made.
                                        posts.get(getAdapterPosition()).setState(2);
                                        view.getPlayIcon().setText("{mdi-pause}");
                                        view.getProgressWheel().setVisibility(View.VISIBLE);
                                        App.mediaPlayer.start();
                                        float duration = App.mediaPlayer.getDuration();
                                        progressHandler = new Handler();
                                        progressRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                if (App.mediaPlayer != null) {
                                                    float currentPosition = App.mediaPlayer.getCurrentPosition();
                                                    view.getProgressWheel().setProgress(currentPosition / duration);
                                                    progressHandler.postDelayed(this, 50);
                                                }
                                            }
                                        };

                                        progressRunnable.run();
                                    } catch (Exception e) {

                                        e.printStackTrace();

                                    }
                                }
                            });
                            // On completion, stopRingtone releases the player and rebinds this row
                            // to the play glyph.
                            App.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    stopRingtone();
                                }
                            });
                        } catch (Exception e) {
                            // If setting the source or preparing throws, stopRingtone sees state
                            // 1, releases the player and rebinds the row to idle.
                            e.printStackTrace();
                            stopRingtone();


                        }
                    } else {
                        stopRingtone();
                    }
                }
            });


        }

    }

    private class GifViewHolder extends RecyclerView.ViewHolder {
        GifItemView gifView;

        GifViewHolder(GifItemView view) {
            super(view);
            this.gifView = view;
            // A tap on the row opens the GIF preview.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openFragment(GifViewFragment.newInstance(posts.get(getAdapterPosition())));
                }
            });

            view.getDescription().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!App.linkClicked) {
                        listener.openFragment(GifViewFragment.newInstance(posts.get(getAdapterPosition())));

                    }
                }
            });
            view.getLikeButton().setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), true);


                }

                @Override
                public void unLiked(LikeButton likeButton) {

                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), false);


                }
            });
            view.getIcMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PostActions.showPostOptions(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()));

                }
            });
            view.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            view.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            NasimHelper.setupLinkableText(fragment.getActivity(), listener, view.getDescription());


            view.getPlayGif().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting here: if a different row was last started, it is rebound. For a GIF
                    // row, bindGifHolder then resets it to state 0 and its still.
                    if (posts.get(getAdapterPosition()).getState() == 0) {

                        if (playingGifPosition > -1 && !(playingGifPosition == getAdapterPosition())) {
                            notifyItemChanged(playingGifPosition);
                        }
                        playingGifPosition = getAdapterPosition();
                        view.getPlayGif().setText("{mdi-stop}");
                        view.getProgressWheel().setVisibility(View.VISIBLE);
                        view.getProgressWheel().spin();

                        // Loads the GIF file into the thumbnail view, with the blurred still as
                        // Glide's thumbnail request, so the blur shows until the full file is
                        // ready. When it is ready, the post moves to state 2 and the overlays
                        // hide. Both callbacks return false, so Glide goes on to set the resource
                        // or handle the error as usual.
                        Glide.with(fragment).load(posts.get(getAdapterPosition()).getGifUrl()).thumbnail(Glide.with(fragment).load(posts.get(getAdapterPosition()).getThumbnailUrl()).bitmapTransform(new Transformation[]{new BlurTransformation(fragment.getActivity(), 5)}).diskCacheStrategy(DiskCacheStrategy.ALL)).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                posts.get(getAdapterPosition()).setState(2);
                                view.getPlayGif().setVisibility(View.GONE);
                                view.getProgressWheel().setVisibility(View.GONE);

                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(view.getGifThumbnail());

                        // State 1 marks loading, so a tap in state 1 or 2 takes the else branch.
                        posts.get(getAdapterPosition()).setState(1);

                    } else {
                        // Rebinding this row runs bindGifHolder, which sets state 0 and reloads
                        // the blurred still, ending the animation.
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });

        }

    }

    private class TextViewHolder extends RecyclerView.ViewHolder {


        TextCardView textView;

        TextViewHolder(TextCardView view) {
            super(view);
            this.textView = view;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row opens the text preview.
                    listener.openFragment(ViewTextFragment.newInstance(posts.get(getAdapterPosition())));
                }
            });

            view.getLikeButton().setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), true);

                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), false);

                }
            });
            view.getDescription().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!App.linkClicked) {
                        listener.openFragment(ViewTextFragment.newInstance(posts.get(getAdapterPosition())));

                    }
                }
            });
            view.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            view.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });


            view.getIcMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    PostActions.showPostOptions(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()));


                }
            });
            // Copies the full description as plain text with an empty label and shows a toast.
            // Then it counts the action in App.actionCounter: on every fifth action (5, 10, 15 and
            // so on) a sponsor ad is shown unless App.adsRemoved is set. The cast requires the
            // host activity to be a MainActivity.
            view.getIcCopy().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", posts.get(getAdapterPosition()).getDescription());
                    clipboard.setPrimaryClip(clip);
                    NasimHelper.showToast(fragment.getActivity(), " کپی شد ");
                    App.actionCounter++;
                    if (App.actionCounter % 5 == 0) {
                        if (!App.adsRemoved) {
                            ((MainActivity) fragment.getActivity()).showSponsorAd();
                        }
                    }

                }
            });
            NasimHelper.setupLinkableText(fragment.getActivity(), listener, view.getDescription());

        }

    }

    /**
     * The empty click listener makes the whole row clickable but does nothing. Only the remove-ad
     * control acts, handing off to IabLauncher.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        NativeAdView adView;

        AdViewHolder(NativeAdView view) {
            super(view);
            this.adView = view;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            adView.getRemoveAd().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    IabLauncher.startRemoveAdActivity(fragment.getActivity());
                }
            });

        }
    }

    private class GifVideoViewHolder extends RecyclerView.ViewHolder {
        GifVideoItemView gifVideoView;

        GifVideoViewHolder(GifVideoItemView view) {

            super(view);
            this.gifVideoView = view;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row opens ViewMp4Fragment for this post.
                    listener.openFragment(ViewMp4Fragment.newInstance(posts.get(getAdapterPosition())));
                }
            });

            view.getDescription().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!App.linkClicked) {
                        listener.openFragment(ViewMp4Fragment.newInstance(posts.get(getAdapterPosition())));

                    }
                }
            });

            view.getLikeButton().setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), true);


                }

                @Override
                public void unLiked(LikeButton likeButton) {

                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), false);


                }
            });
            view.getIcMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PostActions.showPostOptions(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()));

                }
            });
            view.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            view.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            NasimHelper.setupLinkableText(fragment.getActivity(), listener, view.getDescription());


            view.getPlayGif().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting here: stopGif resets whichever GIF row was last started. This row
                    // then takes playingGifPosition and shows the stop glyph and spinner until the
                    // video is prepared.
                    if (posts.get(getAdapterPosition()).getState() == 0) {

                        stopGif();

                        playingGifPosition = getAdapterPosition();

                        view.getPlayGif().setText("{mdi-stop}");
                        view.getProgressWheel().setVisibility(View.VISIBLE);
                        view.getProgressWheel().spin();


                        // Volume 0 plays the clip muted, like an animated image.
                        view.getVideoView().setVolume(0.0F);
                        // When prepared, the overlays and the still are hidden and the video is
                        // shown. getAdapterPosition() is -1 when the holder is not tied to a
                        // position; in that case the state is left alone. start is skipped if the
                        // video is already playing.
                        view.getVideoView().setOnPreparedListener(new OnPreparedListener() {
                            @Override
                            public void onPrepared() {
                                view.getProgressWheel().setVisibility(View.GONE);
                                view.getPlayGif().setVisibility(View.GONE);
                                view.getGifThumbnail().setVisibility(View.GONE);
                                view.getVideoView().setVisibility(View.VISIBLE);
                                if (getAdapterPosition() > -1) {

                                    posts.get(getAdapterPosition()).setState(2);
                                }
                                if (!view.getVideoView().isPlaying())
                                    view.getVideoView().start();

                            }


                        });
                        // The clip loops by restarting on completion, but only while the post is
                        // still in state 2. After stopGif sets state 0, the video simply ends.
                        view.getVideoView().setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion() {

                                if (getAdapterPosition() > -1 && posts.get(getAdapterPosition()).getState() == 2)
                                    view.getVideoView().restart();

                            }
                        });
                        // Both listeners are registered before the URI is set, so neither callback
                        // is missed. The post then moves to state 1.
                        view.getVideoView().setVideoURI(Uri.parse(posts.get(getAdapterPosition()).getGifUrl()));
                        posts.get(getAdapterPosition()).setState(1);

                    } else {
                        // A second tap, while preparing or playing, hits this row, which is the
                        // last started. stopGif returns it to state 0 and rebinds it.
                        stopGif();

                    }
                }
            });

        }
    }

    /**
     * Has no listeners. bindPlaceholderHolder fills its nested user list on each bind.
     */
    private class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        PlaceholderItemView placeholderView;

        public PlaceholderViewHolder(PlaceholderItemView view) {
            super(view);
            this.placeholderView = view;


        }
    }

    /**
     * Video rows have no inline player. The row, the description and the play button all open
     * VideoViewFragment.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoCardView videoView;

        VideoViewHolder(VideoCardView view) {

            super(view);
            this.videoView = view;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openFragment(VideoViewFragment.newInstance(posts.get(getAdapterPosition())));
                }
            });

            view.getDescription().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!App.linkClicked) {
                        listener.openFragment(VideoViewFragment.newInstance(posts.get(getAdapterPosition())));

                    }
                }
            });
            view.getPlayVideo().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play button passes an extra true argument to newInstance that the row
                    // tap does not.
                    listener.openFragment(VideoViewFragment.newInstance(posts.get(getAdapterPosition()), true));

                }
            });

            view.getLikeButton().setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), true);


                }

                @Override
                public void unLiked(LikeButton likeButton) {

                    EventBroadcaster.broadcastLikeEvent(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()).getPostID(), false);


                }
            });
            view.getIcMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    PostActions.showPostOptions(fragment.getActivity(), apiService, userSession, posts.get(getAdapterPosition()));

                }
            });
            view.getUserAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            view.getUserName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openFragment(ProfileFragment.newInstance(posts.get(getAdapterPosition()).getUploaderID()));
                }
            });
            // The description gets link handling once here, as in the other post holders.
            NasimHelper.setupLinkableText(fragment.getActivity(), listener, view.getDescription());


        }
    }
}
