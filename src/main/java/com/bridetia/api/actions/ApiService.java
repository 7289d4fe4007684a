/*
 * Declares the app server's HTTP endpoints for Retrofit, which turns each method into a request
 * against the base URL set in ApiModule. Through the RxJava 2 adapter, each call becomes a cold
 * Observable that sends the request only when subscribed, and again on each new subscription. Most
 * calls post form fields that include a secure_id, and Gson decodes the reply into the declared
 * type. Uploads post multipart parts instead. Several server scripts back more than one method,
 * and those methods differ only in which fields they send.
 */
package com.bridetia.api.actions;

import com.bridetia.model.ActionResult;
import com.bridetia.model.AdResponse;
import com.bridetia.model.ApiResult;
import com.bridetia.model.BlockResult;
import com.bridetia.model.ChatListResponse;
import com.bridetia.model.CommentListResponse;
import com.bridetia.model.SendCommentResponse;
import com.bridetia.model.FollowResult;
import com.bridetia.model.GenericResponse;
import com.bridetia.model.MessagesResponse;
import com.bridetia.model.NotificationsResponse;
import com.bridetia.model.PostListResponse;
import com.bridetia.model.PostRequest;
import com.bridetia.model.RandomUsersResponse;
import com.bridetia.model.ReportResult;
import com.bridetia.model.SendResponse;
import com.bridetia.model.StatusResponse;
import com.bridetia.model.StatusResult;
import com.bridetia.model.UploadResponse;
import com.bridetia.model.UserListResponse;
import com.bridetia.model.UserResponse;
import com.bridetia.db.UserModel;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import java.util.ArrayList;
import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Streaming;

public interface ApiService {

    /**
     * A plain GET. Its String result still goes through the Gson converter, like every other type
     * here.
     */
    @GET("V3/telegram-link.php")
    Observable<String> getTelegramLink();

    /**
     * The photo part carries its own name and file body, while secure_id and do go as named text
     * parts the caller builds.
     */
    @Multipart
    @POST("V3/avatar.php")
    Observable<String> uploadAvatar(@Part("secure_id") RequestBody secureId, @Part MultipartBody.Part photo, @Part("do") RequestBody _do);

    /**
     * Every field is a RequestBody part, so numbers such as x, y and filesize travel as text the
     * caller encodes. Retrofit leaves a null part out of the request.
     */
    @Multipart
    @POST("V3/upload.php")
    Observable<UploadResponse> uploadPhoto(
            @Part MultipartBody.Part photo,
            @Part("title") RequestBody title,
            @Part("keyword") RequestBody keyword,
            @Part("secure_id") RequestBody secureId,
            @Part("x") RequestBody x,
            @Part("y") RequestBody y,
            @Part("filesize") RequestBody filesize,
            @Part("Submit") RequestBody submit,
            @Part("close_comment") RequestBody closeComment
    );

    /**
     * Same shape as uploadPhoto, but with a separate cover part and a duration in place of x, y
     * and Submit.
     */
    @Multipart
    @POST("V3/upload-ringtone.php")
    Observable<UploadResponse> uploadRingtone(
            @Part MultipartBody.Part ringtone,
            @Part MultipartBody.Part cover,
            @Part("title") RequestBody title,
            @Part("keyword") RequestBody keyword,
            @Part("secure_id") RequestBody secureId,
            @Part("filesize") RequestBody filesize,
            @Part("duration") RequestBody duration,
            @Part("close_comment") RequestBody closeComment
    );

    /**
     * Carries the x and y parts of uploadPhoto and the duration part of uploadRingtone, plus a
     * cover part.
     */
    @Multipart
    @POST("V3/upload-video.php")
    Observable<UploadResponse> uploadVideo(
            @Part MultipartBody.Part video,
            @Part MultipartBody.Part cover,
            @Part("title") RequestBody title,
            @Part("keyword") RequestBody keyword,
            @Part("secure_id") RequestBody secureId,
            @Part("x") RequestBody x,
            @Part("y") RequestBody y,
            @Part("filesize") RequestBody filesize,
            @Part("duration") RequestBody duration,
            @Part("close_comment") RequestBody closeComment
    );

