/*
 * Plain holder of an account's media, follower and following totals, each read and written through
 * its own getter and setter; all of them start at 0.
 */
package android.models;

public class Counts {

    private int mediaCount;
    private int followersCount;
    private int followingsCount;

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFollowingsCount() {
        return followingsCount;
    }

    public void setFollowingsCount(int followingsCount) {
        this.followingsCount = followingsCount;
    }
}
