/*
 * Binds a list of TopLikersSQL rows to list_item_most_active cells. Each row shows the user name,
 * the likes and the comments formatted through string resources, and loads the profile picture
 * with Picasso. Cells are reused through convertView, so every bind sets the three texts again.
 */
package com.fenvafen.socailanalyzer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvafen.socailanalyzer.models.TopLikersSQL;
import com.fenvafen.visitors.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One row per most active user: picture, name, likes and comments.
 */
public class ListAdapterMostActive extends BaseAdapter {

    private final Activity activity;
    private final List<TopLikersSQL> items;

    public ListAdapterMostActive(Activity activity, List<TopLikersSQL> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row uses its user id as its item id, so two rows for the same user share an id.
        return items.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when the list has no recycled one to hand over; false leaves
        // attaching it to the list itself.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_most_active, parent, false);
        }
        TopLikersSQL item = items.get(position);
        ((TextView) convertView.findViewById(R.id.txtUsername)).setText(item.getUserName());
        ((TextView) convertView.findViewById(R.id.txtLikesCount)).setText(activity.getString(R.string.most_active_likes, item.getLikesNumber()));
        ((TextView) convertView.findViewById(R.id.txtCommentsCount)).setText(activity.getString(R.string.most_active_comments, item.getCommentsNumber()));
        ImageView imgProfilePic = (ImageView) convertView.findViewById(R.id.imgProfilePic);
        // Picasso is asked to load only a non-empty URL; an empty one leaves the image view
        // untouched.
        if (item.getProfilePic().length() > 0) {
            Picasso.with(activity).load(item.getProfilePic()).into(imgProfilePic);
        }
        return convertView;
    }
}
