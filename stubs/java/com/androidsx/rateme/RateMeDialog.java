// Stand-in for com.androidsx.rateme.RateMeDialog (the androidsx rate-me library, not served here): a
// plain dialog asking to rate the app; its button opens the app's page in the market.
package com.androidsx.rateme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows a plain alert whose one button opens the package's market page; its Builder takes only the
 * package and app names, unlike the library's Builder, which also sets colours, the app icon and a
 * share button.
 */
public class RateMeDialog extends DialogFragment {

    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String ARG_APP_NAME = "appName";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String packageName = getArguments().getString(ARG_PACKAGE_NAME);
        final String appName = getArguments().getString(ARG_APP_NAME);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it.")
                .setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    }
                })
                .create();
    }

    public static class Builder {

        private final String packageName;
        private final String appName;

        public Builder(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }

        public RateMeDialog build() {
            final Bundle args = new Bundle();
            args.putString(ARG_PACKAGE_NAME, packageName);
            args.putString(ARG_APP_NAME, appName);
            final RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
