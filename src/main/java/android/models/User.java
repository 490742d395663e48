/*
 * Holds one visitor profile with getters and setters for each field, and maps it to and from JSON.
 * deserialize fills the string, flag and count fields from a JSON object, and serialize writes
 * them back under the same keys, nesting the counts object, so output fed back in restores those
 * values. getView supplies an unattached visitor row view for a list.
 */
package android.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvafen.visitors.R;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseObject {

    private String username;
    private String first_name;
    private String last_name;
    private String profile_picture;
    /**
     * history, isPrivate, relationShip and action are never touched by deserialize or serialize,
     * so they only hold what the setters or field defaults give them.
     */
    private boolean history;
    private String bio;
    private String website;
    private Counts counts;
    private Relationship relationShip;

    private boolean isPrivate;
    private String full_name;
    /**
     * free, likes and comments start at false and 0, and deserialize sets them to those same
     * values when their keys are absent.
     */
    private boolean free = false;
    private int likes = 0;
    private int comments = 0;

    private int action = 0;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Counts getCounts() {
        return counts;
    }

    public void setCounts(Counts counts) {
        this.counts = counts;
    }

    public Relationship getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(Relationship relationShip) {
        this.relationShip = relationShip;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public String getFullName() {
        return full_name;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public void deserialize(JSONObject rawData) {
        super.deserialize(rawData);
        // optString gives an empty string for a missing key, so after this step these string
        // fields are non-null and the null checks in serialize let them through.
        username = rawData.optString("username");
        first_name = rawData.optString("first_name");
        last_name = rawData.optString("last_name");
        full_name = rawData.optString("full_name");
        profile_picture = rawData.optString("profile_picture");
        bio = rawData.optString("bio");
        website = rawData.optString("website");
        // optBoolean and optInt fall back to false and 0, so a JSON object without "likes" reads
        // as 0 likes rather than failing.
        free = rawData.optBoolean("free");
        likes = rawData.optInt("likes");
        comments = rawData.optInt("comments");

        // counts is replaced only when a "counts" object is present, otherwise any earlier Counts
        // stays; media, followed_by and follows map to the media, follower and following counts,
        // e.g. {"media":3,"followed_by":10,"follows":7} gives 3, 10 and 7.
        JSONObject jsCounts = rawData.optJSONObject("counts");
        if (jsCounts != null) {
            Counts counts = new Counts();
            counts.setMediaCount(jsCounts.optInt("media"));
            counts.setFollowersCount(jsCounts.optInt("followed_by"));
            counts.setFollowingsCount(jsCounts.optInt("follows"));
            setCounts(counts);
        }
    }

    @Override
    public JSONObject serialize() {
        JSONObject object;
        try {
            object = super.serialize();
            // Each string key is written only when its field is non-null, so a User filled only
            // through setters may produce an object with few keys.
            if (username != null) object.put("username", username);
            if (first_name != null) object.put("first_name", first_name);
            if (full_name != null) object.put("full_name", full_name);
            if (profile_picture != null) object.put("profile_picture", profile_picture);
            if (bio != null) object.put("bio", bio);
            if (website != null) object.put("website", website);
            // Primitive fields are written on every call, so free, likes and comments appear even
            // at their defaults.
            object.put("free", free);
            object.put("likes", likes);
            object.put("comments", comments);

            // The counts are nested under the keys deserialize reads, so the three numbers survive
            // a round trip.
            if (counts != null) {
                JSONObject js = new JSONObject();
                js.put("media", counts.getMediaCount());
                js.put("followed_by", counts.getFollowersCount());
                js.put("follows", counts.getFollowingsCount());
                object.put("counts", js);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }

        return object;
    }

    /**
     * Creates a new cell layout for the subclass to use.
     */
    @Override
    public View getView(Context context, ViewGroup root) {
        // root supplies layout parameters, but false leaves adding the new view to its parent up
        // to the caller.
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.visitor_cell, root, false);
    }
}
