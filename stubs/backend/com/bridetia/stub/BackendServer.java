/*
 * The stand-in for the app's PHP backend (ApiService, https://app-server.example/android/), which can't be had.
 * A small HTTP server on this machine with in-memory data (users, login codes, posts and their files, likes, views,
 * comments, follows, blocks, reports, chats, notifications, push tokens): it implements every endpoint ApiService
 * declares (/android/V3/*.php, /android/stickers.php), answers in the JSON the app's models read, and serves the files
 * it stores, the sticker images (/android/files/..., /android/stickers/<pack>/<name>) and the art maker's font packs
 * (/android/fonts/fa.zip, en.zip: each a zip of one of the app's own fonts in src/main/assets). The login code that the real
 * server sends by SMS is printed and kept (sentCode). Not part of the app: the tests and the README's command start it;
 * the app is pointed at it with -Dnasim.server=http://127.0.0.1:PORT.
 */
package com.bridetia.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final int PAGE = 20;
    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)"), MENTION = Pattern.compile("@([A-Za-z0-9_.]+)");

    static final class User {
        int id, privateLevel; // private messages from 0 everyone, 1 only users this user follows, 2 nobody
        String secureId, mobile, username = "", name = "", bio = "", avatar = "", pushToken = "";
    }

    static final class Post {
        int id;
        User owner;
        long time;
        String type, title = "", text = "", tags = "", file, thumb, width = "0", height = "0", size = "0", duration = "0", closeComment = "0";
        final Set<Integer> likes = new LinkedHashSet<>(), views = new LinkedHashSet<>(), reports = new HashSet<>();
    }

    static final class Comment {
        int id;
        Post post;
        User user;
        Comment parent;
        String text;
        long time;
        final Set<Integer> reports = new HashSet<>();
    }

    static final class Message {
        int id;
        User from, to;
        String text;
        long time;
        boolean read;
        final Set<Integer> hiddenFor = new HashSet<>();
    }

    static final class Note {
        User to, from;
        String type, text;
        Post post;
        long time;
    }

    private static final class Denied extends RuntimeException {
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<Integer, Set<Integer>> follows = new HashMap<>(), blocks = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>(), sentCodes = new HashMap<>();
    private final Set<String> blockedNumbers = new HashSet<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, String>> lastFields = new HashMap<>();
    private final List<List<String>> stickers = new ArrayList<>();
    private String adImage, adLink = "https://t.me/nasim_app", telegramLink = "https://t.me/nasim_app";
    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        adImage = storeFile("/android/files/ad-1.png", "image/png", image("ad", new Color(0x26A69A), 320, 160));
        String[] colors = {"smile:FFC107", "heart:E53935", "star:FFB300", "sun:FB8C00", "moon:5C6BC0"};
        for (int i = 0; i < colors.length; i++) {
            String[] s = colors[i].split(":");
            if (i == 0 || i == 3) stickers.add(new ArrayList<String>());
            String name = (stickers.size() == 1 ? "faces/" : "sky/") + s[0] + ".png"; // the app keeps what follows the last '/'
            stickers.get(stickers.size() - 1).add(name);
            storeFile("/android/stickers/" + name, "image/png", image(s[0], new Color(Integer.parseInt(s[1], 16)), 128, 128));
        }
        storeFontPack("fa", "IRANSansMobileFa.ttf");
        storeFontPack("en", "IRANSansMobile.ttf");
    }

    // ArtActivity's font pack: a zip holding a font file that the server can read (none when run elsewhere)
    private void storeFontPack(String pack, String font) throws IOException {
        Path file = Paths.get("src/main/assets/fonts", font);
        if (!Files.exists(file)) return;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(font));
            out.write(Files.readAllBytes(file));
        }
        storeFile("/android/fonts/" + pack + ".zip", "application/zip", zip.toByteArray());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The server's own address, such as http://127.0.0.1:8080 (no slash at the end). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last login code made for this number (what the SMS would have carried), or null. */
    public synchronized String sentCode(String mobile) {
        return sentCodes.get(mobile);
    }

    /** The push token the app registered (google_token_update.php) for the user of this number, or null. */
    public synchronized String pushToken(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u.pushToken;
        return null;
    }

    /** The text fields of the last request to this endpoint (such as "avatar.php"), as the server read them, or null. */
    public synchronized Map<String, String> lastFields(String endpoint) {
        return lastFields.get(endpoint);
    }

    /** Marks a number blocked: login.php answers "Blocked" and its codes no longer work. */
    public synchronized void blockNumber(String mobile) {
        blockedNumbers.add(mobile);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Nasim backend replacement at " + server.url() + "/android/ (point the app at it with -Dnasim.server=" + server.url() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            byte[] file;
            String type;
            synchronized (this) {
                file = files.get(path);
                type = fileTypes.get(path);
            }
            if (file != null) {
                send(exchange, 200, type, file);
                return;
            }
            Form form = Form.read(exchange);
            Object answer;
            synchronized (this) {
                answer = route(path, form);
            }
            if (answer == null) send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Denied e) {
            send(exchange, 403, "application/json", "\"error\"".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- endpoints ----

    private Object route(String path, Form f) {
        if (path.equals("/android/stickers.php")) return stickers;
        if (!path.startsWith("/android/V3/")) return null;
        String endpoint = path.substring("/android/V3/".length());
        lastFields.put(endpoint, f.fields);
        User me = null;
        for (User u : users.values()) if (u.secureId.equals(f.get("secure_id"))) me = u;
        return route(endpoint, f, me);
    }

    private Object route(String endpoint, Form f, User me) {
        switch (endpoint) {
            case "login.php": return login(f);
            case "login_check.php": return loginCheck(f);
            case "telegram-link.php": return telegramLink;
            case "ads.php": return map("imageUrl", adImage, "link", adLink);
            case "main.php": return feed(me, f, newest(), true);
            case "timeline.php": return feed(me, f, newest().filter(p -> p.type.equals(f.get("type"))), true);
            case "OutPuts.php": return feed(me, f, newest().filter(p -> p.type.equals(f.get("type")))
                    .sorted(Comparator.comparingInt((Post p) -> p.likes.size()).reversed()), false);
            case "category.php": return feed(me, f, newest().filter(p -> p.type.equals(f.get("category")) || tags(p).contains(f.get("category").toLowerCase())), true);
            case "user_show_post.php": return feed(me, f, newest().filter(p -> String.valueOf(p.owner.id).equals(f.get("id"))), true);
            case "time_line_follower.php": return feed(need(me), f, newest().filter(p -> following(me).contains(p.owner.id)), true);
            case "search.php": return feed(me, f, newest().filter(matches(f.get("search").toLowerCase())), false);
            case "single.php": return single(me, f);
            case "search_member.php": return searchMembers(me, f);
            case "users_profile.php": return profileOf(me, f);
        }
        need(me);
        switch (endpoint) {
            case "profile.php": return profile(me, f);
            case "avatar.php": return avatar(me, f);
            case "upload.php": return upload(me, f, "wallpaper", "image");
            case "upload-ringtone.php": return upload(me, f, "ringtone", "ringtone");
            case "upload-video.php": return upload(me, f, "video", "video");
            case "upload-gif.php": return upload(me, f, "gif", "gif");
            case "send-comment.php": return textPost(me, f);
            case "edit_post.php": return editPost(me, f);
            case "delete_post.php": return deletePost(me, f);
            case "likes.php": return like(me, f);
            case "show_liker_viewer.php": return likersViewers(me, f);
            case "comments.php": return commentList(f);
            case "receive_comment.php": return comment(me, f);
            case "comment_delete.php": return deleteComment(me, f);
            case "comment_report.php": {
                Comment c = commentById(f.get("comment_id"));
                return report(me, c == null ? null : c.reports);
            }
            case "post_report.php": {
                Post p = post(f.get("post_id"));
                return report(me, p == null ? null : p.reports);
            }
            case "following.php": return follow(me, f);
            case "show_follow.php": return showFollow(me, f);
            case "followRand.php": return suggestions(me, f);
            case "block_users.php": return block(me, f);
            case "block_list.php": return userPage(me, f, blocks(me).stream().map(users::get).collect(Collectors.toList()), true);
            case "private_massage.php": return sendMessage(me, f);
            case "list-message.php": return conversation(me, f);
            case "list-private-message.php": return conversations(me, f);
            case "delete_private.php": return deleteMessages(me, f);
            case "user_notification.php": return notifications(me, f);
            case "delete_notification.php":
                notes.removeIf(n -> n.to == me);
                return status("delete");
            case "google_token_update.php":
                me.pushToken = f.get("token");
                return status("update");
        }
        return null;
    }

    private Object login(Form f) {
        String mobile = f.get("mobile");
        if (!"login".equals(f.get("task"))) return "error";
        if (blockedNumbers.contains(mobile)) return "Blocked";
        if (!mobile.matches("\\+?[0-9]{6,15}")) return "error";
        String code = String.format(Locale.US, "%05d", random.nextInt(100000));
        pendingCodes.put(mobile, code);
        sentCodes.put(mobile, code);
        System.out.println("[backend] login code for " + mobile + " (by " + (f.get("type").isEmpty() ? "sms" : f.get("type")) + "): " + code);
        return "send";
    }

    private Object loginCheck(Form f) {
        String mobile = f.get("mobile"), code = pendingCodes.get(mobile);
        if (code == null || !code.equals(f.get("code")) || blockedNumbers.contains(mobile)) return new ArrayList<>();
        pendingCodes.remove(mobile);
        User user = null;
        for (User u : users.values()) if (u.mobile.equals(mobile)) user = u;
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.mobile = mobile;
            byte[] secret = new byte[16];
            random.nextBytes(secret);
            user.secureId = String.format("%032x", new java.math.BigInteger(1, secret));
            users.put(user.id, user);
        }
        return Collections.singletonList(userJson(user, user));
    }

    private Object profile(User me, Form f) {
        if ("private".equals(f.get("task"))) {
            if (!f.get("private_message").matches("[012]")) return status("error");
            me.privateLevel = Integer.parseInt(f.get("private_message"));
            return status("update");
        }
        if (f.has("show_profile")) return map("status", String.valueOf(me.privateLevel));
        String username = f.get("username").replaceFirst("^@+", ""), name = f.get("userDisplayName");
        if (name.isEmpty()) return status("error");
        if (!username.isEmpty() && !username.matches("[A-Za-z0-9_.]{5,30}")) return status("username_is_not_valid");
        for (User u : users.values()) if (u != me && !username.isEmpty() && u.username.equalsIgnoreCase(username)) return status("username_is_available");
        me.username = username;
        me.name = name;
        me.bio = f.get("biographi");
        return status("update");
    }

    private Object avatar(User me, Form f) {
        Form.Upload photo = upload(f, "avatar");
        if (photo == null) return "error";
        me.avatar = store("avatar", photo, "jpg");
        return me.avatar;
    }

    private Object upload(User me, Form f, String type, String part) {
        Form.Upload file = upload(f, part), thumb = f.files.get("thumb");
        if (file == null) return map("success", false);
        Post p = newPost(me, type, f.get("title"), "", f.get("keyword"), f.get("close_comment"));
        p.file = store(type, file, type.equals("wallpaper") ? "jpg" : type.equals("ringtone") ? "mp3" : type.equals("gif") ? "gif" : "mp4");
        p.thumb = thumb != null && thumb.data.length > 0 ? store(type + "-cover", thumb, "jpg") : type.equals("wallpaper") ? p.file : null;
        p.size = f.get("filesize").matches("[0-9]+") ? f.get("filesize") : String.valueOf(file.data.length);
        p.duration = f.get("duration").matches("[0-9]+") ? f.get("duration") : "0";
        int[] size = {number(f.get("x")), number(f.get("y"))};
        if (size[0] <= 0 || size[1] <= 0) size = imageSize(thumb != null && !type.equals("wallpaper") ? thumb.data : file.data);
        p.width = String.valueOf(size[0]);
        p.height = String.valueOf(size[1]);
        return map("success", true, "postID", String.valueOf(p.id));
    }

    private Object textPost(User me, Form f) {
        if (f.get("comment").isEmpty()) return map("success", false);
        Post p = newPost(me, "text", f.get("title"), f.get("comment"), f.get("keyword"), f.get("close_comment"));
        return map("success", true, "postID", String.valueOf(p.id));
    }

    private Post newPost(User me, String type, String title, String text, String tags, String closeComment) {
        Post p = new Post();
        p.id = nextId++;
        p.owner = me;
        p.type = type;
        p.title = title;
        p.text = text;
        p.tags = tags;
        p.closeComment = closed(closeComment);
        p.time = System.currentTimeMillis();
        posts.put(p.id, p);
        mentions(me, p, title + " " + text, new HashSet<>(Collections.singleton(me)));
        return p;
    }

    private Object editPost(User me, Form f) {
        Post p = post(f.get("post_id"));
        if (p == null || p.owner != me) return status("error");
        if (p.type.equals("text")) p.text = f.get("text");
        else p.title = f.get("text");
        if (f.has("close_comment")) p.closeComment = closed(f.get("close_comment"));
        return status("update");
    }

    private Object deletePost(User me, Form f) {
        Post p = post(f.get("post_id"));
        if (p == null || p.owner != me) return Collections.singletonList(map("success", false));
        posts.remove(p.id);
        for (String file : new String[]{p.file, p.thumb}) if (file != null) files.remove(file.replace(url(), ""));
        comments.removeIf(c -> c.post == p);
        notes.removeIf(n -> n.post == p);
        return Collections.singletonList(map("success", true));
    }

    private Object single(User me, Form f) {
        Post p = post(f.get("id"));
        if (p == null || !visible(p, me)) return map("posts", new ArrayList<>());
        if (me != null) p.views.add(me.id);
        return map("posts", Collections.singletonList(postJson(p, me)));
    }

    private Object like(User me, Form f) {
        Post p = post(f.get("post_id"));
        if (f.has("dislike")) {
            if (p != null && p.likes.remove(me.id)) notes.removeIf(n -> n.post == p && n.from == me && n.type.equals("like"));
            return map("status", "disliked");
        }
        if (p == null || !visible(p, me)) return status("error");
        if (p.likes.add(me.id)) tell(p.owner, me, "like", p, null);
        return status("liked");
    }

    private Object likersViewers(User me, Form f) {
        Post p = post(f.get("post_id"));
        List<User> list = new ArrayList<>();
        if (p != null) for (int id : f.has("likes") ? p.likes : p.views) list.add(0, users.get(id));
        return userPage(me, f, list, false);
    }

    private Object commentList(Form f) {
        Post p = post(f.get("post_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment c : page(comments.stream().filter(c -> c.post == p).collect(Collectors.toList()), f)) {
            Map<String, Object> m = map("id", String.valueOf(c.id), "userId", String.valueOf(c.user.id), "userName", c.user.name,
                    "avatarUrl", c.user.avatar, "date", ago(c.time), "text", c.text);
            if (c.parent != null) {
                m.put("replyToName", c.parent.user.name);
                m.put("replyToUserId", String.valueOf(c.parent.user.id));
            }
            list.add(m);
        }
        return map("comments", list);
    }

    private Object comment(User me, Form f) {
        Post p = post(f.get("post_id"));
        String text = f.get("comment");
        if (p == null || text.isEmpty() || !p.closeComment.equals("0") || !visible(p, me)) return Collections.singletonList(map("success", false));
        Comment c = new Comment();
        c.id = nextId++;
        c.post = p;
        c.user = me;
        c.text = text;
        c.time = System.currentTimeMillis();
        Comment parent = commentById(f.get("parent_id"));
        c.parent = parent != null && parent.post == p ? parent : null;
        comments.add(c);
        Set<User> told = new HashSet<>(Collections.singleton(me));
        if (c.parent != null && told.add(c.parent.user)) tell(c.parent.user, me, "reply_comment", p, text);
        if (told.add(p.owner)) tell(p.owner, me, "comment", p, text);
        mentions(me, p, text, told);
        return Collections.singletonList(map("success", true, "commentId", String.valueOf(c.id)));
    }

    private Object deleteComment(User me, Form f) {
        Comment c = commentById(f.get("comment_id"));
        boolean allowed = c != null && (c.user == me || c.post.owner == me);
        if (allowed) comments.remove(c);
        return Collections.singletonList(map("success", allowed));
    }

    private Object report(User me, Set<Integer> reports) {
        if (reports != null) reports.add(me.id);
        return Collections.singletonList(map("success", reports != null));
    }

    private Object follow(User me, Form f) {
        if (f.has("unfollow") || f.has("user_id_unfollow")) {
            User other = users.get(number(f.get("user_id_unfollow")));
            if (other == null) return Collections.singletonList(map("status", "error"));
            following(me).remove(other.id);
            return Collections.singletonList(map("status", "unfollowed"));
        }
        User other = users.get(number(f.get("user_id_follower")));
        if (other == null || other == me) return Collections.singletonList(map("status", "error"));
        if (blocked(me, other) || blocked(other, me)) return Collections.singletonList(map("status", "blocked"));
        if (following(me).add(other.id)) tell(other, me, "follow", null, null);
        return Collections.singletonList(map("status", "following"));
    }

    private Object showFollow(User me, Form f) {
        User user = users.get(number(f.get("id")));
        List<User> list = new ArrayList<>();
        if (user != null && f.has("show_following_id")) for (int id : following(user)) list.add(0, users.get(id));
        else if (user != null) for (User u : users.values()) if (following(u).contains(user.id)) list.add(0, u);
        return userPage(me, f, list, false);
    }

    // users this user does not follow yet, first those followed by the users this user follows ("followed by ...")
    private Object suggestions(User me, Form f) {
        List<User> list = users.values().stream().filter(u -> u != me && !following(me).contains(u.id) && !blocked(me, u) && !blocked(u, me))
                .sorted(Comparator.comparingLong((User u) -> -followedBy(me, u).size()).thenComparingInt(u -> -u.id)).collect(Collectors.toList());
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : "rand".equals(f.get("rand")) ? list.subList(0, Math.min(10, list.size())) : page(list, f)) {
            Map<String, Object> m = userJson(u, me);
            List<User> by = followedBy(me, u);
            m.put("userId", String.valueOf(u.id));
            m.put("userName", u.name);
            m.put("followedBy", by.isEmpty() ? "" : by.get(0).name);
            out.add(m);
        }
        return map("users", out);
    }

    private Object profileOf(User me, Form f) {
        String name = f.get("username_profile").replaceFirst("^@+", "");
        for (User u : users.values()) {
            if (f.has("user_id_profile") ? String.valueOf(u.id).equals(f.get("user_id_profile")) : !name.isEmpty() && u.username.equalsIgnoreCase(name)) {
                return map("user", userJson(u, me));
            }
        }
        return map();
    }

    private Object searchMembers(User me, Form f) {
        String q = f.get("member").replaceFirst("^@+", "").toLowerCase();
        return userPage(me, f, users.values().stream().filter(u -> !q.isEmpty() && !u.name.isEmpty() && !blocked(u, me)
                && (u.username.toLowerCase().contains(q) || u.name.toLowerCase().contains(q))).collect(Collectors.toList()), false);
    }

    private Object block(User me, Form f) {
        if (f.has("unblock_id")) {
            blocks(me).remove(number(f.get("unblock_id")));
            return status("unblocked");
        }
        User other = users.get(number(f.get("block_id")));
        if (other == null || other == me) return status("error");
        blocks(me).add(other.id);
        following(me).remove(other.id);
        following(other).remove(me.id);
        return status("blocked");
    }

    private Object sendMessage(User me, Form f) {
        User to = users.get(number(f.get("to_user_id")));
        if (to == null || to == me || f.get("message").isEmpty()) return Collections.singletonList(map("result", "error"));
        if (blocked(me, to) || blocked(to, me)) return Collections.singletonList(map("result", "blocked"));
        if (!canMessage(me, to)) return Collections.singletonList(map("result", "not_allowed"));
        Message m = new Message();
        m.id = nextId++;
        m.from = me;
        m.to = to;
        m.text = f.get("message");
        m.time = System.currentTimeMillis();
        messages.add(m);
        return Collections.singletonList(map("result", "send"));
    }

    private Object conversation(User me, Form f) {
        User other = users.get(number(f.get("to_user_id")));
        if (other == null) { // or by the conversation id of list-private-message.php
            for (String id : f.get("group_id").split("_")) if (number(id) != me.id) other = users.get(number(id));
        }
        final User with = other;
        List<Message> list = messages.stream().filter(m -> with != null && !m.hiddenFor.contains(me.id)
                && (m.from == me && m.to == with || m.from == with && m.to == me)).collect(Collectors.toList());
        Collections.reverse(list);
        list.stream().filter(m -> m.to == me).forEach(m -> m.read = true);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Message m : page(list, f)) {
            out.add(map("id", String.valueOf(m.id), "message", m.text, "userId", String.valueOf(m.from.id), "toUserId", String.valueOf(m.to.id),
                    "info", new SimpleDateFormat(System.currentTimeMillis() - m.time > 86400000L ? "yyyy/MM/dd HH:mm" : "HH:mm", Locale.US).format(new Date(m.time))));
        }
        return map("messages", out);
    }

    private Object conversations(User me, Form f) {
        Map<User, Message> last = new LinkedHashMap<>();
        Map<User, Integer> unread = new HashMap<>();
        for (Message m : messages) {
            if (m.hiddenFor.contains(me.id) || m.from != me && m.to != me) continue;
            User other = m.from == me ? m.to : m.from;
            last.remove(other);
            last.put(other, m);
            if (m.to == me && !m.read) unread.merge(other, 1, Integer::sum);
        }
        List<User> order = new ArrayList<>(last.keySet());
        Collections.reverse(order);
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : page(order, f)) {
            out.add(map("userId", String.valueOf(u.id), "chatId", Math.min(u.id, me.id) + "_" + Math.max(u.id, me.id), "userName", u.name,
                    "avatarUrl", u.avatar, "lastMessage", last.get(u).text, "date", ago(last.get(u).time),
                    "unreadCount", String.valueOf(unread.getOrDefault(u, 0)), "blocked", blocked(me, u), "group", false));
        }
        return map("chats", out);
    }

    private Object deleteMessages(User me, Form f) {
        List<String> pair = Arrays.asList(f.get("group_chat_id").split("_"));
        int hidden = 0;
        for (Message m : messages) {
            boolean mine = m.from == me || m.to == me;
            boolean one = f.has("single_chat_id") && String.valueOf(m.id).equals(f.get("single_chat_id"));
            boolean all = f.has("group_chat_id") && pair.contains(String.valueOf(m.from.id)) && pair.contains(String.valueOf(m.to.id));
            if (mine && (one || all) && m.hiddenFor.add(me.id)) hidden++;
        }
        return status(hidden > 0 || f.has("group_chat_id") && pair.contains(String.valueOf(me.id)) ? "delete" : "error");
    }

    private Object notifications(User me, Form f) {
        List<Note> list = notes.stream().filter(n -> n.to == me && !blocked(me, n.from)).collect(Collectors.toList());
        Collections.reverse(list);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Note n : page(list, f)) {
            out.add(map("notificationType", n.type, "postID", n.post == null ? null : String.valueOf(n.post.id), "userID", String.valueOf(n.from.id),
                    "userDisplayName", n.from.name, "userAvatar", n.from.avatar, "date", ago(n.time), "commentText", n.text));
        }
        return map("notifications", out);
    }

    // ---- JSON shapes ----

    private Map<String, Object> postJson(Post p, User me) {
        Map<String, Object> m = map("postID", String.valueOf(p.id), "postType", p.type, "title", p.title, "description", p.text,
                "date", ago(p.time), "uploaderID", String.valueOf(p.owner.id), "uploaderName", p.owner.name, "uploaderAvatarUrl", p.owner.avatar,
                "thumbnailUrl", p.thumb, "width", p.width, "height", p.height, "fileSize", p.size, "duration", p.duration,
                "likeCount", String.valueOf(p.likes.size()), "commentCount", String.valueOf(comments.stream().filter(c -> c.post == p).count()),
                "viewCount", String.valueOf(p.views.size()), "closeComment", p.closeComment, "liked", me != null && p.likes.contains(me.id));
        if (p.file != null) m.put(p.type.equals("wallpaper") ? "wallpaperUrl" : p.type.equals("ringtone") ? "ringtoneUrl" : "gifUrl", p.file);
        return m;
    }

    private Map<String, Object> userJson(User u, User me) {
        Map<String, Object> m = map("userID", String.valueOf(u.id), "username", u.username, "userDisplayName", u.name, "bio", u.bio,
                "avatarUrl", u.avatar, "followersCount", String.valueOf(users.values().stream().filter(x -> following(x).contains(u.id)).count()),
                "followingCount", String.valueOf(following(u).size()),
                "postCount", String.valueOf(posts.values().stream().filter(p -> p.owner == u).count()),
                "canSendMassage", canMessage(me, u), "owner", u == me, "blocked", me != null && blocked(me, u),
                "followed", me != null && following(me).contains(u.id));
        if (u == me) { // only the user sees their own secure id and number
            m.put("userNasimID", u.secureId);
            m.put("phoneNumber", u.mobile);
        }
        return m;
    }

    private Object feed(User me, Form f, Stream<Post> source, boolean anchored) {
        int last = anchored ? number(f.get("last_id")) : 0; // page 1 sends 0, later pages the newest id of page 1
        List<Post> list = source.filter(p -> visible(p, me) && (last <= 0 || p.id <= last)).collect(Collectors.toList());
        return map("posts", page(list, f).stream().map(p -> postJson(p, me)).collect(Collectors.toList()));
    }

    private Object userPage(User me, Form f, List<User> list, boolean includeBlockers) {
        return map("users", page(list.stream().filter(u -> u != null && (includeBlockers || !blocked(u, me))).collect(Collectors.toList()), f)
                .stream().map(u -> userJson(u, me)).collect(Collectors.toList()));
    }

    private static List<Map<String, Object>> status(String status) {
        return Collections.singletonList(map("status", status));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    // ---- rules and helpers ----

    private static User need(User me) {
        if (me == null) throw new Denied();
        return me;
    }

    private Stream<Post> newest() {
        List<Post> list = new ArrayList<>(posts.values());
        Collections.reverse(list);
        return list.stream();
    }

    private static <T> List<T> page(List<T> list, Form f) {
        int from = Math.min(list.size(), (Math.max(1, number(f.get("page"))) - 1) * PAGE);
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private Set<Integer> following(User u) {
        return u == null ? new HashSet<Integer>() : follows.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    private Set<Integer> blocks(User u) {
        return blocks.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    private boolean blocked(User by, User whom) {
        return by != null && whom != null && blocks(by).contains(whom.id);
    }

    private boolean visible(Post p, User me) {
        return !blocked(me, p.owner) && !blocked(p.owner, me);
    }

    private boolean canMessage(User from, User to) {
        return from != null && from != to && !blocked(from, to) && !blocked(to, from)
                && (to.privateLevel == 0 || to.privateLevel == 1 && following(to).contains(from.id));
    }

    private List<User> followedBy(User me, User u) {
        return following(me).stream().map(users::get).filter(x -> x != null && following(x).contains(u.id)).collect(Collectors.toList());
    }

    private Post post(String id) {
        return posts.get(number(id));
    }

    private Comment commentById(String id) {
        for (Comment c : comments) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    private static Set<String> tags(Post p) {
        Set<String> tags = new HashSet<>();
        for (String t : p.tags.toLowerCase().split("[\\s,،#]+")) if (!t.isEmpty()) tags.add(t);
        Matcher m = HASHTAG.matcher(p.title + " " + p.text);
        while (m.find()) tags.add(m.group(1).toLowerCase());
        return tags;
    }

    // "#tag" finds posts with that tag or hashtag; other words are looked for in the title, text and tags
    private static Predicate<Post> matches(String query) {
        String word = query.replaceFirst("^#+", "").trim();
        return p -> !word.isEmpty() && (query.startsWith("#") ? tags(p).contains(word)
                : (p.title + " " + p.text + " " + p.tags).toLowerCase().contains(word));
    }

    private void tell(User to, User from, String type, Post post, String text) {
        if (to == from || blocked(to, from)) return;
        Note n = new Note();
        n.to = to;
        n.from = from;
        n.type = type;
        n.post = post;
        n.text = text;
        n.time = System.currentTimeMillis();
        notes.add(n);
    }

    private void mentions(User from, Post post, String text, Set<User> told) {
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            for (User u : users.values()) if (u.username.equalsIgnoreCase(m.group(1)) && told.add(u)) tell(u, from, "mention", post, text);
        }
    }

    private static String closed(String value) {
        return value.equals("1") || value.equalsIgnoreCase("true") ? "1" : "0";
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String ago(long time) {
        long s = Math.max(0, System.currentTimeMillis() - time) / 1000;
        if (s < 60) return "همین الان";
        if (s < 3600) return s / 60 + " دقیقه پیش";
        if (s < 86400) return s / 3600 + " ساعت پیش";
        return s / 86400 + " روز پیش";
    }

    // ---- files ----

    private static Form.Upload upload(Form f, String part) {
        Form.Upload up = f.files.get(part);
        for (Map.Entry<String, Form.Upload> e : f.files.entrySet()) if (up == null && !e.getKey().equals("thumb")) up = e.getValue();
        return up == null || up.data.length == 0 ? null : up;
    }

    private String store(String prefix, Form.Upload up, String defaultExtension) {
        Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(up.fileName);
        String extension = m.find() ? m.group(1) : defaultExtension;
        String lower = extension.toLowerCase();
        String type = lower.matches("jpe?g") ? "image/jpeg" : lower.matches("png|gif|webp") ? "image/" + lower
                : lower.equals("mp3") ? "audio/mpeg" : lower.matches("ogg|m4a|wav|amr") ? "audio/" + (lower.equals("m4a") ? "mp4" : lower)
                : lower.matches("mp4|3gp|webm") ? "video/" + lower : lower.equals("mkv") ? "video/x-matroska" : "application/octet-stream";
        return storeFile("/android/files/" + prefix + "-" + (nextId++) + "." + extension, type, up.data);
    }

    private synchronized String storeFile(String path, String type, byte[] data) {
        files.put(path, data);
        fileTypes.put(path, type);
        return url() + path;
    }

    private static int[] imageSize(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) return new int[]{image.getWidth(), image.getHeight()};
        } catch (Exception | Error ignored) {
            // not an image this JDK reads
        }
        return new int[]{0, 0};
    }

    // the seeded pictures: an ad banner and the stickers, drawn as simple shapes
    private static byte[] image(String shape, Color color, int w, int h) {
        try {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(color);
            int s = Math.min(w, h);
            switch (shape) {
                case "heart":
                    g.fillOval(s / 8, s / 6, s * 3 / 8 + 4, s * 3 / 8 + 4);
                    g.fillOval(s / 2 - 4, s / 6, s * 3 / 8 + 4, s * 3 / 8 + 4);
                    g.fillPolygon(new int[]{s / 8 + 1, s * 7 / 8 - 1, s / 2}, new int[]{s * 3 / 8, s * 3 / 8, s * 7 / 8}, 3);
                    break;
                case "star":
                    int[] xs = new int[10], ys = new int[10];
                    for (int i = 0; i < 10; i++) {
                        double r = (i % 2 == 0 ? 0.45 : 0.18) * s, a = Math.PI * i / 5 - Math.PI / 2;
                        xs[i] = (int) (s / 2 + r * Math.cos(a));
                        ys[i] = (int) (s / 2 + r * Math.sin(a));
                    }
                    g.fillPolygon(xs, ys, 10);
                    break;
                case "moon":
                    g.fillOval(s / 8, s / 8, s * 3 / 4, s * 3 / 4);
                    g.setComposite(java.awt.AlphaComposite.Clear);
                    g.fillOval(s * 3 / 8, s / 16, s * 5 / 8, s * 5 / 8);
                    break;
                case "ad":
                    g.fillRoundRect(0, 0, w, h, 24, 24);
                    g.setColor(Color.WHITE);
                    g.fillOval(w / 2 - h / 4, h / 4, h / 2, h / 2);
                    break;
                default: // smile, sun
                    g.fillOval(s / 8, s / 8, s * 3 / 4, s * 3 / 4);
                    if (shape.equals("smile")) {
                        g.setColor(Color.DARK_GRAY);
                        g.fillOval(s * 3 / 8 - 6, s * 3 / 8, 12, 12);
                        g.fillOval(s * 5 / 8 - 6, s * 3 / 8, 12, 12);
                        g.fillArc(s / 3, s / 2, s / 3, s / 5, 180, 180);
                    }
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
