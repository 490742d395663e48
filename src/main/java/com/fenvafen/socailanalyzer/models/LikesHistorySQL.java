package com.fenvafen.socailanalyzer.models;

/**
 * One like of one media item: who liked it and the media's thumbnail.
 */
public class LikesHistorySQL {
    private String mediaId;
    private long userId;
    private String thumbUrl;

    public LikesHistorySQL(String mediaId, long userId, String thumbUrl) {
        this.mediaId = mediaId;
        this.userId = userId;
        this.thumbUrl = thumbUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public long getUserId() {
        return userId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
