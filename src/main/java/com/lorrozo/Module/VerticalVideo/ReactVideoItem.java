/*
 * Turns a React Native ReadableMap describing one feed video into a Java object whose fields are
 * read through getters. The constructor reads every field once. The nested "statistic" and
 * "author" maps are optional: when either is absent, the like and comment counts stay 0, the
 * author strings stay null and the author flags stay false. Afterwards only the comment count,
 * liked flag, like count and path change. Each has an is...Changed test, so a caller can compare
 * an incoming value before calling the matching chaining setter.
 */
package com.lorrozo.Module.VerticalVideo;

import android.net.Uri;

import com.facebook.react.bridge.ReadableMap;

public class ReactVideoItem implements VideoItem {
    /**
     * No code assigns this field after its initializer, so getType always returns 0.
     */
    private int type = 0;

    private String id = null;

    /**
     * Read from the "videoID" key. Only the constructor touches this field.
     */
    private String videoId = null;

    private String pathString = null;

    private String title = "";

    private String description = "";

    private String coverPath = null;

    private int duration = 0;

    private String date = null;

    private boolean liked = false;
    private int likeCount = 0;

    private int commentCount = 0;
    private String authorName = null;
    private String authorPicture = null;
    private String authorPath = null;
    private boolean authorVerified = false;
    private boolean authorPublisher = false;

    private boolean self = false;
    private Uri videoUri = null;

    ReactVideoItem(ReadableMap map) {
        this.id = map.getString("id");
        this.videoId = map.getString("videoID");
        this.title = map.getString("title");
        this.pathString = map.getString("path");
        // The Uri is derived from the path string, and setPath repeats this step so the two never
        // disagree.
        this.videoUri = Uri.parse(this.pathString);
        this.description = map.getString("description");
        this.coverPath = map.getString("coverPath");
        this.duration = map.getInt("duration");
        this.date = map.getString("date");
        this.liked = map.getBoolean("isLiked");

        // Extract statistic
        ReadableMap
            statistic = map.getMap("statistic");

        // Without a "statistic" map, likeCount and commentCount keep their default of 0.
        if (statistic != null) {
            this.likeCount = statistic.getInt("likeCount");
            this.commentCount = statistic.getInt("commentCount");
        }

        ReadableMap
            author = map.getMap("author");

        // Without an "author" map, the author strings stay null and both author flags stay false.
        if (author != null) {
            this.authorName = author.getString("name");
            this.authorPicture = author.getString("profilePicture");
            this.authorPath = author.getString("path");
            this.authorVerified = author.getBoolean("isVerified");
            this.authorPublisher = author.getBoolean("isPublisher");
        }

        this.self = map.getBoolean("isSelf");
    }

    public boolean isAuthorVerified() {
        return authorVerified;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorPicture() {
        return authorPicture;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }

    public boolean isSelf() {
        return self;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getPath() {
        return this.pathString;
    }

    public String getTitle() {
        return title;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * True whenever the stored value differs. For example, stored 3 and count 4 gives true, while
     * 3 and 3 gives false.
     */
    public boolean isCommentCountChanged(int count) {
        return this.commentCount != count;
    }

    public boolean isLikedChanged(boolean isLiked) {
        return this.liked != isLiked;
    }

    public boolean isLikeCountChanged(int count) {
        return this.likeCount != count;
    }

    /**
     * Compares against the Uri that was last parsed from the path, either in the constructor or in
     * setPath.
     */
    public boolean isUriChanged(Uri newUri) {
        return !this.videoUri.equals(newUri);
    }

    public boolean isPathChanged(String path) {
        return !this.pathString.equals(path);
    }

    /**
     * Each setter returns this so updates can be chained, e.g.
     * item.setLiked(true).setLikeCount(5).
     */
    public ReactVideoItem setCommentCount(int count) {
        this.commentCount = count;
        return this;
    }

    public ReactVideoItem setLiked(boolean isLiked) {
        this.liked = isLiked;
        return this;
    }

    public ReactVideoItem setLikeCount(int count) {
        this.likeCount = count;
        return this;
    }

    /**
     * Reparses the Uri here so that getVideoUri and isUriChanged follow the new path.
     */
    public ReactVideoItem setPath(String path) {
        this.pathString = path;
        this.videoUri = Uri.parse(this.pathString);

        return this;
    }
}
