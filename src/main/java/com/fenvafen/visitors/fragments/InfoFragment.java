/*
 * Builds the info screen with a support button and a logout button. The support button hands the
 * activity to Utils to send a mail. Logout clears SettingsManager, the "user_info" preferences,
 * TinyDB storage and the DBHandler tables, then starts WellcomeScreen and finishes the host
 * activity. Both buttons also use this fragment as their touch listener, which dims and shrinks a
 * button on press and restores it on release or cancel. dissmis removes the fragment, and
 * deleteDir is a static recursive delete helper.
 */
package com.fenvafen.visitors.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.utils.Utils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.fenvafen.SettingsManager;
import com.fenvafen.db.DBHandler;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.visitors.R;
import com.fenvafen.visitors.WellcomeScreen;

import java.io.File;

public class InfoFragment extends Fragment implements View.OnTouchListener {
    private View contentView;
    private Button btn_contact, btn_logout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_info, container,
                false);

        btn_contact = (Button) contentView.findViewById(R.id.btn_contact);
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sentMailToSupport(getActivity());

            }
        });

        // Logout clears the stores while the fragment is still attached, because each store is
        // built from getActivity(). The welcome screen is started before finish(), so the task has
        // a screen to show once the current activity closes.
        btn_logout = (Button) contentView.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Delete all preference
                SettingsManager.sharedManager(getActivity()).clear();

                //Delete stored user data
                clearApplicationData();

                Intent i = new Intent(getActivity(), WellcomeScreen.class);
                getActivity().startActivity(i);
                getActivity().finish();

            }
        });

        // Each button keeps its click listener and also gets this fragment's onTouch for press
        // feedback.
        btn_contact.setOnTouchListener(this);
        btn_logout.setOnTouchListener(this);

        return contentView;
    }



    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startHintAnimation(view);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endHintAnimation(view);
                break;
        }
        // Returning false leaves the event unconsumed, so the button still handles the press and
        // fires its click listener. Returning true would stop the clicks.
        return false;
    }

    /**
     * Runs three 100 ms animations together with an accelerating curve: alpha from 1 to 0.7, and
     * scaleX and scaleY from 1 to 0.9.
     */
    private void startHintAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator alfa = ObjectAnimator.ofFloat(v, "alpha", 1f, 0.7f);
        alfa.setInterpolator(new AccelerateInterpolator());
        alfa.setDuration(100);

        ObjectAnimator smalX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.9f);
        smalX.setInterpolator(new AccelerateInterpolator());
        smalX.setDuration(100);

        ObjectAnimator smalY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.9f);
        smalY.setInterpolator(new AccelerateInterpolator());
        smalY.setDuration(100);

        animatorSet.playTogether(alfa, smalX, smalY);

        animatorSet.start();
    }

    /**
     * Reverses the press effect over 100 ms: alpha from 0.7 to 1 and scale from 0.9 to 1. The
     * start values are fixed, not read from the view, so every release animates from the fully
     * pressed state.
     */
    private void endHintAnimation(View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alfa = ObjectAnimator.ofFloat(v, "alpha", 0.7f, 1f);
        alfa.setInterpolator(new DecelerateInterpolator());
        alfa.setDuration(100);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.9f, 1f);
        scaleX.setInterpolator(new DecelerateInterpolator());
        scaleX.setDuration(100);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0.9f, 1f);
        scaleY.setDuration(100);
        animatorSet.playTogether(alfa, scaleX, scaleY);
        animatorSet.start();
    }

    /**
     * Removes this fragment through a plain commit, which the FragmentManager applies
     * asynchronously. A plain commit throws if it is called after the activity has saved its
     * state.
     */
    public void dissmis(){
		/*
		 *  Dissmis current fragment
		 */

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    /**
     * Wipes three local stores in turn, each opened with the attached activity as context.
     */
    public void clearApplicationData() {
        //Clear sharedpreferences
        SharedPreferences prefs=getActivity().getSharedPreferences("user_info",Context.MODE_PRIVATE);
        // commit() writes synchronously, so the preferences are already empty when the welcome
        // screen starts.
        prefs.edit().clear().commit();

        //Clear TinyDB storage
        TinyDB tinyDb = new TinyDB(getActivity());
        tinyDb.clear();

        //Clear database
        DBHandler dbHandlerMainTable = new DBHandler(getActivity());
        dbHandlerMainTable.clearAllData();
    }

    /**
     * Deletes depth first: each child is removed recursively, the method returns false at the
     * first failure, and the emptied directory is deleted last. A plain file goes straight to
     * delete(). For a/b/c.txt it deletes c.txt, then b, then a.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }
}
