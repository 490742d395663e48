/*
 * Shows a user's page built from locally stored likes. The title bar has the upper-cased name and
 * a back button that asks MainScreen to hide the page. The grid holds thumbnails of photos this
 * user liked, read from DatabaseHelper by numeric user id, under a header with the likes and
 * comments counts and the profile picture. The caller sets name, id, counts and picture URL before
 * the view is created, because onCreateView reads them once. Duplicate thumbnails are kept, and
 * the picture is loaded with Picasso.
 */
package com.fenvafen.visitors.fragments;

import android.models.User;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.visitors.models.LikesHistorySQL;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;
import com.fenvafen.visitors.adapters.ImageAdapterFacebook;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

public class UserPageFragment extends Fragment {
    private WebView webView;
    private User user;
    private String userName;
    private long userId;
    private String commentsCount;
    private String likesCount;
    private String profilePic;
    private View contentView;
    private TextView txtUserName, txtFollowingCount, txtFollowersCount, txtLikesCount, txtCommentsCount;
    private ImageView btn_close;
    private SelectableRoundedImageView imgProfilePic;
    private LinearLayout linearPrivate;
    private GridViewWithHeaderAndFooter gridView;
    /**
     * Filled afresh on each onCreateView from the database rows.
     */
    private List<String> mThumbsUrls = new ArrayList<String>();


    public UserPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_user_page, container,
                false);

        gridView = (GridViewWithHeaderAndFooter) contentView
                .findViewById(R.id.grid_view);
        linearPrivate = (LinearLayout) contentView
                .findViewById(R.id.linearPrivate);

        TextView txtUsername = (TextView) contentView.findViewById(R.id.txtUsername);

        btn_close = (ImageView) contentView.findViewById(R.id.btn_back);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               MainScreen ma=(MainScreen)getActivity();
               ma.hideUserPage();
            }
        });


        // The title shows the name upper-cased, and the header receives the counts exactly as the
        // caller passed them.
        txtUsername.setText(userName.toUpperCase());

        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.grid_header, null);
        imgProfilePic = (SelectableRoundedImageView) header
                .findViewById(R.id.imgProfilePic);
        txtLikesCount = (TextView) header
                .findViewById(R.id.txtLikesCount);
        txtCommentsCount = (TextView) header
                .findViewById(R.id.txtCommentsCount);

        txtLikesCount.setText(String.valueOf(likesCount));
        txtCommentsCount.setText(String.valueOf(commentsCount));

        gridView.addHeaderView(header);

        //populate grid of likes
         DatabaseHelper db = new DatabaseHelper(getActivity());      //Get liked photos from database
         // Queries liked photos by the numeric userId set through setUserId.
         List<LikesHistorySQL> likesHistoryList  = db.getAllLikedPhotosByUser(userId);

        // Both the grid fill and the profile picture load sit inside this check, so a null result
        // leaves the header without a picture.
        if(likesHistoryList!=null){
             // A new view fills the grid afresh.
             mThumbsUrls.clear();
             // Adds one thumbnail URL per row in list order, repeats included; three rows give
             // three cells.
             for(int i=0;i<likesHistoryList.size();i++){
                 mThumbsUrls.add(likesHistoryList.get(i).getThumbUrl());
             }

         // The adapter is set only when there is at least one thumbnail, leaving an empty list as
         // just the header.
         if (mThumbsUrls.size() > 0) {
            gridView.setAdapter(new ImageAdapterFacebook(getActivity(), mThumbsUrls));
         }

            // The picture loads only when the URL is non-null, non-empty and contains "http"
            // anywhere. A value starting with https passes; a bare file name does not.
            if(profilePic!=null && profilePic.length()>0 && profilePic.contains("http")) {
                Picasso.with(getActivity()).load(profilePic).into(imgProfilePic);
            }
       }

        return contentView;
    }



    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public long getUserId() {
        return userId;
    }

    /**
     * This page's id is a long used for the database query, while the Facebook page takes its id
     * as a string.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
