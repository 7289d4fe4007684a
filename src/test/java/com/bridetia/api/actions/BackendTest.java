/*
 * Exercises ApiService end to end against a local BackendServer. Each test starts the server,
 * publishes its url under the "nasim.server" system property, and builds the service from
 * ApiModule through the OkHttp and Retrofit factories. The helpers log a user in with the code the
 * server records and upload a wallpaper. The tests then check login, profiles, blocking, feeds,
 * likes, comments, notifications, follows and private messages through API calls alone.
 */
package com.bridetia.api.actions;

import com.bridetia.db.PostModel;
import com.bridetia.db.UserModel;
import com.bridetia.model.Chat;
import com.bridetia.model.Comment;
import com.bridetia.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private BackendServer server;
    private ApiService api;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        // Set before the service is built below; stopServer clears it so later tests do not
        // inherit this server's address.
        System.setProperty("nasim.server", server.url());
        ApiModule module = new ApiModule();
        api = ApiServiceFactory.create(module, RetrofitFactory.create(module, OkHttpClientFactory.provide(module))).get();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nasim.server");
    }

    private UserModel logIn(String mobile, String name) {
        // The "send" answer is checked first so sentCode then gives the code of this login;
        // verifyLogin answers with a list whose first element is the user.
        assertEquals("send", api.login(mobile, "sms").blockingFirst());
        UserModel user = api.verifyLogin(mobile, server.sentCode(mobile)).blockingFirst().get(0);
        // Only the display name is filled in; the other profile fields are sent empty.
        assertEquals("update", api.updateProfile(user.getUserNasimID(), "", name, "", "").blockingFirst().get(0).getStatus());
        return user;
    }

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private PostModel uploadWallpaper(UserModel user, byte[] image) {
        // The file part is named "image"; the text parts that follow carry title, tags, user id,
        // width "4", height "8", the byte length as file size, then "" and "0".
        MultipartBody.Part file = MultipartBody.Part.createFormData("image", "sea.jpg", RequestBody.create(MediaType.parse("multipart/form-data"), image));
        assertTrue(api.uploadPhoto(file, text("Sea"), text("sea,blue"), text(user.getUserNasimID()), text("4"), text("8"),
                text(String.valueOf(image.length)), text(""), text("0")).blockingFirst().isSuccess());
        // Takes the first post of page "1" of the main feed, which the tests expect to be the one
        // just uploaded.
        return api.getMainFeed(user.getUserNasimID(), "1", "0").blockingFirst().getPosts().get(0);
    }

    @Test
    public void logsInWithThePrintedCodeOnlyAndTakesTheName() {
        String mobile = "+989121111111";
        api.login(mobile, "call").blockingFirst();
        String code = server.sentCode(mobile);
        // Picks a code sure to differ from the real one: if the server sent 12345, 54321 is tried,
        // otherwise 12345; a wrong code gives an empty list.
        assertTrue(api.verifyLogin(mobile, code.equals("12345") ? "54321" : "12345").blockingFirst().isEmpty());
        UserModel user = api.verifyLogin(mobile, code).blockingFirst().get(0);
        assertEquals("", user.getUserDisplayName());
        assertTrue(api.verifyLogin(mobile, code).blockingFirst().isEmpty()); // a code works once

        api.updateProfile(user.getUserNasimID(), "sara_b", "Sara", "hi", "").blockingFirst();
        UserModel shown = api.getUserProfileByName(user.getUserNasimID(), "sara_b").blockingFirst().getUser();
        assertEquals("Sara", shown.getUserDisplayName());
        assertEquals(user.getUserID(), shown.getUserID());

        // After blocking, login answers "Blocked" instead of "send".
        server.blockNumber("+989122222222");
        assertEquals("Blocked", api.login("+989122222222", "sms").blockingFirst());
    }

    @Test
    public void uploadedWallpaperIsInTheMainFeedAndTakesLikesAndComments() {
        UserModel sara = logIn("+989121111111", "Sara");
        UserModel ali = logIn("+989123333333", "Ali");
        // Seven bytes, so the post must report file size "7"; width "4" comes from
        // uploadWallpaper.
        byte[] image = {1, 2, 3, 4, 5, 6, 7};
        PostModel post = uploadWallpaper(sara, image);
        assertEquals("wallpaper", post.getPostType());
        assertEquals("Sea", post.getTitle());
        assertEquals("4", post.getWidth());
        assertEquals("7", post.getFileSize());
        // The downloaded body must equal the uploaded bytes exactly.
        assertArrayEquals(image, api.downloadFile(post.getWallpaperUrl()).map(ResponseBody::bytes).blockingFirst());

        assertEquals("liked", api.likePost(ali.getUserNasimID(), post.getPostID(), "").blockingFirst().get(0).getStatus());
        assertTrue(api.replyComment(ali.getUserNasimID(), post.getPostID(), "Nice", "0").blockingFirst().get(0).isSuccess());
        PostModel fresh = api.getSinglePost(ali.getUserNasimID(), post.getPostID()).blockingFirst().getPosts().get(0);
        assertTrue(fresh.isLiked());
        assertEquals("1", fresh.getLikeCount());
        assertEquals("1", fresh.getCommentCount());
        List<Comment> comments = api.getComments(sara.getUserNasimID(), post.getPostID(), "1").blockingFirst().getComments();
        assertEquals("Nice", comments.get(0).getText());
        assertEquals("Ali", comments.get(0).getUserName());
        // Ali's comment must reach Sara, the post's owner, as a "comment" notification.
        assertEquals("comment", api.getNotifications(sara.getUserNasimID(), "1").blockingFirst().getNotifications().get(0).getNotificationType());
    }

    @Test
    public void followedUsersPostsAreInTheTimelineAndMessagesMakeAConversation() {
        UserModel sara = logIn("+989121111111", "Sara");
        UserModel ali = logIn("+989123333333", "Ali");
        String postId = uploadWallpaper(sara, new byte[]{9, 9}).getPostID();
        // The timeline is checked empty before the follow so that its later content can only come
        // from following Sara.
        assertTrue(api.getFollowerTimeline(ali.getUserNasimID(), "1", "", "0").blockingFirst().getPosts().isEmpty());
        assertEquals("following", api.followUser(ali.getUserNasimID(), sara.getUserID(), "").blockingFirst().get(0).getStatus());
        assertEquals(postId, api.getFollowerTimeline(ali.getUserNasimID(), "1", "", "0").blockingFirst().getPosts().get(0).getPostID());

        assertEquals("send", api.sendPrivateMessage(ali.getUserNasimID(), sara.getUserID(), "Salam").blockingFirst().get(0).getResult());
        Chat chat = api.getPrivateMessages(sara.getUserNasimID(), "1").blockingFirst().getChats().get(0);
        assertEquals(ali.getUserID(), chat.getUserId());
        assertEquals("Salam", chat.getLastMessage());
        // One unread message after the send; the getMessages call below must reset it, as the last
        // line checks with "0".
        assertEquals("1", chat.getUnreadCount());
        assertEquals("Salam", api.getMessages(sara.getUserNasimID(), ali.getUserID(), chat.getChatId(), "1").blockingFirst().getMessages().get(0).getMessage());
        assertEquals("0", api.getPrivateMessages(sara.getUserNasimID(), "1").blockingFirst().getChats().get(0).getUnreadCount());
    }
}
