/*
 * Shows one news item, held as a JSON object, in a dialog with no title. Its banner loads from the
 * "banner" field through Volley's ImageLoader, a tap on the content opens the "url" field through
 * Utils, and the close button cancels the dialog. setNews must be called before the view is
 * created, because onCreateView and init read the object.
 */
package com.fenvafen.visitors.fragments;

import android.inconnection.BitmapCache;
import android.inconnection.ConnectionManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.utils.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.fenvafen.visitors.R;

import org.json.JSONObject;

public class NewsDialogFragment extends DialogFragment{
	private Button btn_close;
	private View contentView;
	private NetworkImageView imageView;
	private org.json.JSONObject news;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// requestWindowFeature has effect only before the dialog's content is set, so it runs
		// first.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		contentView = inflater.inflate(R.layout.news_dialog, container, false);
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.startBrowser(news.optString("url"), getActivity());
				
			}
		});
		
		btn_close = (Button)contentView.findViewById(R.id.btn_close);
		imageView = (NetworkImageView)contentView.findViewById(R.id.imageView);
		init();
		return contentView;
	}
	
	public org.json.JSONObject getNews() {
		return news;
	}

	public void setNews(org.json.JSONObject news) {
		this.news = news;
	}


	/**
	 * Relies on btn_close and imageView having been looked up in onCreateView, so it is called
	 * only after those lookups.
	 */
	public void init(){
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().cancel();

			}
		});
		
		String imageUrl =  news.optString("banner");
		// A new ImageLoader and BitmapCache are made on each call; only the request queue from
		// ConnectionManager is shared.
		imageView.setImageUrl(imageUrl, new ImageLoader(ConnectionManager.sharedManger(getActivity()).getQueue(), new BitmapCache(1)));
	}
}
