/*
 * Runs the coin store screen: a balance label kept current through a CoinsManager listener, three
 * in-app purchase buttons backed by a BillingProcessor, an offerwall button backed by the
 * Supersonic SDK, and an optional banner, configured in TinyDB, that pays coins when tapped. Each
 * path that grants coins first raises the local CoinsManager balance and then reports the amount
 * to the server through ConnectionManager. Purchase and offerwall grants also log an Answers
 * event, but only once the server responds. The purchase buttons do nothing until
 * onBillingInitialized sets readyToPurchase, and lastProductId records the requested SKU so the
 * billing error handler can act on it again.
 */
package com.fenvafen.visitors;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.inconnection.ConnectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidsx.rateme.RateMeDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenvafen.CoinsManager;
import com.fenvafen.SettingsManager;
import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.visitors.gcm.GCManager;
import com.squareup.picasso.Picasso;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import org.json.JSONObject;

public class CoinsScreen extends BaseActivity {

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String LOG_TAG = "iabv3";

    // PRODUCT IDS
    private static final String PRODUCT_ID_10 = "fenvafen.visitors.10coins";
    private static final String PRODUCT_ID_30 = "fenvafen.visitors.30coins";
    private static final String PRODUCT_ID_100 = "fenvafen.visitors.100coins";

    private static final String MERCHANT_ID = null;

    private BillingProcessor bp;

    /**
     * SKU of the most recent purchase request, set just before each purchase call; the billing
     * error handler reuses it, so it must be written before bp.purchase runs.
     */
    private String lastProductId = "";

    /**
     * Flips to true only in onBillingInitialized; every purchase button checks it first.
     */
    private boolean readyToPurchase = false;

    private ImageView btn_close;
    private Button btn_supersonic;
    private Button btn_10coins;
    private Button btn_30coins;
    private Button btn_100coins;
    private Button btn_unlimcoins;
    private TextView txtCoinsCurrent;

    /**
     * Offerwall agent obtained in onCreate; the lifecycle methods null-check it because onPause
     * and onResume can run on paths where it was never assigned.
     */
    private Supersonic mMediationAgent;
    private String mAppKey;
    private String mUserId;

