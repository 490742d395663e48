/*
 * Static helpers that start other apps and read facts about the running app and screen: a mail
 * chooser for support, a browser view of a URL, the installed version name, and a tablet check by
 * screen size class.
 */
package android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;

import com.fenvafen.visitors.R;

public class Utils {

    /**
     * Opens the user's choice of mail app with a new mail to the support address.
     */
    public static void sentMailToSupport(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.contact_support)));
    }

    public static void startBrowser(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static String getAppVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives an empty version string instead of an exception.
            return "";
        }
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public static boolean isTablet(Activity activity) {
        // The mask keeps only the size bits of screenLayout, so small and normal screens compare
        // below LARGE and give false.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
