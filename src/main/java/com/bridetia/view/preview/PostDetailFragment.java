/*
 * Shows one post in full: its counts, text, uploader, like state and a paged list of comments,
 * with a bar for writing comments and replies and a dialog that downloads the post's media. The
 * shared comments list backs the RecyclerView adapter; loadComments, addComment and the delete
 * receiver change it and send the matching adapter notification. onCreateView injects currentUser
 * and postApi and wires scrolling, typing and link styling, while bindViews assigns the view
 * fields; bindPost needs both done, because it reads the injected objects and the bound views.
 * bindPost also registers three local broadcast receivers, and onDestroy unregisters them.
 */
package com.bridetia.view.preview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.bridetia.R;
import com.bridetia.model.Comment;
import com.bridetia.model.CommentListResponse;
import com.bridetia.model.PostListResponse;
import com.bridetia.model.SendCommentResponse;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.PostActions;
import com.bridetia.api.client.ApiClient;
import com.bridetia.api.client.ProgressListener;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.helper.NasimHelper;
import com.bridetia.iab.IabLauncher;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.adapter.CommentAdapter;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment2.ProfileFragment;
import com.bridetia.view.fragment2.SubCategoryFragment;
import com.bridetia.view.customView.AppLinkableTextView;

import ir.adad.client.AdListener;
import ir.adad.client.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;
import android.support.v4.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.luseen.autolinklibrary.AutoLinkMode;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PostDetailFragment extends BaseFragment {
    /**
     * Target of the current download. downloadMedia sets it, the finished-progress callback
     * registers it with the media store, and the download dialog's cancel button deletes it.
     */
    File downloadFile;
    View cancelReplyButton, backButton, replyBar;
    private TextView dateView;
    TextView userNameView;
    TextView commentsCountView, likesCountView, viewsCountView;
    TextView sendButton, replyNameView, noCommentView;
    ImageView ownerAvatar, userAvatar;
    AppLinkableTextView descriptionView;
    EditText commentInput;
    RecyclerView commentsList;
    NestedScrollView scrollView;
    ProgressBar commentsProgress;
    LikeButton likeButton;
    /**
     * Client of the current download. downloadMedia replaces it on every call, so the dialog's
     * cancel button always stops the most recent one.
     */
    ApiClient downloader;
    boolean isBusy = false;
    boolean isPending = false;
    /**
     * True for 200 ms after the send button is shown, so more keystrokes in that window don't
     * restart the show animation.
     */
    boolean isDebouncing = false;
    @Inject
    UserSession currentUser;
    @Inject
    ApiService postApi;
    /**
     * Set first by bindPost, then replaced by the server's copy in loadPost; comment-count changes
     * from sending and deleting are written back into it.
     */
    PostModel post;
    View optionsButton, commentBar;
    /**
     * Backing list of the CommentAdapter, which is built over this same list. Every add or remove
     * here must be followed by an adapter notification at the same position.
     */
    ArrayList<Comment> comments = new ArrayList<>();
    /**
     * "0" means a top-level comment; otherwise it holds the id of the comment being answered. It
     * is passed to the server as the parent id when a comment is sent.
     */
    String replyToId = "0";
    String replyToUserId = null;
    String replyToName = null;
    /**
     * Page that loadComments asks for next. It starts at 1, a bottom scroll raises it before the
     * request, and a failed load-more lowers it again.
     */
    private int pageNumber = 1;
    /**
     * Guard so only one load-more request runs at a time; the scroll listener sets it and the
     * comment callbacks clear it.
     */
    private boolean isLoadingMore = false;
    private BroadcastReceiver postDeletedReceiver;
    private BroadcastReceiver commentDeletedReceiver;
    private BroadcastReceiver likeReceiver;
    protected String sourceTag;

    /**
     * Appends a comment the server has already accepted, built from the current user's session
     * data and a fixed date label, without reloading the list. When the list was empty before
     * (size is 1 after adding), a fresh adapter is installed and the empty notice hidden;
     * otherwise only the new last row is announced, e.g. going from 3 to 4 comments notifies
     * position 3.
     */
    private void addComment(String text, String commentID, String replyName, String replyToUserId) {
        final Comment comment = new Comment();
        comment.setText(text);
        comment.setAvatarUrl(currentUser.getAvatarUrl());
        comment.setUserId(currentUser.getUserId());
        comment.setDate("همین الان");
        comment.setUserName(currentUser.getDisplayName());
        comment.setCommentID(commentID);
        comment.setReplyToName(replyName);
        comment.setReplyToUserId(replyToUserId);
        comments.add(comment);
        if (comments.size() == 1) {
            noCommentView.setVisibility(View.GONE);
            commentsList.setAdapter(new CommentAdapter(this, navigator, comments, currentUser.getUserId()));
        } else
            commentsList.getAdapter().notifyItemInserted(comments.size() - 1);
    }

    /**
     * Focuses the comment field and asks the input method to show the soft keyboard. Any exception
     * is printed and ignored, so the reply bar still shows when the keyboard can't be opened.
     */
    private void showKeyboard() {
        try {
            commentInput.setFocusableInTouchMode(true);
            commentInput.requestFocus();
            commentInput.requestFocusFromTouch();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(commentInput, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Assigns every view field the other methods use, and attaches the click handlers that don't
     * need the post.
     */
    @Override
    protected void bindViews(View v) {
        likeButton = (LikeButton) v.findViewById(R.id.like_btn);
        commentBar = v.findViewById(R.id.comment_bar);
        scrollView = (NestedScrollView) v.findViewById(R.id.nested_scroll_view);
        descriptionView = (AppLinkableTextView) v.findViewById(R.id.post_des);
        userNameView = (TextView) v.findViewById(R.id.user_display_name);
        commentsProgress = (ProgressBar) v.findViewById(R.id.comments_progressbar);
        commentsList = (RecyclerView) v.findViewById(R.id.rv_comments);
        ownerAvatar = (ImageView) v.findViewById(R.id.owner_avatar);
        commentInput = (EditText) v.findViewById(R.id.edit_comment);
        sendButton = (TextView) v.findViewById(R.id.send_comment);
        likesCountView = (TextView) v.findViewById(R.id.tx_likes);
        commentsCountView = (TextView) v.findViewById(R.id.tx_comments);
        viewsCountView = (TextView) v.findViewById(R.id.tx_views);
        noCommentView = (TextView) v.findViewById(R.id.noComment);
        userAvatar = (ImageView) v.findViewById(R.id.user_avatar);
        replyBar = v.findViewById(R.id.reply_bar);
        cancelReplyButton = v.findViewById(R.id.cancel_reply);
        replyNameView = (TextView) v.findViewById(R.id.reply_name);
        dateView = (TextView) v.findViewById(R.id.date);
        // The banner shows only while ads are not removed; its one active callback opens the
        // remove-ads purchase screen.
        if (!App.adsRemoved) {
            Banner bAd = (Banner) v.findViewById(R.id.banner_ad_view);
            bAd.setVisibility(View.VISIBLE);
            bAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad() {
                }

                @Override
                public void onRemoveAdsRequested() {
                    IabLauncher.startRemoveAdActivity(getActivity());
                }

                @Override
                public void onMessageReceive(JSONObject message) {

                }
            });
        }
        // Cancelling a reply resets the target to a top-level comment without clearing typed text.
        cancelReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearReply();
            }
        });

        backButton = v.findViewById(R.id.ic_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Only looked up here; its click handler is attached in bindPost because it needs the
        // post.
        optionsButton = v.findViewById(R.id.ic_options);
    }

    /**
     * Shows a dialog with report, copy, delete and cancel for one comment. Delete is offered only
     * to the comment's author or the post's uploader. This fragment removes the row only when
     * commentDeletedReceiver gets a DELETE_COMMENT_EVENT with a matching id.
     */
    public void showCommentOptions(final Comment comment) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comment_options);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PostActions.reportComment(
                        getActivity(), postApi, currentUser.getToken(), comment.getCommentID()
                );
            }
        });

        dialog.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the comment's plain text on the clipboard under an empty label, then
                // confirms with a toast.
                ClipData clip = ClipData.newPlainText("", comment.getText());
                clipboard.setPrimaryClip(clip);
                NasimHelper.showToast(getActivity(), " کپی شد ");
                dialog.dismiss();
            }
        });
        // Delete is hidden unless one of the two ids matches, e.g. a third user on someone else's
        // comment sees no delete entry, while the uploader sees it on every comment.
        if (!comment.getUserId().equals(currentUser.getUserId()) && !post.getUploaderID().equals(currentUser.getUserId()))
            dialog.findViewById(R.id.delete).setVisibility(View.GONE);
        else
            dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PostActions.deleteComment(getActivity(), postApi, currentUser.getToken(), comment.getCommentID(), post);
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
     * Fetches a fresh copy of the post on the io scheduler and handles it on the main thread. It
     * replaces the post field, shows the server's counts and broadcasts them so other screens
     * showing this post can update. Errors are ignored, which leaves the values bindPost
     * displayed.
     */
    public void loadPost(ApiService apiClient, UserSession currentUser, String postID) {
        apiClient.getSinglePost(currentUser.getToken(), postID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PostListResponse>() {
                    @Override
                    public void accept(PostListResponse response) throws Exception {
                        // Takes the first post of the response, so the response must hold at least
                        // one.
                        post = response.getPosts().get(0);
                        viewsCountView.setText(post.getViewCount());
                        commentsCountView.setText(post.getCommentCount());
                        likesCountView.setText(post.getLikeCount());
                        EventBroadcaster.broadcastCountEvent(getActivity(), post.getPostID(), post.getViewCount(), post.getCommentCount(), post.getLikeCount());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Main setup for a post. It stores the post, starts the fresh post load and the first comment
     * page in parallel, fills the header, attaches all post-dependent listeners, and registers the
     * three broadcast receivers. Listeners here capture postModel, the copy passed in, not later
     * replacements of the post field.
     */
    protected void bindPost(final PostModel postModel) {
        post = postModel;

        loadPost(postApi, currentUser, postModel.getPostID());
        // The adapter has to exist before loadComments runs, because its callback notifies through
        // getAdapter().
        commentsList.setAdapter(new CommentAdapter(this, navigator, comments, currentUser.getUserId()));
        loadComments(postModel.getPostID());
        Glide.with(this)
                .load(postModel.getUploaderAvatarUrl())
                .centerCrop()
                .bitmapTransform(new Transformation[]{new CircleTransformation(getContext())})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(userAvatar);
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.openFragment(ProfileFragment.newInstance(postModel.getUploaderID()));
            }
        });
        // Text posts show their description; every other type shows its title in the same linkable
        // view.
        if (postModel.getPostType().equals("text"))
            descriptionView.setAutoLinkText(postModel.getDescription().trim());
        else
            descriptionView.setAutoLinkText(postModel.getTitle().trim());

        dateView.setText(postModel.getDate());
        userNameView.setText(postModel.getUploaderName());
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.openFragment(ProfileFragment
                        .newInstance(postModel.getUploaderID()));
            }
        });

        // Parsing and reformatting strips leading zeros, e.g. "007" shows as "7"; a non-numeric
        // count throws NumberFormatException here.
        viewsCountView.setText(String.valueOf(Integer.parseInt(postModel.getViewCount())));
        ((View) viewsCountView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.openFragment(SubCategoryFragment.newInstance("TYPE_VIEWERS", postModel.getPostID()));
            }
        });
        commentsCountView.setText(postModel.getCommentCount());
        likesCountView.setText(postModel.getLikeCount());
        ((View) likesCountView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt(postModel.getLikeCount()) > 0) {
                    navigator.openFragment(SubCategoryFragment.newInstance("TYPE_LIKERS", postModel.getPostID()));
                }
            }
        });
        // Sends the trimmed text with the current reply target. The field is cleared and the
        // keyboard hidden at once, before the server answers.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(commentInput.getText().toString().trim(),
                        postModel.getPostID(), replyToId, replyToName, replyToUserId);
                commentInput.setText("");
                hideKeyboard();
            }
        });
        // Starts disabled; the TextWatcher set up in onCreateView enables it once the field holds
        // non-blank text.
        sendButton.setClickable(false);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostActions.showPostOptions(getActivity(),
                        postApi, currentUser, postModel);
            }
        });
        // Updates the count on screen before the server answers, then broadcasts the like event.
        // Each toggle shows the bind-time count plus or minus one, not the currently displayed
        // value plus or minus one.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                likesCountView.setText(String.valueOf(Integer.parseInt(postModel.getLikeCount()) + 1));
                EventBroadcaster.broadcastLikeEvent(getActivity(), postApi, currentUser, postModel.getPostID(), true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                likesCountView.setText(String.valueOf(Integer.parseInt(postModel.getLikeCount()) - 1));
                EventBroadcaster.broadcastLikeEvent(getActivity(), postApi, currentUser, postModel.getPostID(), false);
            }
        });
        likeButton.setLiked(postModel.isLiked());
        // Leaves the screen when a DELETE_EVENT names this post. The activity check covers a
        // fragment that is no longer attached.
        postDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("postID").equals(postModel.getPostID())) {
                    if (getActivity() != null)
                        getActivity().onBackPressed();
                }
            }
        };
        // Looks for the deleted comment by id, removes the first match, notifies that position and
        // lowers the shown count, e.g. "4" becomes "3". An id that isn't in the list changes
        // nothing.
        commentDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getCommentID().equals(intent.getStringExtra("commentID"))) {
                        comments.remove(i);
                        commentsList.getAdapter().notifyItemRemoved(i);
                        post.setCommentCount(String.valueOf(Integer.valueOf(post.getCommentCount()) - 1));
                        commentsCountView.setText(post.getCommentCount());
                        hideKeyboard();
                        break;
                    }
                }
            }
        };
        // Keeps the like button in step with like events for this post from elsewhere; a missing
        // extra counts as not liked.
        likeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("postID").equals(postModel.getPostID())) {
                    likeButton.setLiked(intent.getBooleanExtra("isLiked", false));
                }
            }
        };
        // Any value other than "0" closes comments: the input bar is hidden and the empty-notice
        // view shows a fixed message instead. replyToComment checks the same flag.
        if (!post.getCloseComment().equals("0")) {
            noCommentView.setText("ارسال دیدگاه برای این پست غیرفعال شده!");
            noCommentView.setVisibility(View.VISIBLE);
            commentBar.setVisibility(View.GONE);
        }
        // Registered on each bindPost call; onDestroy unregisters these same three receivers.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentDeletedReceiver, new IntentFilter("DELETE_COMMENT_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(postDeletedReceiver, new IntentFilter("DELETE_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likeReceiver, new IntentFilter("LIKE_EVENT"));


    }

    /**
     * Shows a progress dialog, then picks the URL, extension, MIME type and folder by post type,
     * and downloads to a file in that folder named from the post id. The extension runs from the
     * last dot, e.g. ".../clip.mp4" gives ".mp4" and type "video/mp4". GIFs always get
     * "image/gif", and videos are read from the GIF URL field.
     */
    protected void downloadMedia(PostModel postModel, final boolean notify) {
        String downloadUrl = "";
        String extension = "";
        String dirPath = "";
        String type = "";
        final Dialog dialog = createDownloadDialog();
        dialog.show();
        switch (postModel.getPostType()) {
            case "gif":
                extension = postModel.getGifUrl().substring(postModel.getGifUrl().lastIndexOf("."));
                type = "image/gif";
                downloadUrl = postModel.getGifUrl();
                dirPath = "/Nasim/Nasim Gif/";
                break;
            case "wallpaper":
                extension = postModel.getWallpaperUrl().substring(postModel.getWallpaperUrl().lastIndexOf("."));
                type = "image/" + extension.substring(1);
                downloadUrl = postModel.getWallpaperUrl();
                dirPath = "/Nasim/Nasim Wallpaper/";
                break;
            case "ringtone":
                extension = postModel.getRingtoneUrl().substring(postModel.getRingtoneUrl().lastIndexOf("."));
                type = "audio/" + extension.substring(1);
                downloadUrl = postModel.getRingtoneUrl();
                dirPath = "/Nasim/Nasim Ringtone/";
                break;
            case "video":
                extension = postModel.getGifUrl().substring(postModel.getGifUrl().lastIndexOf("."));
                type = "video/" + extension.substring(1);
                downloadUrl = postModel.getGifUrl();
                dirPath = "/Nasim/Nasim Video/";
                break;
        }
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.download_progress);
        final String finalType = type;
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                // Integer percent of bytes received, e.g. 512 of 2048 gives 25. The multiplication
                // happens before the division so small fractions don't round to 0.
                int percent = (int) (100 * current / total);
                progressBar.setProgress(percent);
                if (done) {
                    // Counts finished downloads across the app; every fifth one (5, 10, 15...)
                    // shows a sponsor ad unless ads are removed.
                    App.downloadCount++;
                    if (App.downloadCount % 5 == 0) {
                        if (!App.adsRemoved) {
                            ((MainActivity) getActivity()).showSponsorAd();
                        }
                    }
                    // Registers the saved file with the media store under the MIME type chosen
                    // above, so media apps can list it.
                    NasimHelper.insertMediaFile(getActivity().getContentResolver(), finalType, downloadFile);
                    dialog.dismiss();
                    // The subclass hook runs only when asked for, and is posted with runOnUiThread
                    // so it runs on the main thread.
                    if (notify)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onMediaDownloaded();
                            }
                        });
                }
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                NasimHelper.showToast(getActivity(), "دانلود انجام نشد!");
            }
        };
        // A fresh client per download, bound to this download's listener.
        downloader = new ApiClient(listener);
        downloadFile = new File(NasimHelper.getOrCreateAppDir(dirPath), NasimHelper.getPostFileId(postModel.getPostID()) + extension);
        downloader.download(downloadUrl, downloadFile);
    }

    /**
     * Records which comment a new comment answers and shows the reply bar with that name, then
     * opens the keyboard. When comments are closed it only shows a toast and leaves the reply
     * state unchanged.
     */
    public void replyToComment(String commentID, String name, String replyToUserId) {
        if (post.getCloseComment().equals("0")) {
            this.replyToId = commentID;
            this.replyToName = name;
            this.replyToUserId = replyToUserId;
            replyBar.setVisibility(View.VISIBLE);
            replyNameView.setText("در پاسخ به " + name);
            showKeyboard();
        } else {
            NasimHelper.showToast(getActivity(), "ارسال دیدگاه برای این پست غیرفعال شده!");

        }
    }

    /**
     * Sends a comment or reply and, on success, appends it locally with the id the server returns.
     * The reply state is cleared first; the arguments already carry the target, so nothing is
     * lost. Text that fails the NasimHelper.isSafeText check sends no request and shows the
     * failure toast after two seconds.
     */
    public void sendComment(final String text, String postID, final String parentCommentId, final String name,
                            final String replyToUserId) {
        clearReply();
        if (NasimHelper.isSafeText(text)) {
            postApi.replyComment(currentUser.getToken(), postID, text, parentCommentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ArrayList<SendCommentResponse>>() {
                        @Override
                        public void accept(ArrayList<SendCommentResponse> responses) throws Exception {
                            // Only the first element's success flag is read. On success the count
                            // goes up by one, e.g. "7" becomes "8", and is broadcast like in
                            // loadPost.
                            if (responses.get(0).isSuccess()) {
                                addComment(text, responses.get(0).getCommentID(), name, replyToUserId);
                                NasimHelper.showToast(getActivity(), "دیدگاه ارسال شد");
                                post.setCommentCount(String.valueOf(Integer.valueOf(post.getCommentCount()) + 1));
                                commentsCountView.setText(post.getCommentCount());
                                EventBroadcaster.broadcastCountEvent(getActivity(), post.getPostID(), post.getViewCount(), post.getCommentCount(), post.getLikeCount());
                            } else
                                NasimHelper.showToast(getActivity(), "دیدگاه ارسال نشد!");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.toString();
                            // The failure toast is posted through runOnUiThread onto the main
                            // thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NasimHelper.showToast(getActivity(), "دیدگاه ارسال نشد!");
                                }
                            });
                        }
                    });
        } else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NasimHelper.showToast(getActivity(), "دیدگاه ارسال نشد!");
                }
            }, 2000);
    }

    /**
     * Back to top-level commenting: parent id "0", no target user or name, and the reply bar
     * hidden. Both the cancel button and sendComment call it.
     */
    public void clearReply() {
        this.replyToId = "0";
        this.replyToUserId = null;
        this.replyToName = null;
        this.replyNameView.setText("");
        this.replyBar.setVisibility(View.GONE);
    }

    /**
     * Loads page pageNumber of the post's comments. Page 1 replaces the whole list; later pages
     * are appended and announced as a range. An empty later page leaves pageNumber raised, so the
     * next bottom scroll asks for the page after it.
     */
    public void loadComments(String postID) {
        postApi.getComments(currentUser.getToken(), postID, String.valueOf(pageNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommentListResponse>() {
                    @Override
                    public void accept(CommentListResponse commentListResponse) throws Exception {
                        commentsProgress.setVisibility(View.GONE);
                        isLoadingMore = false;
                        if (commentListResponse.getComments().size() > 0) {
                            if (pageNumber == 1) {
                                comments.clear();
                                comments.addAll(commentListResponse.getComments());
                                commentsList.getAdapter().notifyDataSetChanged();
                            } else {
                                isLoadingMore = false;
                                comments.addAll(commentListResponse.getComments());
                                // The range starts where the new items begin, e.g. 20 old comments
                                // plus 10 new give an item count of 30, so the insert starts at 20
                                // with a count of 10.
                                commentsList.getAdapter().notifyItemRangeInserted(commentsList.getAdapter().getItemCount() - commentListResponse.getComments().size(), commentListResponse.getComments().size());
                            }
                        } else {
                            // Only an empty first page shows the no-comment notice; empty later
                            // pages change nothing on screen.
                            if (pageNumber == 1)
                                noCommentView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.toString();
                        commentsProgress.setVisibility(View.GONE);
                        if (isLoadingMore) { // the page asked for is asked again on the next scroll
                            pageNumber--;
                            isLoadingMore = false;
                        }
                    }
                });
    }


    /**
     * True when the local database holds at least one row with this post's id; an empty or null
     * result counts as not saved.
     */
    protected boolean isPostSaved(PostModel postModel) {
        List<PostModel> res = PostModel.findWithQuery(PostModel.class, "select * from Post_Model where post_id = ?", String.valueOf(postModel.getPostID()));
        if (res != null && res.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Empty hook for subclasses, called after a download started with notify true completes.
     */
    protected void onMediaDownloaded() {

    }

    /**
     * Downloads the post's media without calling onMediaDownloaded afterwards.
     */
    protected void downloadPostMedia(PostModel postModel) {
        downloadMedia(postModel, false);
    }

    /**
     * Builds the progress dialog used by downloadMedia. Back and outside taps don't close it; only
     * its cancel button does. That button stops the current downloader and deletes the partly
     * written file, printing any error from the delete, so it relies on the two fields
     * downloadMedia sets.
     */
    public Dialog createDownloadDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_downloading);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.cancel();
                try {
                    downloadFile.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Injects currentUser and postApi first, since everything after this reads them. It then sets
     * up bottom-scroll paging, the send button's show and hide behaviour, link styling for the
     * description and the user's own avatar, and returns the base class's view.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ((App) getActivity().getApplication()).getAppComponent().inject(this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                // on scroll change we are checking when users scroll as bottom.
                if (scrollY == 0) {
                    Log.i("GifHeaderParser", "TOP SCROLL");
                }

                // The bottom is reached when the scroll offset equals content height minus
                // viewport height, e.g. content 3000 and viewport 1200 trigger at 1800. Offline,
                // only a toast is shown; otherwise the next page is requested unless one is
                // already loading.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    Log.i("GifHeaderParser", "BOTTOM SCROLL");
                    if (!NasimHelper.isNetworkAvailable(getActivity())) {
                        NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                    } else if (!isLoadingMore) {
                        isLoadingMore = true;
                        pageNumber = pageNumber + 1;
                        loadComments(post.getPostID());
                    }
                }
            }
        });
        // With its own nested scrolling off, the list moves with the outer NestedScrollView, so
        // that view's offset is what drives paging.
        commentsList.setNestedScrollingEnabled(false);
        commentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(
                    final CharSequence s, int start, int before, int count) {
                // Non-blank text hides the user's avatar and shows and enables the send button;
                // blank text reverses this and disables it. Whitespace alone counts as blank
                // because of trim.
                if (commentInput.getText().toString().trim().length() > 0) {
                    if (!isDebouncing) {
                        isDebouncing = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isDebouncing = false;
                            }
                        }, 200);
                        ownerAvatar.animate()
                                .alpha(0)
                                .scaleY(0)
                                .scaleX(0)
                                .setDuration(100)
                                .start();
                        sendButton.animate()
                                .scaleX(1)
                                .scaleY(1)
                                .alpha(1)
                                .setDuration(100)
                                .start();
                        sendButton.setClickable(true);
                    }

                } else {
                    sendButton.setClickable(false);
                    sendButton.animate()
                            .alpha(0)
                            .scaleY(0)
                            .scaleX(0)
                            .setDuration(100)
                            .start();
                    ownerAvatar.animate()
                            .scaleX(1)
                            .scaleY(1)
                            .alpha(1)
                            .setDuration(100)
                            .start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mentions, hashtags, emails, phone numbers and URLs in the description become links, all
        // drawn in the same blue.
        descriptionView
                .addAutoLinkMode(AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_EMAIL,
                        AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL);
        descriptionView
                .setHashtagModeColor(ContextCompat
                        .getColor(getContext(), R.color.baseColorBlue));
        descriptionView
                .setMentionModeColor(ContextCompat
                        .getColor(getContext(), R.color.baseColorBlue));
        descriptionView
                .setEmailModeColor(ContextCompat
                        .getColor(getContext(), R.color.baseColorBlue));
        descriptionView
                .setPhoneModeColor(ContextCompat
                        .getColor(getContext(), R.color.baseColorBlue));
        descriptionView
                .setUrlModeColor(ContextCompat
                        .getColor(getContext(), R.color.baseColorBlue));
        Glide.with(this)
                .load(currentUser.getAvatarUrl())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation[]{new CircleTransformation(getContext())})
                .into(ownerAvatar);
        NasimHelper.setupLinkableText(getActivity(), navigator, descriptionView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Hides the keyboard, shows the bottom navigation again after onStart hid it, and unregisters
     * the receivers bindPost registered. Errors while unregistering are printed so the rest of
     * teardown still runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(postDeletedReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentDeletedReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likeReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Bottom navigation stays hidden while this screen is shown; it is shown again only in
        // onDestroy, not on stop.
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
    }
}
