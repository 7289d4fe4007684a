/*
 * Static helpers for actions on posts, comments and users: an options dialog for one post, plus
 * requests for follow, block, delete, report and like. Each request is subscribed on the io
 * scheduler and observed on the Android main thread. Most success consumers check the first
 * element of the returned list and then broadcast the outcome through EventBroadcaster or show a
 * toast. The options dialog sends its owner to upload screens opened in edit mode, or to
 * deletePost, and any user to reportPost or sharing. Callers pass in the Activity, the ApiService
 * and the session or its token.
 */
package com.bridetia.api.actions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.bridetia.R;
import com.bridetia.model.ActionResult;
import com.bridetia.model.BlockResult;
import com.bridetia.model.FollowResult;
import com.bridetia.model.GenericResponse;
import com.bridetia.model.ReportResult;
import com.bridetia.model.StatusResult;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.upload.UploadGifActivity;
import com.bridetia.view.activity.upload.UploadMP4Activity;
import com.bridetia.view.activity.upload.UploadRingtoneActivity;
import com.bridetia.view.activity.upload.UploadTextActivity;
import com.bridetia.view.activity.upload.UploadVideoActivity;
import com.bridetia.view.activity.upload.UploadWallpaperActivity;

import java.util.ArrayList;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PostActions {
    /**
     * The edit and delete buttons are wired only when the session user id equals the post's
     * uploader id; otherwise they are hidden. Report, share and cancel are wired for every post.
     */
    public static void showPostOptions(final Activity activity, final ApiService apiService, final UserSession session, final PostModel post) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_post_options);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        if (!session.getUserId().equals(post.getUploaderID())) {
            // disable edit button
            dialog.findViewById(R.id.update).setVisibility(View.GONE);
        } else {
            // enable edit button
            dialog.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the upload screen is started.
                    dialog.dismiss();

                    // Each case replaces this Intent with one aimed at the upload screen for the
                    // post type and adds that type's extras. The extras that every type needs are
                    // added after the switch.
                    Intent intent = new Intent();
                    switch (post.getPostType()) {
                        case "text":
                            intent = new Intent(activity, UploadTextActivity.class);
                            intent.putExtra("title", post.getDescription());
                            break;
                        case "video":
                            intent = new Intent(activity, UploadVideoActivity.class);
                            intent.putExtra("title", post.getTitle());
                            intent.putExtra("videoWidth", post.getWidth());
                            intent.putExtra("videoHeight", post.getHeight());
                            // For video posts the media path is read from getGifUrl, the same
                            // getter the gif case uses.
                            intent.putExtra("path", post.getGifUrl());
                            intent.putExtra("thumbnail", post.getThumbnailUrl());
                            break;
                        case "gif":
                            // A URL ending in .gif or .GIF opens UploadGifActivity. Any other
                            // ending, for example clip.mp4 or a mixed-case .Gif, opens
                            // UploadMP4Activity with the same extras.
                            if (post.getGifUrl().endsWith(".gif") || post.getGifUrl().endsWith(".GIF")) {
                                intent = new Intent(activity, UploadGifActivity.class);
                            } else {
                                intent = new Intent(activity, UploadMP4Activity.class);
                            }
                            intent.putExtra("title", post.getTitle());
                            intent.putExtra("videoWidth", post.getWidth());
                            intent.putExtra("videoHeight", post.getHeight());
                            intent.putExtra("path", post.getGifUrl());
                            intent.putExtra("thumbnail", post.getThumbnailUrl());
                            break;
                        case "ringtone":
                            intent = new Intent(activity, UploadRingtoneActivity.class);
                            intent.putExtra("title", post.getTitle());
                            intent.putExtra("cover", post.getThumbnailUrl());
                            break;
                        case "wallpaper":
                            intent = new Intent(activity, UploadWallpaperActivity.class);
                            intent.putExtra("title", post.getTitle());
                            // The wallpaper image is passed as the thumbnail URL under the key
                            // content, together with its width and height.
                            intent.putExtra("content", post.getThumbnailUrl());
                            intent.putExtra("widthImage", post.getWidth());
                            intent.putExtra("heightImage", post.getHeight());
                            break;
                        default:
                            break;
                    }
                    // These extras are set after the switch, so each case gets them without
                    // repeating them: the edit flag, the post's comment-closing value and its id.
                    intent.putExtra("editPost", true);
                    intent.putExtra("closeComment", post.getCloseComment());
                    intent.putExtra("postID", post.getPostID());
                    activity.startActivity(intent);
                }
            });
        }

        dialog.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the token and the post id are passed on; reportPost shows a toast when the
                // server reports success.
                reportPost(activity, apiService, session.getToken(), post.getPostID());
            }
        });

        dialog.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A text post can always be shared. Other types are shared only when
                // NasimHelper.isPostFileExists finds the post's file; otherwise a toast is shown
                // and nothing is shared.
                if (post.getPostType().equals("text") || NasimHelper.isPostFileExists(post)) {
                    NasimHelper.sharePost(activity, post);
                } else {
                    NasimHelper.showToast(activity, "ابتدا پست رو ذخیره کن");
                }
            }
        });

        // This is the same ownership test as for the edit button with the operands swapped, so
        // another user's post gets no delete button.
        if (post.getUploaderID().equals(session.getUserId())) {
            dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deletePost(activity, apiService, session.getToken(), post.getPostID());
                }
            });
        } else {
            dialog.findViewById(R.id.delete).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Sends a follow request for userId with an empty third argument. A follow event with true is
     * broadcast only when the first result's status is "following".
     */
    public static void follow(final Activity activity, final ApiService apiService, final UserSession session, final String userId) {
        apiService.followUser(session.getToken(), userId, "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<FollowResult>>() {
                    @Override
                    public void accept(ArrayList<FollowResult> results) throws Exception {
                        if (results.get(0).getStatus().equals("following")) {
                            EventBroadcaster.broadcastFollowEvent(activity, true, userId);
                        } else {
                            // An exception thrown inside the success consumer is passed by RxJava
                            // to the error consumer below, which does nothing. So an unexpected
                            // status, or an empty list that makes get(0) throw, leaves the UI
                            // unchanged and broadcasts nothing.
                            throw new Exception(results.get(0).getStatus());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Works like follow, except that success needs the status "unfollowed" and the follow event is
     * broadcast with false.
     */
    public static void unfollow(final Activity activity, final ApiService apiService, final UserSession session, final String userId) {
        apiService.unfollowUser(session.getToken(), userId, "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<FollowResult>>() {
                    @Override
                    public void accept(ArrayList<FollowResult> results) throws Exception {
                        if (results.get(0).getStatus().equals("unfollowed")) {
                            EventBroadcaster.broadcastFollowEvent(activity, false, userId);
                        } else {
                            throw new Exception(results.get(0).getStatus());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * A first result with status "blocked" broadcasts a block event with true. Any other status,
     * an empty list or a network error ends in the empty error consumer.
     */
    public static void blockUser(final Activity activity, final ApiService apiService, final UserSession session, final String userId) {
        apiService.blockUser(session.getToken(), userId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<BlockResult>>() {
                    @Override
                    public void accept(ArrayList<BlockResult> results) throws Exception {
                        if (results.get(0).getStatus().equals("blocked")) {
                            EventBroadcaster.broadcastBlockEvent(activity, true, userId);
                        } else {
                            throw new Exception(results.get(0).getStatus());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Works like blockUser, except that success needs the status "unblocked" and the block event
     * is broadcast with false.
     */
    public static void unblockUser(final Activity activity, final ApiService apiService, final UserSession session, final String userId) {
        apiService.unblockUser(session.getToken(), userId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<BlockResult>>() {
                    @Override
                    public void accept(ArrayList<BlockResult> results) throws Exception {
                        if (results.get(0).getStatus().equals("unblocked")) {
                            EventBroadcaster.broadcastBlockEvent(activity, false, userId);
                        } else {
                            throw new Exception(results.get(0).getStatus());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Shows a progress dialog before the request and dismisses it on either outcome. Success is
     * read from isSuccess on the first result and announced with a delete event carrying postId.
     */
    public static void deletePost(final Activity activity, final ApiService apiService, final String token, final String postId) {
        final Dialog dialog = NasimHelper.showProgressDialog(activity, "یه لحظه...");
        dialog.show();

        apiService.deletePost(token, postId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ActionResult>>() {
                    @Override
                    public void accept(ArrayList<ActionResult> results) throws Exception {
                        dialog.dismiss();
                        if (results.get(0).isSuccess()) {
                            EventBroadcaster.broadcastDeleteEvent(activity, postId);
                        } else {
                            // A false success flag is turned into an exception, so it takes the
                            // same error path as a network failure and shows the error toast.
                            throw new Exception("unknown");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors reach this consumer on the main thread, both from upstream
                        // through observeOn and from the success consumer. runOnUiThread therefore
                        // runs the dismiss and the toast at once.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                NasimHelper.showToast(activity, "خطا در ارسال اطلاعات!");
                            }
                        });
                    }
                });
    }

    /**
     * On success it broadcasts the comment deletion, then a count event for the post. The view and
     * like counts are passed through as given, and the comment count is lowered by one.
     */
    public static void deleteComment(final Activity activity, final ApiService apiService, final String token, final String commentId, final PostModel post) {
        final Dialog dialog = NasimHelper.showProgressDialog(activity, "یه لحظه...");
        dialog.show();

        apiService.deleteComment(token, commentId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ActionResult>>() {
                    @Override
                    public void accept(ArrayList<ActionResult> results) throws Exception {
                        dialog.dismiss();
                        if (results.get(0).isSuccess()) {
                            EventBroadcaster.broadcastDeleteComment(activity, commentId);
                            // The comment count is a string taken from the PostModel the caller
                            // passed in, so "5" becomes "4". A non-numeric count makes parseInt
                            // throw after the deletion has been broadcast, which sends control to
                            // the error consumer and its toast.
                            EventBroadcaster.broadcastCountEvent(activity, post.getPostID(), post.getViewCount(), String.valueOf(Integer.parseInt(post.getCommentCount()) - 1), post.getLikeCount());
                        } else {
                            throw new Exception("unknown");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                NasimHelper.showToast(activity, "خطا در ارسال اطلاعات!");
                            }
                        });
                    }
                });
    }

    /**
     * A toast appears only when the first result reports success. An unsuccessful result, an empty
     * list or a network error shows nothing to the user.
     */
    public static void reportPost(final Activity activity, ApiService apiService, String token, String postId) {
        apiService.reportPost(token, postId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ReportResult>>() {
                    @Override
                    public void accept(ArrayList<ReportResult> results) throws Exception {
                        if (results.get(0).isSuccess()) {
                            NasimHelper.showToast(activity, "پست گزارش شد");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Works like reportPost but for a comment id, with its own confirmation toast on success.
     */
    public static void reportComment(final Activity activity, ApiService apiService, String token, String commentId) {
        apiService.reportComment(token, commentId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ReportResult>>() {
                    @Override
                    public void accept(ArrayList<ReportResult> results) throws Exception {
                        if (results.get(0).isSuccess()) {
                            NasimHelper.showToast(activity, "دیدگاه گزارش شد");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Opens a confirmation dialog. The block button starts blockUser and then closes the dialog,
     * and cancel only closes it. The outcome arrives later as the block event sent by blockUser.
     */
    public static void confirmBlock(final Activity activity, final ApiService apiService, final UserSession session, final String userId) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_block);

        dialog.findViewById(R.id.block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed right after the request is subscribed, without waiting
                // for the server's reply.
                PostActions.blockUser(activity, apiService, session, userId);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the dislike request with an empty third argument. Neither the response nor an error is
     * broadcast or shown.
     */
    public static void unlikePost(final ApiService apiService, final String token, final String postId) {
        apiService.dislikePost(token, postId, "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GenericResponse>() {
                    @Override
                    public void accept(GenericResponse response) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Sends the like request with an empty third argument. Reading the first result's status has
     * no visible effect, and neither outcome is broadcast or shown.
     */
    public static void likePost(final ApiService apiService, final String token, final String postId) {
        apiService.likePost(token, postId, "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<StatusResult>>() {
                    @Override
                    public void accept(ArrayList<StatusResult> results) throws Exception {
                        results.get(0).getStatus();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
