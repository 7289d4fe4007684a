/*
 * Holds one feed post (its type, text, uploader, media URLs, size and counters) and, as a Sugar
 * ORM record, lets it be saved as a favorite and removed again. Width, height, file size, duration
 * and the counts are kept as Strings, so callers must convert them before doing arithmetic.
 * Deleting goes through the overridden delete, which matches rows by postID rather than by Sugar's
 * own id whenever a postID is set.
 */
package com.bridetia.db;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class PostModel extends SugarRecord {

    private String postID;
    private String postType;
    private String title;
    private String description;
    private String date;
    private String uploaderID;
    private String uploaderName;
    private String uploaderAvatarUrl;
    private String thumbnailUrl;
    private String gifUrl;
    private String wallpaperUrl;
    private String ringtoneUrl;
    private String width;
    private String height;
    private String fileSize;
    private String duration;
    /**
     * Like, comment and view counts are Strings, and each setter replaces the stored text whole.
     */
    private String likeCount;
    private String commentCount;
    private String viewCount;
    private String closeComment;
    private int background;
    /**
     * liked and isFavorite are plain columns too; in this class isFavorite changes only through
     * setFavorite and setUnFavorite.
     */
    private boolean liked;
    private boolean isFavorite;

    // UI playback state of the feed item, not kept with a saved favorite
    @Ignore
    private int state;

    /**
     * Sugar needs this no-argument constructor to build the rows it reads.
     */
    public PostModel() {
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public String getPostType() {
        return postType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public String getUploaderID() {
        return uploaderID;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public String getUploaderAvatarUrl() {
        return uploaderAvatarUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getWallpaperUrl() {
        return wallpaperUrl;
    }

    public String getRingtoneUrl() {
        return ringtoneUrl;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getDuration() {
        return duration;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getCloseComment() {
        return closeComment;
    }

    public void setCloseComment(String closeComment) {
        this.closeComment = closeComment;
    }

    public int getBackground() {
        return background;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setFavorite() {
        isFavorite = true;
    }

    public void setUnFavorite() {
        isFavorite = false;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    // Posts from the server carry no Sugar id, so the favorite row is deleted by its post ID.
    @Override
    public boolean delete() {
        // Without a postID there is nothing to match on, so Sugar's own delete by row id is used.
        if (postID == null) {
            return super.delete();
        }
        // deleteAll removes every row whose POST_ID equals postID and returns how many went. Two
        // saved copies of post "42" both disappear and the result is true; if no row matches, 0
        // comes back and delete reports false.
        return deleteAll(PostModel.class, "POST_ID = ?", postID) > 0;
    }
}
