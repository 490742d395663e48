/*
 * Shows a Facebook user's page. The title bar has the upper-cased name and a back button that asks
 * MainScreen to hide the page. The grid header has the profile picture, name, likes and comments.
 * Grid cells come from picture URLs that DBHandlerFB has stored for the user id, with duplicates
 * removed. The large profile picture is fetched asynchronously from the Graph API using the
 * current access token. The caller must set name, id and counts before the view is created,
 * because onCreateView reads them directly.
 */
package com.fenvafen.visitors.fragments;

import android.app.Activity;
import android.models.User;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;
import com.fenvafen.visitors.adapters.ImageAdapterFacebook;
import com.fenvafen.visitors.dbfbvisitors.DBHandlerFB;
import com.fenvafen.visitors.dbfbvisitors.Profile;
import com.joooonho.SelectableRoundedImageView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPageFacebookFragment extends Fragment {
    private User user;
    private String userName;
    private String userID;
    private String commentsCount;
    private String likesCount;
    private View contentView;
    private TextView txtUserName, txtFollowingCount, txtFollowersCount, txtLikesCount, txtCommentsCount;
    private ImageView btn_close;
    private SelectableRoundedImageView imgProfilePic;
    private LinearLayout linearPrivate;
    private GridViewWithHeaderAndFooter gridView;
    /**
     * mThumbsUrls keeps URLs in first-seen order for the adapter, and alreadyAddedPictures gives
     * fast duplicate checks. Both live as long as the fragment instance, so a view rebuilt on the
     * same instance does not add a URL twice.
     */
    private List<String> mThumbsUrls = new ArrayList<>();
    private HashSet<String> alreadyAddedPictures=new HashSet<>();
    /**
     * Captured in onCreateView and used later by the back button and by the asynchronous Graph
     * callback.
     */
    private Activity activity;
    private String profilePicSmall;

    public UserPageFacebookFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_user_page, container,
                false);
        activity=getActivity();

        gridView = (GridViewWithHeaderAndFooter) contentView
                .findViewById(R.id.grid_view);
        linearPrivate = (LinearLayout) contentView
                .findViewById(R.id.linearPrivate);

        TextView txtUsername = (TextView) contentView.findViewById(R.id.txtUsername);

        btn_close = (ImageView) contentView.findViewById(R.id.btn_back);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainScreen ma=(MainScreen) activity;
                ma.hideUserPageFB();
            }
        });

        txtUsername.setText(userName.toUpperCase());

        // The header is inflated without a parent and added to the grid before populateProfilePage
        // sets the adapter.
        View header = LayoutInflater.from(activity).inflate(
                R.layout.grid_header_fb, null);
        imgProfilePic = (SelectableRoundedImageView) header
                .findViewById(R.id.imgProfilePic);
        txtUserName = (TextView) header
                .findViewById(R.id.txtUserName);
        txtLikesCount = (TextView) header
                .findViewById(R.id.txtLikesCount);
        txtCommentsCount = (TextView) header
                .findViewById(R.id.txtCommentsCount);

        txtUserName.setText(userName);

        gridView.addHeaderView(header);


        // Counts arrive from the caller as strings and are shown as given.
        txtLikesCount.setText(String.valueOf(likesCount));
        txtCommentsCount.setText(String.valueOf(commentsCount));

        //populate profile
        populateProfilePage();

        // Load the large profile picture from the Graph API
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + userID,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        // Runs after onCreateView has returned. The URL is read from
                        // picture.data.url, which the request asks for through its fields
                        // parameter.
                        if(response!=null && response.getJSONObject()!=null) {
                            JSONObject graphObject = response.getJSONObject();
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = graphObject.getJSONObject("picture").getJSONObject("data");

                            String picture=jsonObject.optString("url");
                                // Glide loads into imgProfilePic only when the cached activity is
                                // non-null.
                                if(activity!=null) {
                                    Glide.with(activity)
                                            .load(picture)
                                            .into(imgProfilePic);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

        // The fields list picks the name and the large picture. It is set before executeAsync, so
        // the request goes out with it.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();

        return contentView;
    }

    /**
     * Shows the loading indicator, collects non-empty, unseen picture URLs from every stored
     * Profile row for userID, then hides the indicator within the same synchronous call.
     */
    private void populateProfilePage() {

        startAnim();
        DBHandlerFB dbHandlerFB = new DBHandlerFB(activity);
        List<Profile> profileList = dbHandlerFB.getProfile(userID);
        // Example: rows with pictures A, empty, A and B add A and then B, giving two cells.
        int profileListSize = profileList.size();
        for (int i = 0; i < profileListSize; i++) {
            if (profileList.get(i).getPicture().length() > 0) {
                if(!alreadyAddedPictures.contains(profileList.get(i).getPicture())) {
                mThumbsUrls.add(profileList.get(i).getPicture());
                    alreadyAddedPictures.add(profileList.get(i).getPicture());
                }
            }
        }

        // The adapter is set only when there is at least one URL; otherwise the grid shows just
        // its header.
        if (mThumbsUrls.size() > 0) {
            gridView.setAdapter(new ImageAdapterFacebook(activity, mThumbsUrls));
        }

        stopAnim();

    }

    /**
     * Shows or hides the avloadingIndicatorView inside contentView, so both methods need the view
     * already inflated.
     */
    void startAnim() {
        contentView.findViewById(R.id.avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        contentView.findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Sets the id used for both the local profile query and the Graph path "/" + userID, so it
     * must be called before the view is created.
     */
    public void setUserId(String UserId) {
        this.userID = UserId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getProfilePicSmall() {
        return profilePicSmall;
    }

    public void setProfilePicSmall(String profilePicSmall) {
        this.profilePicSmall = profilePicSmall;
    }
}