    /**
     * Matches uploadPhoto's fields, Submit included, with an added cover part.
     */
    @Multipart
    @POST("V3/upload-gif.php")
    Observable<UploadResponse> uploadGif(
            @Part MultipartBody.Part gif,
            @Part MultipartBody.Part cover,
            @Part("title") RequestBody title,
            @Part("keyword") RequestBody keyword,
            @Part("secure_id") RequestBody secureId,
            @Part("x") RequestBody x,
            @Part("y") RequestBody y,
            @Part("filesize") RequestBody filesize,
            @Part("Submit") RequestBody submit,
            @Part("close_comment") RequestBody closeComment
    );

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * Uses the same list response type as the feeds, for a single post id.
     */
    @FormUrlEncoded
    @POST("V3/single.php")
    Observable<PostListResponse> getSinglePost(
            @Field("secure_id") String secureId,
            @Field("id") String postId
    );

    @FormUrlEncoded
    @POST("V3/main.php")
    Observable<PostListResponse> getMainFeed(
            @Field("secure_id") String secureId,
            @Field("page") String page,
            @Field("last_id") String lastId
    );

    @FormUrlEncoded
    @POST("V3/user_show_post.php")
    Observable<PostListResponse> getUserPosts(
            @Field("secure_id") String secureId,
            @Field("id") String userId,
            @Field("page") String page,
            @Field("last_id") String lastId
    );

    /**
     * Adds type and like filters on top of the paging fields.
     */
    @FormUrlEncoded
    @POST("V3/OutPuts.php")
    Observable<PostListResponse> getFilteredPosts(
            @Field("secure_id") String secureId,
            @Field("page") String page,
            @Field("type") String type,
            @Field("like") String like,
            @Field("last_id") String lastId
    );

    /**
     * The only path without the V3/ prefix, so it resolves directly under the base URL's path. The
     * reply is a list of string lists.
     */
    @GET("stickers.php")
    Observable<ArrayList<ArrayList<String>>> getStickers();

    /**
     * Sends the caller's current ad version in the ads field.
     */
    @FormUrlEncoded
    @POST("V3/ads.php")
    Observable<AdResponse> getAds(@Field("ads") String currentVersion);

    /**
     * Looks a profile up by id. getUserProfileByName posts to the same script with
     * username_profile instead.
     */
    @FormUrlEncoded
    @POST("V3/users_profile.php")
    Observable<UserResponse> getUserProfile(
            @Field("secure_id") String secureId,
            @Field("user_id_profile") String userId
    );

    /**
     * Search pages take a page number but no last_id.
     */
    @FormUrlEncoded
    @POST("V3/search.php")
    Observable<PostListResponse> searchPosts(
            @Field("secure_id") String secureId,
            @Field("search") String query,
            @Field("page") String page
    );

    @FormUrlEncoded
    @POST("V3/timeline.php")
    Observable<PostListResponse> getTimeline(
            @Field("secure_id") String secureId,
            @Field("page") String page,
            @Field("type") String type,
            @Field("last_id") String lastId
    );

    /**
     * Shares profile.php with getProfile. The two differ in sending edit_profile or show_profile,
     * and in their reply types.
     */
    @FormUrlEncoded
    @POST("V3/profile.php")
    Observable<ArrayList<ApiResult>> updateProfile(
            @Field("secure_id") String secureId,
            @Field("username") String username,
            @Field("userDisplayName") String displayName,
            @Field("biographi") String biography,
            @Field("edit_profile") String editProfile
    );

    /**
     * The request carries no notification id, only secure_id.
     */
    @FormUrlEncoded
    @POST("V3/delete_notification.php")
    Observable<ArrayList<BlockResult>> deleteNotification(
            @Field("secure_id") String secureId
    );

    @FormUrlEncoded
    @POST("V3/users_profile.php")
    Observable<UserResponse> getUserProfileByName(
            @Field("secure_id") String secureId,
            @Field("username_profile") String username
    );

    /**
     * Member search returns users rather than posts, paged by number.
     */
    @FormUrlEncoded
    @POST("V3/search_member.php")
    Observable<UserListResponse> searchMembers(
            @Field("secure_id") String secureId,
            @Field("member") String query,
            @Field("page") String page
    );

    @FormUrlEncoded
    @POST("V3/time_line_follower.php")
    Observable<PostListResponse> getFollowerTimeline(
            @Field("secure_id") String secureId,
            @Field("page") String page,
            @Field("time_line") String timeLine,
            @Field("last_id") String lastId
    );

    /**
     * Sends the title, keyword and close_comment fields that the upload calls also send, with no
     * post id, and decodes a PostRequest.
     */
    @FormUrlEncoded
    @POST("V3/send-comment.php")
    Observable<PostRequest> sendComment(
            @Field("title") String title,
            @Field("comment") String content,
            @Field("keyword") String keyword,
            @Field("secure_id") String secureId,
            @Field("close_comment") String closeComment
    );

