package com.fenvafen.socailanalyzer.subscription;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.socailanalyzer.util.IabHelper;
import com.fenvafen.socailanalyzer.util.IabResult;
import com.fenvafen.socailanalyzer.util.Inventory;
import com.fenvafen.socailanalyzer.util.Purchase;
import com.fenvafen.visitors.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Inherits from Activity class.
 * <p/>
 * This class does create all necessary resources for the Subscription (Billing)
 */
public abstract class IabActivity extends AppCompatActivity {

    /**
     * The constant MY_PERMISSIONS_REQUEST_LOCATION which tells the request code of GET_ACCOUNT Permission.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    static final int RC_PURCHASE_REQUEST = 10001;

    /**
     * The Log  Tag  used to log the messages
     */
    final String LOG_TAG = "InstaBot Pro";

    boolean mDestroyed = false;

    private View relativeSubs;
    private View relativeSplash;
    /**
     * Whether the user has premium.
     */
    protected boolean mIsPremium = false;
    /**
     * The M subscribed.
     */
    protected boolean mSubscribedToApp = false;

    private IabHelper pIabHelper;
    private boolean pShowIabErrors;


    /**
     * Gets iab helper.
     *
     * @return the iab helper
     */
    protected IabHelper getIabHelper() {
        return pIabHelper;
    }

    /**
     * Sets iab helper.
     *
     * @param newValue the new value
     */
    protected void setIabHelper(IabHelper newValue) {
        pIabHelper = newValue;
    }

    /**
     * Gets show iab errors.
     *
     * @return the show iab errors
     */
    public boolean getShowIabErrors() {
        return pShowIabErrors;
    }

    /**
     * Sets show iab errors.
     *
     * @param newValue the new value
     */
    public void setShowIabErrors(boolean newValue) {
        pShowIabErrors = newValue;
    }


    /* Listener called upon completing query inventory method */
    /**
     * The M got inventory listener.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(Constants.LOG_IAB, "Query inventory finished.");


            // Have we been disposed of in the meantime? If so, quit.
            if (pIabHelper == null) {
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                onIabSetupFailed(pIabHelper);
                return;
            }

            Log.d(Constants.LOG_IAB, "Query inventory was successful.");

            // Let subclasses update the UI.
            onIabSetupSucceeded(pIabHelper, result, inventory);
        }
    }; // end of mGotInventoryListener


    /* Called when consuming a purchase has finished */
    /**
     * The M consume finished listener.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase,
                                              IabResult result) {

                    Log.d(Constants.LOG_IAB, "Consumption finished. Purchase: "
                            + purchase + ", result: " + result);

                    // If we've been disposed of in the meantime, quit.
                    if (pIabHelper == null) {
                        return;
                    }


                    // We proceed further on the results code returned
                    // Was the consumption successful?
                    if (result.isSuccess()) {

                        synchronized (pIabHelper) {

                            onIabConsumeItemSucceeded(pIabHelper, purchase, result);

                        } // end of synchronized block

                    } // end of if-statement result.isSuccess()
                    else {

                        complain("Did not handle purchase: " + purchase + " result: " + result);

                        onIabConsumeItemFailed(pIabHelper);

                    } // end of else-statement

                    Log.d(Constants.LOG_IAB, "End IAB consumption flow.");

                } // end of onConsumeFinished method
            }; // end of Consume final listener

    /**
     * The M purchase finished listener.
     */
/* Listener called upon completing an in-app purchase transaction.
     Sets OnIabPurchaseFinishedListener*/
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            Log.d(Constants.LOG_IAB, "Purchase finished: " + result
                    + ", purchase: " + purchase);

