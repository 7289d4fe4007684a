package com.bridetia.api.actions;

import com.bridetia.model.ActionResult;
import com.bridetia.model.AdResponse;
import com.bridetia.model.ApiResult;
import com.bridetia.model.BlockResult;
import com.bridetia.model.ChatListResponse;
import com.bridetia.model.CommentListResponse;
import com.bridetia.model.CommentResponse;
import com.bridetia.model.FollowResult;
import com.bridetia.model.GenericResponse;
import com.bridetia.model.MessagesResponse;
import com.bridetia.model.NotificationsResponse;
import com.bridetia.model.PostListResponse;
import com.bridetia.model.PostRequest;
import com.bridetia.model.RandomUserInfoResponse;
import com.bridetia.model.ReportResult;
import com.bridetia.model.SendResponse;
import com.bridetia.model.StatusResponse;
import com.bridetia.model.StatusResult;
import com.bridetia.model.UploadResponse;
import com.bridetia.model.UserListResponse;
import com.bridetia.model.UserResponse;
import com.bridetia.db.UserModel;

import d.aa;
import d.v;

import f.b.l;
import f.b.o;
import f.b.q;
import f.b.w;

import java.util.ArrayList;

public interface ApiService {

    @f.b.f_2(a = "V3/telegram-link.php")
    c.a.e_2<String> getTelegramLink();

    @l
    @o(a = "V3/avatar.php")
    c.a.e_2<String> uploadAvatar(@q(a = "secure_id") aa id, @q v.b_2 photo, @q(a = "do") String _do);

    @l
    @o(a = "V3/upload.php")
    c.a.e_2<UploadResponse> uploadPhoto(
            @q v.b_2 photo,
            @q(a = "title") aa title,
            @q(a = "keyword") aa keyword,
            @q(a = "secure_id") aa secureId,
            @q(a = "x") aa x,
            @q(a = "y") aa y,
            @q(a = "filesize") aa filesize,
            @q(a = "Submit") String submit,
            @q(a = "close_comment") aa closeComment
    );

    @l
    @o(a = "V3/upload-ringtone.php")
    c.a.e_2<UploadResponse> uploadRingtone(
            @q v.b_2 photo,
            @q v.b_2 score,
            @q(a = "title") aa title,
            @q(a = "keyword") aa keyword,
            @q(a = "secure_id") aa secureId,
            @q(a = "filesize") aa filesize,
            @q(a = "duration") aa duration,
            @q(a = "close_comment") aa closeComment
    );

    @l
    @o(a = "V3/upload-video.php")
    c.a.e_2<UploadResponse> uploadVideo(
            @q v.b_2 video,
            @q v.b_2 cover,
            @q(a = "title") aa title,
            @q(a = "keyword") aa keyword,
            @q(a = "secure_id") aa secureId,
            @q(a = "x") aa x,
            @q(a = "y") aa y,
            @q(a = "filesize") aa filesize,
            @q(a = "duration") aa duration,
            @q(a = "close_comment") aa closeComment
    );

    @l
    @o(a = "V3/upload-gif.php")
    c.a.e_2<UploadResponse> uploadGif(
            @q v.b_2 gif,
            @q v.b_2 cover,
            @q(a = "title") aa title,
            @q(a = "keyword") aa keyword,
            @q(a = "secure_id") aa secureId,
            @q(a = "x") aa x,
            @q(a = "y") aa y,
            @q(a = "filesize") aa filesize,
            @q(a = "Submit") String submit,
            @q(a = "close_comment") aa closeComment
    );

    @f.b.f_2
    @f.b.v
    c.a.e_2<d.ac> downloadFile(@w String fileUrl);

