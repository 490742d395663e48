/*
 * Plain bean for one media item: a code and a media id, like and comment counts, and an array of
 * LikesArray entries. Fields stay null or zero until their setters run, and getLikesArray hands
 * back the stored array itself.
 */
package com.fenvafen.visitors.fragments;

import com.fenvafen.visitors.models.LikesArray;

public class MediaRecent {
    private String code,mediaID;
    private int  likesCount,commentsCount;
    private LikesArray[] likesArray;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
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

    public LikesArray[] getLikesArray() {
        return likesArray;
    }

    public void setLikesArray(LikesArray[] likesArray) {
        this.likesArray = likesArray;
    }

}
