/*
 * Holds one like record as a mutable bean with five fields: mediaId, userId, userName, profilePic
 * and thumbUrl. It has a no-argument constructor and a constructor that sets every field, and each
 * field has a getter and a setter.
 */
package com.fenvafen.visitors.models;

public class LikesHistorySQL {
    private String mediaId;
    /**
     * A primitive long, so it holds 0 rather than null until it is set.
     */
    private long userId;
    private String userName;
    private String profilePic;
    private String thumbUrl;

    /**
     * Leaves the four String fields null and userId 0, so callers using this constructor must fill
     * the fields through the setters.
     */
    public LikesHistorySQL() {

    }

    public LikesHistorySQL(String mediaId, long userId, String userName, String profilePic, String thumbUrl) {
        this.mediaId = mediaId;
        this.userId = userId;
        this.userName = userName;
        this.profilePic = profilePic;
        this.thumbUrl = thumbUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
