/*
 * Tests SubsActivity and the SubsDialog it shows under the tag "subs". open() builds the screen
 * and idles the looper so the dialog gets added; prices() reads the three per-day price labels.
 * The tests cover prices from stored strings, no offer for a subscribed user, the unpaid answer
 * when no billing service binds, a bound IInAppBillingService whose purchases fail verification,
 * and the screen's buttons once the offer is closed.
 */
package com.fenvafen.socailanalyzer.subscription;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.fenvafen.socailanalyzer.ActivityMostActive;
import com.fenvafen.socailanalyzer.dialogs.SubsDialog;
import com.fenvafen.socailanalyzer.fragment.FragmentInfo;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubsActivityTest {

    /**
     * Set by open(); the billing test's getBuyIntent uses it as the PendingIntent's context, so
     * open() must run before the buy click.
     */
    private SubsActivity activity;
    /**
     * Default preferences of the test application, where the tests seed prices and check
     * "isSubscribed".
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the screen as the login does and returns the offer shown over it. */
    private SubsDialog open() {
        activity = Robolectric.buildActivity(SubsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no dialog was added, which is how subscribedUserGetsNoOffer detects
        // the missing offer.
        return (SubsDialog) activity.getFragmentManager().findFragmentByTag("subs");
    }

    /** Clicks and lets posted work run (ButterKnife's click debouncing is reset that way too). */
    private void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> prices(SubsDialog offer) {
        List<String> texts = new ArrayList<>();
        // Read in the order the expectations list them: weekly, monthly, quarterly.
        for (int id : new int[]{R.id.button1_2, R.id.button2_2, R.id.button2_3}) {
            texts.add(((TextView) offer.getView().findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void offerShowsStoredPricesPerDayAndTheDefaultForOnesBelowOne() {
        prefs.edit().putString("priceWeekly", "0.99").putString("priceMonthly", "6")
                .putString("priceQuarterly", "9").putString("currencySymbol", "$").commit();
        SubsDialog offer = open();
        assertTrue(offer.getDialog().isShowing());
        // Weekly 0.99 is below one, so the default replaces it; $0.28 fits a 1.99 default over 7
        // days (0.284), while 6 over 30 days gives 0.20 and 9 over 90 gives 0.10.
        assertEquals(Arrays.asList("$0.28/day", "$0.20/day", "$0.10/day"), prices(offer));
    }

    @Test
    public void subscribedUserGetsNoOffer() {
        prefs.edit().putBoolean("isSubscribed", true).commit();
        // The tag lookup in open() finds nothing, so the offer was never shown.
        assertNull(open());
    }

    @Test
    public void withoutBillingServiceSubscribingIsAnsweredUnpaid() {
        click(open().getView().findViewById(R.id.btnSubs2));
        // With no service bound, the purchase ends with code 3, the billing API's
        // billing-unavailable response, and nothing is stored as subscribed.
        assertEquals("Error: 3", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isSubscribed", false));
    }

    @Test
    public void billingServiceIsReachedButUnverifiedPurchasesDoNotPass() throws Exception {
        final String owned = "{\"productId\":\"com.fenvafen.visitors.oneweek\",\"purchaseToken\":\"t1\"}";
        final List<String> bought = new ArrayList<>();
        // Only getBuyIntent and getPurchases return data; the rest of the interface answers null
        // or 0, and isBillingSupported's 0 is the OK response.
        IInAppBillingService.Stub play = new IInAppBillingService.Stub() {
            public int isBillingSupported(int v, String p, String type) { return 0; }
            public Bundle getSkuDetails(int v, String p, String t, Bundle b) { return null; }
            public Bundle getBuyIntent(int v, String p, String sku, String type, String payload) {
                // Records the sku and type so the test can check which product and kind the button
                // asked for.
                bought.add(sku + " " + type);
                Bundle b = new Bundle();
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return b;
            }
            public Bundle getPurchases(int v, String p, String type, String token) {
                Bundle b = new Bundle();
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(owned)));
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("c2lnbmF0dXJl")));
                return b;
            }
            public int consumePurchase(int v, String p, String token) { return 0; }
            public int stub(int v, String p, String t) { return 0; }
            public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) { return null; }
            public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle e) { return null; }
            public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle e) { return null; }
            public int isBillingSupportedExtraParams(int v, String p, String t, Bundle e) { return 0; }
        };
        // Registering a ResolveInfo and a binder for this exact intent lets the activity's
        // bindService reach the Stub above.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), play);

        SubsDialog offer = open();
        // Waits up to 100 × 20 ms, about 2 seconds, for the owned-purchase query to write
        // "isSubscribed" either way.
        for (int i = 0; i < 100 && !prefs.contains("isSubscribed"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The owned subscription's signature does not verify under the app's key: stored as unpaid
        assertFalse(prefs.getBoolean("isSubscribed", true));

        click(offer.getView().findViewById(R.id.btnSubs1));
        assertEquals(Arrays.asList("com.fenvafen.visitors.oneweek subs"), bought);
        // 10001 is the request code the buy intent is launched with; the onActivityResult call
        // below must use the same one.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        Intent answer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", owned)
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // Feeding back RESPONSE_CODE 0 with the same data and signature makes the app check the
        // purchase; it fails with -1003 and the flag stays false.
        activity.onActivityResult(10001, Activity.RESULT_OK, answer);
        assertEquals("Error: -1003", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isSubscribed", true));
    }

    @Test
    public void closingTheOfferLeavesTheScreenThatOpensTheAnalyzer() {
        click(open().getView().findViewById(R.id.imgClose));
        // Closing removes the fragment rather than just hiding its dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("subs"));

        int[] buttons = {R.id.btnVisitors, R.id.btnMostActive, R.id.btnSettings};
        Class<?>[] screens = {MainScreen.class, ActivityMostActive.class, FragmentInfo.class};
        // Each button starts its own screen; getNextStartedActivity consumes one started intent
        // per call.
        for (int i = 0; i < 3; i++) {
            click(activity.findViewById(buttons[i]));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        // Closed before the screen's first layout, the offer has nothing left to blur then.
        ActivityController<SubsActivity> early = Robolectric.buildActivity(SubsActivity.class).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        click(((SubsDialog) early.get().getFragmentManager().findFragmentByTag("subs")).getView().findViewById(R.id.imgClose));
        early.visible();
        shadowOf(Looper.getMainLooper()).idle();
        // A positive width shows the first layout still completes after the early close.
        assertTrue(early.get().getContentView().getWidth() > 0);
    }
}
