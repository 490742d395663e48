/*
 * Holds one user's counts while the service scans media, and carries them to and from the
 * database. Id, name and picture are fixed at construction. The like and comment counts have
 * setters so CheckNotFollowersService can add one per like or comment it finds, starting from 0.
 */
package com.fenvafen.socailanalyzer.models;

/**
 * One user's likes and comments on the logged-in user's recent media.
 */
public class TopLikersSQL {
    private long userId;
    private String userName;
    private String profilePic;
    /**
     * Stored in the likes column and added to commentsNumber when DatabaseHelper sorts the users.
     */
    private int likesNumber;
    private int commentsNumber;

    public TopLikersSQL(long userId, String userName, String profilePic, int likesNumber, int commentsNumber) {
        this.userId = userId;
        this.userName = userName;
        this.profilePic = profilePic;
        this.likesNumber = likesNumber;
        this.commentsNumber = commentsNumber;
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

    public int getLikesNumber() {
        return likesNumber;
    }

    public void setLikesNumber(int likesNumber) {
        this.likesNumber = likesNumber;
    }

    public int getCommentsNumber() {
        return commentsNumber;
    }

    public void setCommentsNumber(int commentsNumber) {
        this.commentsNumber = commentsNumber;
    }
}
