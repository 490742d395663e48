/*
 * Holds one users-table row as plain fields, filled from a cursor by
 * DBHandlerFB.getAllUsersByCount and read by addUser when inserting; it has no logic beyond its
 * getters and setters.
 */
package com.fenvafen.visitors.dbfbvisitors;

/**
 * One row of DBHandlerFB's users table: a Facebook user with their like and comment counts.
 */
public class UsersFacebook {

    private String userId;
    private String username;
    private String fullname;
    private String profilePic;
    /**
     * Counts start at 0 for a new object and are copied as stored; their sum is the key
     * getAllUsersByCount sorts on.
     */
    private int likesCount;
    private int commentsCount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }
}