            // If we've been disposed of in the meantime, quit.
            if (pIabHelper == null) {
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {

                // Cancellation codes are not reported as errors
                if (result.getResponse() != -1005 && result.getResponse() != 1005) {
                    complain(String.valueOf(result.getResponse()));
                }

                onIabPurchaseFailed(pIabHelper, Constants.IAB_PURCHASE_FAILED);
                return;

            } // end of if-statement result.isFailure()

            if (!verifyDeveloperPayload(purchase)) {

                onIabPurchaseFailed(pIabHelper, Constants.IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM);
                return;

            } // end of if-statement verifyDeveloperPayload(purchase)

            Log.d(Constants.LOG_IAB, "Purchase successful.");


            if (purchase.getSku().equals(Constants.SKU_SUBSCRIPTION_WEEKLY)) {

                Log.d(Constants.LOG_IAB, "Purchase subscription for 7 days. Consuming it ...");
                pIabHelper.consumeAsync(purchase, mConsumeFinishedListener);

            } else if (purchase.getSku().equals(Constants.SKU_SUBSCRIPTION_MONTHLY)) {

                Log.d(Constants.LOG_IAB, "Purchase subscription for 30 days. Consuming it ...");
                pIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(Constants.SKU_SUBSCRIPTION_QUARTERLY)) {
                Log.d(Constants.LOG_IAB, "Purchase subscription for 90 days. Consuming it ...");
                pIabHelper.consumeAsync(purchase, mConsumeFinishedListener);

            } // end of else-statement


        } // end of onIabPurchaseFinished

    }; // end of mPurchaseFinishedListener


    /**
     * Alert.
     *
     * @param message the message
     */
    protected void alert(String message) {
        if (mDestroyed) {
            Log.d(LOG_TAG, "NOTE: IabActivity.alert called after onDestroy. Message: " + message);
            return; // do not build dialogs after onDestroy.
        }

        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(LOG_TAG, "Showing alert dialog: " + message);
        bld.create().show();

    }

    /**
     * Complain.
     *
     * @param message the message
     */
    protected void complain(String message) {
        Log.e(LOG_TAG, "**** In-App Billing Error: " + message);
        Toast.makeText(this.getApplicationContext(), "Error: " + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Launch in app purchase flow - for managed in-app items.
     *
     * @param a   the activity used to launch the purchase screen
     * @param sku the sku associated with the managed in-app item
     */
    protected void launchInAppPurchaseFlow(Activity a, String sku) {

        launchInAppPurchaseFlow(a, sku, "inapp");

    }

    /**
     * Launch subscription purchase flow.
     *
     * @param a   the activity used to launch the purchase screen
     * @param sku the sku associated with the subscription
     */
    protected void launchSubscriptionPurchaseFlow(Activity a, String sku) {

        launchInAppPurchaseFlow(a, sku, "subs");

    }

    /**
     * Launch in app purchase flow.
     *
     * @param a        the a
     * @param sku      the sku
     * @param itemType the item type
     */
    protected void launchInAppPurchaseFlow(Activity a, String sku, String itemType) {

        IabHelper h = getIabHelper();

        String payload = "";

        if (h != null) {

            h.launchPurchaseFlow(a, sku, itemType, Constants.RC_PURCHASE_REQUEST,
                    mPurchaseFinishedListener, payload);

        } // end of if (h != null)

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_PURCHASE_REQUEST: {
                Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
                if (pIabHelper == null) return;

                // Pass on the activity result to the helper for handling
                if (!pIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled, so handle it ourselves (here's where you'd
                    // perform any handling of activity results not related to in-app
                    // billing...
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
            break;
            default:

                super.onActivityResult(requestCode, resultCode, data);

                break;
        }
    }

    public void toast(int stringId) {
        Resources res = getResources();
        String msg = res.getString(stringId);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void toast(String msg) {
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mDestroyed = false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Dispose of the helper when being destroyed.
        if (pIabHelper != null) {
            Log.d(LOG_TAG, "Destroying IabHelper.");
            pIabHelper.dispose();
            pIabHelper = null;
        }

        mDestroyed = true;

    }

    /**
     * On iab consume item succeeded.
     *
     * @param h        the h
     * @param purchase the purchase
     * @param result   the result
     */
    void onIabConsumeItemSucceeded(IabHelper h, Purchase purchase, IabResult result) {

    }

    /**
     * On iab consume item failed.
     *
     * @param h the h
     */
    void onIabConsumeItemFailed(IabHelper h) {

    }

    /**
     * Called when a purchase fails.
     *
     * @param h         the h
     * @param errorCode the error code
     */
    void onIabPurchaseFailed(IabHelper h, int errorCode) {

    }

    /**
     * Verify developer payload boolean.
     *
     * @param p the p
     * @return the boolean
     */
    boolean verifyDeveloperPayload(Purchase p) {

        p.getDeveloperPayload();

        return true;

    }

    /**
     * Sets up the iab helper.
     */
    protected void setupIabHelper(boolean listSkus, boolean showErrors, View relativeSub, View relativeSplash) {


        // Set whether errors will be displayed
        setShowIabErrors(showErrors);

        try {

            this.relativeSubs = relativeSub;
            this.relativeSplash = relativeSplash;

            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

            Log.d(LOG_TAG, "Creating IAB helper.");
            //Instantiate the IAB Helper class.
            IabHelper ih = new IabHelper(this, base64EncodedPublicKey);
            setIabHelper(ih);
            // enable debug logging (for a production application you should set this to false).
            ih.enableDebugLogging(true, LOG_TAG);

            // Start setup.
            Log.d(LOG_TAG, "Starting setup.");
            //run asynchronously
            ih.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                /**
                 * Listener associated with starting the new connection with Google Play Services.
                 * It abstracts if setup fails.
                 */
                public void onIabSetupFinished(IabResult result) {
                    Log.d(LOG_TAG, "Setup finished.");


                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        if (pShowIabErrors) {

                            complain("Problem setting up in-app billing: " + result);
                        } // end of if-statement pShowIabErrors
                        onIabSetupFailed(getIabHelper());
                        return;
                    } // end of if-statement !result.isSuccess()

                    // Have we been disposed of in the meantime? If so, quit.
                    if (pIabHelper == null) return;
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(LOG_TAG, "Setup successful. Querying inventory.");

                    ArrayList<String> skusToBeListed = null;
                    if (listSkus) {
                        skusToBeListed = new ArrayList<String>();
                        skusToBeListed.add(Constants.SKU_SUBSCRIPTION_WEEKLY);
                        skusToBeListed.add(Constants.SKU_SUBSCRIPTION_MONTHLY);
                        skusToBeListed.add(Constants.SKU_SUBSCRIPTION_QUARTERLY);

                    }


                    //It runs asynchronously
                    pIabHelper.queryInventoryAsync(true, skusToBeListed, mGotInventoryListener);

                } // end of onIabSetupFinished() method


            });


        } // end of try-catch statement
        catch (Throwable ex) {

            complain("Exception while setting up in-app billing: " + ex.toString());

            IabHelper ih = getIabHelper();

            if (ih != null) {

                onIabSetupFailed(getIabHelper());

            } // end of if-statement ih != null

            if (pShowIabErrors) {

                toast(R.string.iab_setup_failed);

            } // end of if-statement pShowIabErrors

        } // end of catch block


    }

    // In case there was a problem with the Setup of IabHelper 
    // Use it to update the UI to allow for other features to be enabled. 

    public void onIabSetupFailed(IabHelper h) {

    }

    // In case that the IabHelper Setup finished successfully.
    // Use it to update the UI to allow for some of the regular redeem process.

    /**
     * On iab setup succeeded.
     *
     * @param h         the h
     * @param result    the result
     * @param inventory the inventory
     */
    void onIabSetupSucceeded(IabHelper h, IabResult result, Inventory inventory) {

        // Does the user have a subscription?
        Purchase subscriptionWeekly = inventory.getPurchase(Constants.SKU_SUBSCRIPTION_WEEKLY);
        Purchase subscriptionMonthly = inventory.getPurchase(Constants.SKU_SUBSCRIPTION_MONTHLY);
        Purchase subscriptionQuarterly = inventory.getPurchase(Constants.SKU_SUBSCRIPTION_QUARTERLY);


        mSubscribedToApp = subscriptionWeekly != null &&
                verifyDeveloperPayload(subscriptionWeekly);
        if (!mSubscribedToApp)
            mSubscribedToApp =
                    subscriptionMonthly != null && verifyDeveloperPayload(subscriptionMonthly);
        if (!mSubscribedToApp)
            mSubscribedToApp =
                    subscriptionQuarterly != null && verifyDeveloperPayload(subscriptionQuarterly);

        if (!mSubscribedToApp) {
        }

        // Store the subscription state
        TinyDB tinyDb = new TinyDB(getApplicationContext());
        tinyDb.putBoolean("isSubscribed", mSubscribedToApp);

        Log.d(LOG_TAG, "User " + (mSubscribedToApp ? "HAS" : "DOES NOT HAVE")
                + " subscription.");


        Log.d(LOG_TAG, "IabActivity.onIabSetupSucceeded completed. Subclass should update UI.");

    }

    private void checkDates(Purchase subscription) {

        JSONObject jsonObject = ConvertJSON.convertStringToJson(subscription.getOriginalJson());
        if (jsonObject != null) {
            boolean autoRenewing = jsonObject.optBoolean("autoRenewing");

            if (!autoRenewing) {
                Long purchaseTime = jsonObject.optLong("purchaseTime");
                Long now = System.currentTimeMillis();
                Long difference = now - purchaseTime;
            }

        }
    }

    private void setupEndDate(int daysLeftForUse) {
    }

    /**
     * Check permission boolean.
     *
     * @return the boolean
     */
    public boolean checkPermission() {
        boolean result = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.GET_ACCOUNTS)) {

                // No explanation is shown; request the permission anyway.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            }
        } else {
            result = true;

        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty. A denial is reported.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    int permissionCheck = ContextCompat.checkSelfPermission(this.getApplicationContext(),
                            Manifest.permission.GET_ACCOUNTS);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(this.getApplicationContext(),
                                "permission denied", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
        }
    }

}
