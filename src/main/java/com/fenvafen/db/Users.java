/*
 * Plain data row for a user kept by DBHandler: the row id, the numeric user id, the name, full
 * name and picture URL, the like and comment counts, a private flag kept as an int, and the
 * combined count.
 */
package com.fenvafen.db;

/**
 * One row of DBHandler's users table.
 */
public class Users {

    /**
     * The table's own row id, kept apart from userId.
     */
    private int id;
    private int userId;
    private String username;
    private String fullname;
    private String profilePic;
    private int likesCount;
    private int commentsCount;
    /**
     * An int flag rather than a boolean; the class passes any value it is given through unchanged.
     */
    private int isPrivate;
    /**
     * Neither constructor fills this field, so it stays 0 until setLikesAndCommentCount is called.
     */
    private int likesAndCommentCount;

    /**
     * Leaves every field at its default, 0 or null, for the setters to fill.
     */
    public Users() {
    }

    /**
     * Fills every field except likesAndCommentCount. For example, new Users(1, 42, "a", "A", "",
     * 3, 2, 0) has 3 likes and 2 comments, while its total stays 0 until it is set.
     */
    public Users(int id, int userId, String username, String fullname, String profilePic, int likesCount,
                 int commentsCount, int isPrivate) {
        this.id = id;
        this.userId = userId;
        this.username = username;
        this.fullname = fullname;
        this.profilePic = profilePic;
        this.likesCount = likesCount;
        this.commentsCount = commentsCount;
        this.isPrivate = isPrivate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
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

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Likes plus comments, as DBHandler's total_count.
     */
    public void setLikesAndCommentCount(int likesAndCommentCount) {
        this.likesAndCommentCount = likesAndCommentCount;
    }
}
