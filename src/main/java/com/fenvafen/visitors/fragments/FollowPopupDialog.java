/*
 * Shows a titleless dialog with one follow button; pressing it stores the follow flag, opens the
 * app's Instagram profile in a browser through Utils.startBrowser, and closes the dialog.
 */
package com.fenvafen.visitors.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.utils.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.fenvafen.SettingsManager;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.visitors.R;

/**
 * Asks the user to follow the app's Instagram account. Following sets TinyDB "isFollowed", which
 * stops VisitorsFragment from showing this popup again.
 */
public class FollowPopupDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which is why
        // it comes first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.dialog_follow_popup, container, false);

        Button btn_follow = (Button) contentView.findViewById(R.id.btn_follow);
        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the browser opens, so it is set as soon as the button
                // is pressed, whether or not the user then follows on the page.
                new TinyDB(getActivity()).putBoolean("isFollowed", true);
                Utils.startBrowser("https://www.instagram.com/" + SettingsManager.APP_INSTAGRAM_ID, getActivity());
                dismiss();
            }
        });
        return contentView;
    }
}