    @f.b.e_2
    @o(a = "V3/single.php")
    c.a.e_2<PostListResponse> getSinglePost(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "id") String id
    );

    @f.b.e_2
    @o(a = "V3/main.php")
    c.a.e_2<PostListResponse> getMainFeed(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "page") String page,
            @f.b.c_2(a = "last_id") String lastId
    );

    @f.b.e_2
    @o(a = "V3/user_show_post.php")
    c.a.e_2<PostListResponse> getUserPosts(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "id") String userId,
            @f.b.c_2(a = "page") String page,
            @f.b.c_2(a = "last_id") String lastId
    );

    @f.b.e_2
    @o(a = "V3/OutPuts.php")
    c.a.e_2<PostListResponse> getFilteredPosts(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "page") String page,
            @f.b.c_2(a = "type") String type,
            @f.b.c_2(a = "like") String like,
            @f.b.c_2(a = "last_id") String lastId
    );

    @f.b.f_2(a = "stickers.php")
    c.a.e_2<ArrayList<ArrayList<String>>> getStickers();

    @f.b.e_2
    @o(a = "V3/ads.php")
    c.a.e_2<AdResponse> getAds(@f.b.c_2(a = "ads") String currentVersion);

    @f.b.e_2
    @o(a = "V3/users_profile.php")
    c.a.e_2<UserResponse> getUserProfile(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "user_id_profile") String userId
    );

    @f.b.e_2
    @o(a = "V3/search.php")
    c.a.e_2<PostListResponse> searchPosts(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "search") String query,
            @f.b.c_2(a = "page") String page
    );

    @f.b.e_2
    @o(a = "V3/timeline.php")
    c.a.e_2<PostListResponse> getTimeline(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "page") String page,
            @f.b.c_2(a = "type") String type,
            @f.b.c_2(a = "last_id") String lastId
    );

    @f.b.e_2
    @o(a = "V3/profile.php")
    c.a.e_2<ArrayList<ApiResult>> updateProfile(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "username") String username,
            @f.b.c_2(a = "userDisplayName") String displayName,
            @f.b.c_2(a = "biographi") String biography,
            @f.b.c_2(a = "edit_profile") String editProfile
    );

    @f.b.e_2
    @o(a = "V3/delete_notification.php")
    c.a.e_2<ArrayList<BlockResult>> deleteNotification(
            @f.b.c_2(a = "secure_id") String secureId
    );

    @f.b.e_2
    @o(a = "V3/users_profile.php")
    c.a.e_2<UserResponse> getUserProfileByName(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "username_profile") String username
    );

    @f.b.e_2
    @o(a = "V3/search_member.php")
    c.a.e_2<UserListResponse> searchMembers(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "member") String query,
            @f.b.c_2(a = "page") String page
    );

    @f.b.e_2
    @o(a = "V3/time_line_follower.php")
    c.a.e_2<PostListResponse> getFollowerTimeline(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "page") String page,
            @f.b.c_2(a = "time_line") String timeLine,
            @f.b.c_2(a = "last_id") String lastId
    );

    @f.b.e_2
    @o(a = "V3/send-comment.php")
    c.a.e_2<PostRequest> sendComment(
            @f.b.c_2(a = "title") String title,
            @f.b.c_2(a = "comment") String content,
            @f.b.c_2(a = "keyword") String keyword,
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "close_comment") String closeComment
    );

    @f.b.e_2
    @o(a = "V3/login.php/?task=login")
    c.a.e_2<String> login(
            @f.b.c_2(a = "mobile") String phoneNumber,
            @f.b.c_2(a = "type") String type
    );

    @f.b.e_2
    @o(a = "V3/likes.php")
    c.a.e_2<ArrayList<StatusResult>> likePost(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "post_id") String postId,
            @f.b.c_2(a = "like") String like
    );

    @f.b.e_2
    @o(a = "V3/category.php")
    c.a.e_2<PostListResponse> getCategory(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "page") String page,
            @f.b.c_2(a = "category") String category,
            @f.b.c_2(a = "last_id") String lastId
    );

    @f.b.e_2
    @o(a = "V3/login_check.php")
    c.a.e_2<ArrayList<UserModel>> verifyLogin(
            @f.b.c_2(a = "mobile") String mobile,
            @f.b.c_2(a = "code") String code
    );

    @f.b.e_2
    @o(a = "V3/likes.php")
    c.a.e_2<GenericResponse> dislikePost(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "post_id") String postId,
            @f.b.c_2(a = "dislike") String dislike
    );

    @f.b.e_2
    @o(a = "V3/receive_comment.php")
    c.a.e_2<ArrayList<CommentResponse>> replyComment(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "post_id") String postId,
            @f.b.c_2(a = "comment") String message,
            @f.b.c_2(a = "parent_id") String commentId
    );

    @f.b.e_2
    @o(a = "V3/delete_post.php")
    c.a.e_2<ArrayList<ActionResult>> deletePost(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "post_id") String postId
    );

    @f.b.e_2
    @o(a = "V3/comments.php")
    c.a.e_2<CommentListResponse> getComments(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "post_id") String postId,
            @f.b.c_2(a = "page") String page
    );

    @f.b.e_2
    @o(a = "V3/show_follow.php")
    c.a.e_2<UserListResponse> getFollowing(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "id") String userId,
            @f.b.c_2(a = "page") String page,
            @f.b.c_2(a = "show_following_id") String followingId
    );

    @f.b.e_2
    @o(a = "V3/comment_delete.php")
    c.a.e_2<ArrayList<ActionResult>> deleteComment(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "comment_id") String commentId
    );

    @f.b.e_2
    @o(a = "V3/following.php")
    c.a.e_2<ArrayList<FollowResult>> followUser(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "user_id_follower") String userId,
            @f.b.c_2(a = "follow") String follow
    );

    @f.b.e_2
    @o(a = "V3/show_follow.php")
    c.a.e_2<UserListResponse> getFollowers(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "id") String userId,
            @f.b.c_2(a = "page") String page,
            @f.b.c_2(a = "show_followers_id") String followersId
    );

    @f.b.e_2
    @o(a = "V3/post_report.php")
    c.a.e_2<ArrayList<ReportResult>> reportPost(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "post_id") String postId
    );

    @f.b.e_2
    @o(a = "V3/following.php")
    c.a.e_2<ArrayList<FollowResult>> unfollowUser(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "user_id_unfollow") String userId,
            @f.b.c_2(a = "unfollow") String unfollow
    );

    @f.b.e_2
    @o(a = "V3/show_liker_viewer.php")
    c.a.e_2<UserListResponse> getViewers(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "post_id") String postId,
            @f.b.c_2(a = "page") String page,
            @f.b.c_2(a = "view") String viewId
    );

    @f.b.e_2
    @o(a = "V3/comment_report.php")
    c.a.e_2<ArrayList<ReportResult>> reportComment(
            @f.b.c_2(a = "secure_id") String authUserId,
            @f.b.c_2(a = "comment_id") String commentId
    );

    @f.b.e_2
    @o(a = "V3/private_massage.php")
    c.a.e_2<ArrayList<SendResponse>> sendPrivateMessage(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "to_user_id") String userId,
            @f.b.c_2(a = "message") String message
    );

    @f.b.e_2
    @o(a = "V3/show_liker_viewer.php")
    c.a.e_2<UserListResponse> getLikers(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "post_id") String postId,
            @f.b.c_2(a = "page") String page,
            @f.b.c_2(a = "likes") String likesId
    );

    @f.b.e_2
    @o(a = "V3/google_token_update.php")
    c.a.e_2<Object> updateGoogleToken(
            @f.b.c_2(a = "secure_id") String secureId,
            @f.b.c_2(a = "token") String token
    );

    @f.b.e_2
    @o(a = "V3/followRand.php")
    c.a.e_2<UserListResponse> getRandomUsers(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "rand") String rand,
            @f.b.c_2(a = "page") String page
    );

    @f.b.e_2
    @o(a = "V3/list-message.php")
    c.a.e_2<MessagesResponse> getMessages(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "to_user_id") String userId,
            @f.b.c_2(a = "group_id") String groupId,
            @f.b.c_2(a = "page") String page
    );

    @f.b.e_2
    @o(a = "V3/user_notification.php")
    c.a.e_2<NotificationsResponse> getNotifications(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "page") String page
    );

    @f.b.e_2
    @o(a = "V3/edit_post.php")
    c.a.e_2<ArrayList<BlockResult>> editPost(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "post_id") String postId,
            @f.b.c_2(a = "text") String text,
            @f.b.c_2(a = "close_comment") String closeComment
    );

    @f.b.e_2
    @o(a = "V3/list-private-message.php")
    c.a.e_2<ChatListResponse> getPrivateMessages(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "page") String page
    );

    @f.b.e_2
    @o(a = "V3/block_users.php")
    c.a.e_2<ArrayList<BlockResult>> blockUser(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "block_id") String blockId
    );

    @f.b.e_2
    @o(a = "V3/block_users.php")
    c.a.e_2<ArrayList<BlockResult>> unblockUser(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "unblock_id") String unblockId
    );

    @f.b.e_2
    @o(a = "V3/block_list.php")
    c.a.e_2<UserListResponse> getBlockedUsers(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "page") String page
    );

    @f.b.e_2
    @o(a = "V3/followRand.php")
    c.a.e_2<RandomUserInfoResponse> getRandomUserInfo(@f.b.c_2(a = "secure_id") String id, @f.b.c_2(a = "rand") String rand);

    @f.b.e_2
    @o(a = "V3/delete_private.php")
    c.a.e_2<ArrayList<BlockResult>> deleteSingleChat(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "single_chat_id") String userId
    );

    @f.b.e_2
    @o(a = "V3/delete_private.php")
    c.a.e_2<ArrayList<BlockResult>> deleteGroupChat(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "group_chat_id") String conversationId
    );

    @f.b.e_2
    @o(a = "V3/profile.php?task=private")
    c.a.e_2<ArrayList<ApiResult>> getPrivateProfile(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "private_message") String privateMessage
    );

    @f.b.e_2
    @o(a = "V3/profile.php")
    c.a.e_2<StatusResponse> getProfile(
            @f.b.c_2(a = "secure_id") String id,
            @f.b.c_2(a = "show_profile") String showProfile
    );

}
