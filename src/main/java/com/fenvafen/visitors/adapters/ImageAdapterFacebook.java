/*
 * Adapts a list of image URLs for a grid: each item is a URL, its id is its position, and each
 * cell is an ImageView that Picasso fills from that URL.
 */
package com.fenvafen.visitors.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of square thumbnails loaded from the given image URLs.
 */
public class ImageAdapterFacebook extends BaseAdapter {
    private Context context;
    private List<String> urls;

    public ImageAdapterFacebook(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; a new ImageView gets full width and a height of 120
        // dp in pixels, for example 240 px at density 2.0, and is cropped to fill it.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = (int) (120 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Loading into a reused view cancels the request made for its previous position, so a cell
        // does not end up showing a stale picture.
        Picasso.with(context).load(urls.get(position)).into(imageView);
        return imageView;
    }
}
