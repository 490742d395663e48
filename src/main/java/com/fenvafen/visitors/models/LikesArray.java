package com.fenvafen.visitors.models;

/**
 * One liker of a media item, as the likers query answers it.
 */
public class LikesArray {
    private long userId;
    private String userName, profilePic;

    public LikesArray(long userId, String userName, String profilePic) {
        this.userId = userId;
        this.userName = userName;
        this.profilePic = profilePic;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