    /**
     * The task=login query sits inside the relative path, and Retrofit keeps it when resolving
     * against the base URL.
     */
    @FormUrlEncoded
    @POST("V3/login.php/?task=login")
    Observable<String> login(
            @Field("mobile") String phoneNumber,
            @Field("type") String type
    );

    /**
     * likePost and dislikePost share likes.php. They differ in sending like or dislike, and in
     * their reply types.
     */
    @FormUrlEncoded
    @POST("V3/likes.php")
    Observable<ArrayList<StatusResult>> likePost(
            @Field("secure_id") String secureId,
            @Field("post_id") String postId,
            @Field("like") String like
    );

    @FormUrlEncoded
    @POST("V3/category.php")
    Observable<PostListResponse> getCategory(
            @Field("secure_id") String secureId,
            @Field("page") String page,
            @Field("category") String category,
            @Field("last_id") String lastId
    );

    /**
     * Sends mobile with a code and decodes the reply into UserModel objects from the db package.
     */
    @FormUrlEncoded
    @POST("V3/login_check.php")
    Observable<ArrayList<UserModel>> verifyLogin(
            @Field("mobile") String mobile,
            @Field("code") String code
    );

    @FormUrlEncoded
    @POST("V3/likes.php")
    Observable<GenericResponse> dislikePost(
            @Field("secure_id") String secureId,
            @Field("post_id") String postId,
            @Field("dislike") String dislike
    );

    /**
     * parent_id is filled from the commentId argument.
     */
    @FormUrlEncoded
    @POST("V3/receive_comment.php")
    Observable<ArrayList<SendCommentResponse>> replyComment(
            @Field("secure_id") String secureId,
            @Field("post_id") String postId,
            @Field("comment") String message,
            @Field("parent_id") String commentId
    );

    /**
     * deletePost and deleteComment both decode a list of ActionResult.
     */
    @FormUrlEncoded
    @POST("V3/delete_post.php")
    Observable<ArrayList<ActionResult>> deletePost(
            @Field("secure_id") String secureId,
            @Field("post_id") String postId
    );

    @FormUrlEncoded
    @POST("V3/comments.php")
    Observable<CommentListResponse> getComments(
            @Field("secure_id") String secureId,
            @Field("post_id") String postId,
            @Field("page") String page
    );

    /**
     * getFollowing and getFollowers share show_follow.php and differ only in sending
     * show_following_id or show_followers_id.
     */
    @FormUrlEncoded
    @POST("V3/show_follow.php")
    Observable<UserListResponse> getFollowing(
            @Field("secure_id") String secureId,
            @Field("id") String userId,
            @Field("page") String page,
            @Field("show_following_id") String followingId
    );

    @FormUrlEncoded
    @POST("V3/comment_delete.php")
    Observable<ArrayList<ActionResult>> deleteComment(
            @Field("secure_id") String secureId,
            @Field("comment_id") String commentId
    );

    /**
     * followUser and unfollowUser share following.php, sending either user_id_follower with
     * follow, or user_id_unfollow with unfollow.
     */
    @FormUrlEncoded
    @POST("V3/following.php")
    Observable<ArrayList<FollowResult>> followUser(
            @Field("secure_id") String secureId,
            @Field("user_id_follower") String userId,
            @Field("follow") String follow
    );

    @FormUrlEncoded
    @POST("V3/show_follow.php")
    Observable<UserListResponse> getFollowers(
            @Field("secure_id") String secureId,
            @Field("id") String userId,
            @Field("page") String page,
            @Field("show_followers_id") String followersId
    );

    @FormUrlEncoded
    @POST("V3/post_report.php")
    Observable<ArrayList<ReportResult>> reportPost(
            @Field("secure_id") String secureId,
            @Field("post_id") String postId
    );

    @FormUrlEncoded
    @POST("V3/following.php")
    Observable<ArrayList<FollowResult>> unfollowUser(
            @Field("secure_id") String secureId,
            @Field("user_id_unfollow") String userId,
            @Field("unfollow") String unfollow
    );

    /**
     * getViewers and getLikers share show_liker_viewer.php, sending view or likes respectively.
     */
    @FormUrlEncoded
    @POST("V3/show_liker_viewer.php")
    Observable<UserListResponse> getViewers(
            @Field("secure_id") String secureId,
            @Field("post_id") String postId,
            @Field("page") String page,
            @Field("view") String viewId
    );

    @FormUrlEncoded
    @POST("V3/comment_report.php")
    Observable<ArrayList<ReportResult>> reportComment(
            @Field("secure_id") String secureId,
            @Field("comment_id") String commentId
    );

