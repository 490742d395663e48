/*
 * Shows a banner picture in a dialog over a blurred snapshot of the host activity's screen.
 * onCreateView reads the "url" and "linkUrl" arguments, starts the blur, loads the picture with
 * Picasso and wires two clicks: the close button dismisses the dialog, and a tap on the picture
 * opens the link in a browser. The blur uses the host's content view, so the host must be a
 * MainScreen. If that view has not been measured yet, the blur waits for its first layout pass.
 */
package com.fenvafen.visitors.gcm;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.blur.BlurBuilder;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

public class CGMScreen extends DialogFragment {


	private RelativeLayout contentView;
	private View contentViewMain;
	Bundle bundle;
	private Button btn_close;
	private String urlStr;
	private String linkUrlStr;
	private SelectableRoundedImageView img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gcm_screen, container, false);
		// The cast fails for any host other than MainScreen; the view it returns is the one
		// blurred for the dialog background.
		contentViewMain = ((MainScreen) getActivity()).getContentView();
		makeBlurBackground();

		contentView = (RelativeLayout) v.findViewById(R.id.relLayout);
		
		// Arguments must be set and must hold "url": it is read with length() below without a null
		// check, and getString returns null for a missing key.
		urlStr = getArguments().getString("url");
		linkUrlStr = getArguments().getString("linkUrl");
		bundle = getArguments();

		img = (SelectableRoundedImageView) v.findViewById(R.id.img);
		btn_close = (Button) v.findViewById(R.id.btn_close); 
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();

			}
		});
		
		// Load the banner Picture
		if (urlStr.length() > 0) {
			// Picasso loads asynchronously into img; an empty url leaves the image view without a
			// picture.
			Picasso.with(getDialog().getContext()).load(urlStr).into(img);
		}
		
		// Setting the Picture click event 
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(linkUrlStr != null  && linkUrlStr.length() > 0 && linkUrlStr.startsWith("http")){
					openUrl();
				}
			}
		});
	
		
	
		
		return v;
	}

	/**
	 * Launch the webbrowser on the required url
	 */
	private void openUrl() {
		// Connectivity is checked first so that an offline tap gives the internetIsOff toast
		// instead of opening a browser.
		if(CheckNetworkConnection.isNetworkAvailable(getActivity())){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrlStr));
			startActivity(browserIntent);
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 *  Draw the blurred background 
	 */
	private void makeBlurBackground() {
		// A width of 0 means the view has had no layout pass yet, so the blur is deferred to the
		// layout listener below.
		if (contentViewMain.getWidth() > 0) {
			Bitmap image = BlurBuilder.blur(contentViewMain);
			// Without a dialog the blurred bitmap is simply dropped.
			if (getDialog() != null)
				getDialog().getWindow().setBackgroundDrawable(
						new BitmapDrawable(getActivity().getResources(), image));

		} else {
			contentViewMain.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// One blur, once the view has its size
							contentViewMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							Bitmap image = BlurBuilder.blur(contentViewMain);
							// Checked again at layout time, since the dialog may already be gone
							// when the listener fires.
							if (getDialog() != null)
								getDialog()
										.getWindow()
										.setBackgroundDrawable(
												new BitmapDrawable(getActivity()
														.getResources(), image));

						}
					});
		}
	}

	/**
	 * Adds nothing to the default start.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	

}