    private static final String ACTIVITY_NUMBER = "activity_num";
    private TinyDB tinyDB;
    private ImageView imgBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins_screen);

        // Answers must be registered with Fabric before onKeyMetric or onKeyMetricSuperSonic log
        // events through Answers.getInstance().
        final Fabric fabric = new Fabric.Builder(this)
                .kits(new Answers())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        btn_close = (ImageView) findViewById(R.id.btn_back);
        // Starts MainScreen explicitly and finishes, so this screen does not stay on the back
        // stack.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent mainIntent = new Intent(CoinsScreen.this, MainScreen.class);
                startActivity(mainIntent);
                finish();
            }
        });

        imgBanner = (ImageView)findViewById(R.id.imgBanner);
        tinyDB = new TinyDB(this);
        // The banner is shown only while the stored flag is true. The tap handler is attached only
        // when the picture URL is non-empty, so a visible banner with an empty URL shows no image
        // and ignores taps.
        if(tinyDB.getBoolean("bannerExists")) {
            imgBanner.setVisibility(View.VISIBLE);
            String bannerUrl = tinyDB.getString("bannerPicUrl");
            if(bannerUrl.length()>0) {
                Picasso.with(this).load(bannerUrl).into(imgBanner);
                imgBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Link, id and coin amount are read from TinyDB at tap time rather than
                        // when the screen is created.
                        rateApp(tinyDB.getString("bannerLinkUrl"), tinyDB.getString("bannerId"), tinyDB.getInt("bannerCoins"));
                    }
                });
            }
        }
        else {
            imgBanner.setVisibility(View.GONE);
        }

        txtCoinsCurrent = (TextView)findViewById(R.id.txtCoinsCurrent);

        // This check only warns; the BillingProcessor below is created either way.
        if(!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(final String productId, TransactionDetails details) {
                showToast("onProductPurchased: " + productId);
                // The purchase is consumed right away so the same coin pack can be bought again.
                bp.consumePurchase(productId);
                // Each branch adds its pack size to the local balance and reports the same amount
                // with its own tag. For example, a balance of 5 becomes 15 after the 10-coin pack,
                // and "in_app_10_coins" is sent and, on success, logged to Answers.
                if(productId.equals("fenvafen.visitors.10coins")) {
                    CoinsManager coinsManager = CoinsManager.getInstance(CoinsScreen.this);
                    coinsManager.setCoins(coinsManager.getCoins()+10);
                    ConnectionManager.sharedManger(CoinsScreen.this).rewardCoin(CoinsScreen.this, 10, "in_app_10_coins", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("rewardCoin", response.toString());
                            onKeyMetric("in_app_10_coins");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
                }
                else if(productId.equals("fenvafen.visitors.30coins")) {
                    CoinsManager coinsManager = CoinsManager.getInstance(CoinsScreen.this);
                    coinsManager.setCoins(coinsManager.getCoins()+30);
                    ConnectionManager.sharedManger(CoinsScreen.this).rewardCoin(CoinsScreen.this, 30, "in_app_30_coins", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("rewardCoin", response.toString());
                            onKeyMetric("in_app_30_coins");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
                }
                else if(productId.equals("fenvafen.visitors.100coins")) {
                    CoinsManager coinsManager = CoinsManager.getInstance(CoinsScreen.this);
                    coinsManager.setCoins(coinsManager.getCoins()+100);
                    ConnectionManager.sharedManger(CoinsScreen.this).rewardCoin(CoinsScreen.this, 100, "in_app_100_coins", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("rewardCoin", response.toString());
                            onKeyMetric("in_app_100_coins");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
                }
                // Refreshes the label and re-registers the change listener after any purchase,
                // whether or not the SKU matched a branch.
                showCoins();
            }
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                showToast("onBillingError: " + Integer.toString(errorCode));
                // Only error code 102 is handled: the handler first tries to consume the last
                // requested SKU, and launches the purchase again only when consumePurchase returns
                // false.
                if(errorCode==102) {
                    Boolean consumed = bp.consumePurchase(lastProductId);
                    if(!consumed)
                        bp.purchase(null, lastProductId);
                }
            }
            @Override
            public void onBillingInitialized() {
                showToast("onBillingInitialized");
                readyToPurchase = true;
            }
            @Override
            public void onPurchaseHistoryRestored() {
                showToast("onPurchaseHistoryRestored");
                // Only lists owned products and subscriptions in the log; no coins are granted
                // here.
                for(String sku : bp.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                for(String sku : bp.listOwnedSubscriptions())
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);
            }
        });

        btn_supersonic = (Button) findViewById(R.id.btn_supersonic);
        btn_supersonic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no offerwall is available, the tap does nothing.
                if (mMediationAgent.isOfferwallAvailable())
                    mMediationAgent.showOfferwall();
            }
        });

        btn_10coins = (Button) findViewById(R.id.btn_10coins);
        btn_10coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard the tap would reach the billing processor before it finished
                // initializing.
                if(!readyToPurchase) {
                    showToast("Billing not initialized.");
                    return;
                }
                lastProductId=PRODUCT_ID_10;
                bp.purchase(CoinsScreen.this, PRODUCT_ID_10);
            }
        });

        btn_30coins = (Button) findViewById(R.id.btn_30coins);
        btn_30coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!readyToPurchase) {
                    showToast("Billing not initialized.");
                    return;
                }
                lastProductId=PRODUCT_ID_30;
                bp.purchase(CoinsScreen.this, PRODUCT_ID_30);
            }
        });

        btn_100coins = (Button) findViewById(R.id.btn_100coins);
        btn_100coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!readyToPurchase) {
                    showToast("Billing not initialized.");
                    return;
                }
                lastProductId=PRODUCT_ID_100;
                bp.purchase(CoinsScreen.this, PRODUCT_ID_100);
            }
        });

        // This user id is passed to initOfferwall so offerwall credits are tied to this user.
        mUserId = SettingsManager.sharedManager(CoinsScreen.this).getUserId();

        mAppKey = "YOUR_SUPERSONIC_APP_KEY";

        //get reference to the Supersonic and initialize it
        mMediationAgent = SupersonicFactory.getInstance();
        // The listener is set before initOfferwall so the init success or failure callback can
        // enable or disable the offerwall button. mOfferwallListener is a field initializer, so it
        // already exists when onCreate runs.
        mMediationAgent.setOfferwallListener(mOfferwallListener);

        // enable client side callbacks for offerwall credits
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        //initiate Supersonic SDK
        mMediationAgent.initOfferwall(this, mAppKey, mUserId);

        // Shows the current balance and installs the listener that keeps the label in sync.
        showCoins();
    }

    /**
     * Grants the banner reward once. With a network connection, it credits coinsNum, hides the
     * banner, clears the stored flag so the banner stays hidden on later launches, reports the
     * banner id, and then opens the link. The coins are granted before the link opens and
     * regardless of whether it opens. Without a network connection nothing changes and only a
     * toast is shown.
     */
    private void rateApp(String packageUrl, String bannerId, int coinsNum){
        /*
        inc coins
        hide banner
        send bannerid (post call)
        navigate to market
         */

        if (CheckNetworkConnection.isNetworkAvailable(getApplicationContext())) {
            addCoin(coinsNum, bannerId);
            imgBanner.setVisibility(View.GONE);
            tinyDB.putBoolean("bannerExists", false);
            sendPost(bannerId);

            if (packageUrl.contains("play.google.com"))
            {
                String packageName = Uri.parse(packageUrl).getQueryParameter("id");
                String marketStr = "market://details?id=" + packageName;
                Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(marketStr));
                // If no app handles the market scheme, the same intent is retried with the
                // original web URL. The toast appears only if both attempts fail.
                if(!MyStartActivity(myIntent)) {
                    // market app missing: fall back to the web link
                    myIntent.setData(Uri.parse(packageUrl));
                    if(!MyStartActivity(myIntent)) {
                        Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(packageUrl));
                if(!MyStartActivity(myIntent))
                    Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the banner press through GCManager. The response or error is only printed; nothing
     * else depends on it.
     */
    private void sendPost(String bannerId){
        GCManager.getInstance(getApplicationContext()).bannerIsPressed(this, bannerId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString()); }
        });
    }

    /**
     * Raises the local balance first, then reports the grant together with the banner id. bannerId
     * must parse as an int, because parseInt runs after the local balance has already changed.
     */
    private void addCoin(int coinsNum, String bannerId){
        CoinsManager coinsManager = CoinsManager.getInstance(this);
        coinsManager.setCoins(coinsManager.getCoins() + coinsNum);


        ConnectionManager.sharedManger(this).rewardCoinWithBanner(this, coinsNum, "coin_for_rate_banner", Integer.parseInt(bannerId),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("rewardCoin", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Returns false instead of throwing when no installed activity can handle the intent, which
     * lets rateApp try its fallback URL.
     */
    private boolean MyStartActivity(Intent aIntent)
    {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Builds a rate-me dialog from this app's package name and app_name string and shows it under
     * a fixed fragment tag.
     */
    private void showPlainRateMeDialog() {
        final RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name))
                .build();

        rateMeDialog.show(getFragmentManager(), "plain-0dialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first chance at each activity result; only results it
        // does not handle are passed to super.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the activity is torn down.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMediationAgent != null)
            mMediationAgent.onResume(this);
        // Re-syncs the offerwall button with current availability each time the screen returns to
        // the foreground.
        updateButtonsState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediationAgent != null)
            mMediationAgent.onPause(this);
    }

    private void updateButtonsState() {

        if (mMediationAgent != null) {
            btn_supersonic.setEnabled(mMediationAgent.isOfferwallAvailable());
        } else {
            btn_supersonic.setEnabled(false);
        }
    }

    private void showCoins() {

        // The label is the youHave string, the count and the coins string, joined with single
        // spaces.
        txtCoinsCurrent.setText(getResources().getString(R.string.youHave) + " " + CoinsManager.getInstance(CoinsScreen.this).getCoins() + " " + getResources().getString(R.string.coins));

        // The balance can change from callbacks that are not on the main thread, so the new count
        // is posted with runOnUiThread before the TextView is touched.
        CoinsManager.getInstance(CoinsScreen.this).setListener(new CoinsManager.CoinsChangeListener() {
            @Override
            public void coinsCountChanged(int coins) {
                final int coinsFinal = coins;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtCoinsCurrent.setText(getResources().getString(R.string.youHave) + " " + coinsFinal + " " + getResources().getString(R.string.coins));
                    }
                });
            }
        });

    }



    private void showToast(String msg) {}

    /**
     * Offerwall callbacks switch to the UI thread before changing the button, since the SDK may
     * call them from another thread.
     */
    OfferwallListener mOfferwallListener = new OfferwallListener() {

        @Override
        public void onOfferwallInitSuccess() {
            Log.e(LOG_TAG, "onOfferwallInitSuccess");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_supersonic.setEnabled(true);
                }
            });
        }

        @Override
        public void onOfferwallInitFail(SupersonicError supersonicError) {
            Log.e(LOG_TAG, "onOfferwallInitFail : " + supersonicError.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_supersonic.setEnabled(false);
                }
            });
        }

        @Override
        public void onOfferwallOpened() {
            Log.e(LOG_TAG, "onOfferwallOpened");
        }

        @Override
        public void onOfferwallShowFail(SupersonicError supersonicError) {
            Log.e(LOG_TAG, "onOfferwallShowFail : " + supersonicError.toString());
        }

        @Override
        public boolean onOfferwallAdCredited(final int credits, final int totalCredits, final boolean totalCreditsFlag) {
            // Adds the credited amount to the local balance (for example, 40 plus 25 credits gives
            // 65), reports it to the server, and logs to Answers only on a successful response. It
            // returns true to tell the SDK the credits were taken.
            Log.e(LOG_TAG, "onOfferwallAdCredited : " + credits + " ," + totalCredits + " ," + totalCreditsFlag);
            CoinsManager coinsManager = CoinsManager.getInstance(CoinsScreen.this);
            int coins = coinsManager.getCoins();
            coins+=credits;
            coinsManager.setCoins(coins);
            ConnectionManager.sharedManger(CoinsScreen.this).rewardCoin(CoinsScreen.this, credits, "supersonic_coins", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("rewardCoin", response.toString());
                    onKeyMetricSuperSonic("  added",credits);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            return true;
        }

        @Override
        public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
            Log.e(LOG_TAG, "onGetOfferwallCreditsFail : " + supersonicError.toString());
        }

        @Override
        public void onOfferwallClosed() {
            Log.e(LOG_TAG, "onOfferwallClosed");
        }
    };

    /**
     * Logs a purchase event with the earned credits to Answers.
     *
     * @param purchaseType purchase type
     */
    private void onKeyMetricSuperSonic(String purchaseType, int credit) {
        // Country and language come from the device's default locale at the moment of logging.
        String cCode = Locale.getDefault().getCountry();
        String lCode = Locale.getDefault().getLanguage();
        CustomEvent activityEvent = new CustomEvent("UserPurchase").
                putCustomAttribute("UserName", SettingsManager.sharedManager(getApplicationContext()).getUsername()).putCustomAttribute("UserId", SettingsManager.sharedManager(getApplicationContext()).getUserId()).
                putCustomAttribute("CountryCode", cCode).putCustomAttribute("Language", lCode).
                putCustomAttribute("Credits", credit);
        Answers.getInstance().logCustom(activityEvent.putCustomAttribute("Purchase", purchaseType));
    }
    /**
     * Logs the same UserPurchase event as onKeyMetricSuperSonic, but without a Credits attribute;
     * used for the in-app coin packs.
     */
    private void onKeyMetric(String purchaseType) {
        String cCode = Locale.getDefault().getCountry();
        String lCode = Locale.getDefault().getLanguage();
        CustomEvent activityEvent = new CustomEvent("UserPurchase").
                putCustomAttribute("UserName", SettingsManager.sharedManager(getApplicationContext()).getUsername()).putCustomAttribute("UserId", SettingsManager.sharedManager(getApplicationContext()).getUserId()).
                putCustomAttribute("CountryCode", cCode).putCustomAttribute("Language", lCode);
        Answers.getInstance().logCustom(activityEvent.putCustomAttribute("Purchase", purchaseType));
    }
}