    @FormUrlEncoded
    @POST("V3/private_massage.php")
    Observable<ArrayList<SendResponse>> sendPrivateMessage(
            @Field("secure_id") String secureId,
            @Field("to_user_id") String userId,
            @Field("message") String message
    );

    @FormUrlEncoded
    @POST("V3/show_liker_viewer.php")
    Observable<UserListResponse> getLikers(
            @Field("secure_id") String secureId,
            @Field("post_id") String postId,
            @Field("page") String page,
            @Field("likes") String likesId
    );

    /**
     * Declaring Object lets Gson decode whatever JSON comes back into maps, lists and primitives.
     */
    @FormUrlEncoded
    @POST("V3/google_token_update.php")
    Observable<Object> updateGoogleToken(
            @Field("secure_id") String secureId,
            @Field("token") String token
    );

    /**
     * Shares followRand.php with getRandomUserInfo, which sends no page and expects a
     * RandomUsersResponse instead.
     */
    @FormUrlEncoded
    @POST("V3/followRand.php")
    Observable<UserListResponse> getRandomUsers(
            @Field("secure_id") String secureId,
            @Field("rand") String rand,
            @Field("page") String page
    );

    /**
     * Takes both to_user_id and group_id. A null one is omitted from the form.
     */
    @FormUrlEncoded
    @POST("V3/list-message.php")
    Observable<MessagesResponse> getMessages(
            @Field("secure_id") String secureId,
            @Field("to_user_id") String userId,
            @Field("group_id") String groupId,
            @Field("page") String page
    );

    @FormUrlEncoded
    @POST("V3/user_notification.php")
    Observable<NotificationsResponse> getNotifications(
            @Field("secure_id") String secureId,
            @Field("page") String page
    );

    /**
     * The edited text goes in a field named text, and close_comment is sent along with it.
     */
    @FormUrlEncoded
    @POST("V3/edit_post.php")
    Observable<ArrayList<BlockResult>> editPost(
            @Field("secure_id") String secureId,
            @Field("post_id") String postId,
            @Field("text") String text,
            @Field("close_comment") String closeComment
    );

    @FormUrlEncoded
    @POST("V3/list-private-message.php")
    Observable<ChatListResponse> getPrivateMessages(
            @Field("secure_id") String secureId,
            @Field("page") String page
    );

    /**
     * blockUser and unblockUser share block_users.php, told apart by block_id or unblock_id.
     */
    @FormUrlEncoded
    @POST("V3/block_users.php")
    Observable<ArrayList<BlockResult>> blockUser(
            @Field("secure_id") String secureId,
            @Field("block_id") String blockId
    );

    @FormUrlEncoded
    @POST("V3/block_users.php")
    Observable<ArrayList<BlockResult>> unblockUser(
            @Field("secure_id") String secureId,
            @Field("unblock_id") String unblockId
    );

    @FormUrlEncoded
    @POST("V3/block_list.php")
    Observable<UserListResponse> getBlockedUsers(
            @Field("secure_id") String secureId,
            @Field("page") String page
    );

    @FormUrlEncoded
    @POST("V3/followRand.php")
    Observable<RandomUsersResponse> getRandomUserInfo(@Field("secure_id") String secureId, @Field("rand") String rand);

    /**
     * deleteSingleChat and deleteGroupChat share delete_private.php, sending single_chat_id or
     * group_chat_id.
     */
    @FormUrlEncoded
    @POST("V3/delete_private.php")
    Observable<ArrayList<BlockResult>> deleteSingleChat(
            @Field("secure_id") String secureId,
            @Field("single_chat_id") String userId
    );

    @FormUrlEncoded
    @POST("V3/delete_private.php")
    Observable<ArrayList<BlockResult>> deleteGroupChat(
            @Field("secure_id") String secureId,
            @Field("group_chat_id") String conversationId
    );

    /**
     * Puts task=private as a query in the path, unlike the other two profile.php calls.
     */
    @FormUrlEncoded
    @POST("V3/profile.php?task=private")
    Observable<ArrayList<ApiResult>> getPrivateProfile(
            @Field("secure_id") String secureId,
            @Field("private_message") String privateMessage
    );

    /**
     * Shares the script with updateProfile, sending show_profile and decoding a StatusResponse.
     */
    @FormUrlEncoded
    @POST("V3/profile.php")
    Observable<StatusResponse> getProfile(
            @Field("secure_id") String secureId,
            @Field("show_profile") String showProfile
    );

}
