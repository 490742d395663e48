package com.fenvafen.visitors.dbfbvisitors;

/**
 * One row of DBHandlerFB's profile table: the picture of a post the user liked ("" for a post
 * without one).
 */
public class Profile {

    private String picture;

    public Profile(String picture) {
        this.picture = picture;
    }

    public String getPicture() {
        return picture;
    }
}
