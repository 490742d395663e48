/*
 * A dialog fragment offering three subscription plans over a blurred snapshot of the host
 * activity's content. onCreateView binds the views and reads user info and the locale for
 * analytics. It then blurs the background and shows each plan's price per day, using prices stored
 * in TinyDB or defaults. One second later it animates the best-offer badge. Each plan button logs
 * an Answers content-view event and passes that plan's product id to the host's
 * onSubscribeButtonClicked. The host must be a SubsActivity, or the casts fail with
 * ClassCastException.
 */
package com.fenvafen.socailanalyzer.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.blur.BlurBuilder;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.subscription.SubsActivity;
import com.fenvafen.visitors.R;

import java.util.Locale;

public class SubsDialog extends DialogFragment {


    /**
     * Set in onCreateView; the plan click handlers read its id and name for the analytics event.
     */
    private UserInfo userInfo;
    @BindView(R.id.imgClose)
    ImageView imgClose;
    @BindView(R.id.imageBG)
    ImageView imageBG;
    /**
     * The host's content view, used as the source image for the blurred dialog background.
     */
    private View contentView;
    /**
     * Taken from the resources configuration; only its country code is sent with the analytics
     * events.
     */
    private Locale locale;
    @BindView(R.id.bestOffer)
    ImageView bestOffer;

    @BindView(R.id.button1_2)
    Button button1_2;
    @BindView(R.id.button2_2)
    Button button2_2;
    @BindView(R.id.button2_3)
    Button button2_3;

    /**
     * Closing the dialog only dismisses it, with no analytics event.
     */
    @OnClick(R.id.imgClose)
    public void imgCloseClick() {
        dismiss();
    }

    /**
     * Logs the event with content id 301 before handing the one-week product id to the host, so
     * the click is recorded even if the purchase flow takes over the screen.
     */
    @OnClick(R.id.btnSubs1)
    public void relButton1Click() {
        ContentViewEvent viewEvent = new ContentViewEvent()
                .putContentName("Button Clicked")
                .putContentType("Subs Button 7").putContentId("301")
                .putCustomAttribute("User ID",userInfo.getUserId())
                .putCustomAttribute("Username",userInfo.getUserName())
                .putCustomAttribute("Country",locale.getCountry());

        Answers.getInstance().logContentView(viewEvent);
        ((SubsActivity) getActivity()).onSubscribeButtonClicked("com.fenvafen.visitors.oneweek");
    }

    /**
     * Same flow as the first button, with content id 302 and the one-month product id.
     */
    @OnClick(R.id.btnSubs2)
    public void relButton2Click() {
        ContentViewEvent viewEvent = new ContentViewEvent()
                .putContentName("Button Clicked")
                .putContentType("Subs Button 30").putContentId("302")
                .putCustomAttribute("User ID",userInfo.getUserId())
                .putCustomAttribute("Username",userInfo.getUserName())
                .putCustomAttribute("Country",locale.getCountry());

        Answers.getInstance().logContentView(viewEvent);
        ((SubsActivity) getActivity()).onSubscribeButtonClicked("com.fenvafen.visitors.onemonth");
    }

    /**
     * Same flow as the first button, with content id 303 and the three-month product id.
     */
    @OnClick(R.id.btnSubs3)
    public void relButton3Click() {
        ContentViewEvent viewEvent = new ContentViewEvent()
                .putContentName("Button Clicked")
                .putContentType("Subs Button 90").putContentId("303")
                .putCustomAttribute("User ID",userInfo.getUserId())
                .putCustomAttribute("Username",userInfo.getUserName())
                .putCustomAttribute("Country",locale.getCountry());

        Answers.getInstance().logContentView(viewEvent);
        ((SubsActivity) getActivity()).onSubscribeButtonClicked("com.fenvafen.visitors.threemonths");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the dialog itself adds the returned view to its window.
        View dialogView = inflater.inflate(R.layout.dialog_subs, container, false);
        ButterKnife.bind(this, dialogView);

        // A plain translucent colour background is set first, and makeBlurBackground later
        // replaces it with the blurred bitmap.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transperent3)));
        // requestFeature has to come before the window's content is set, which is why it runs here
        // in onCreateView rather than later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        userInfo = Constants.takeUserInfo(getActivity());

        contentView = ((SubsActivity) getActivity()).getContentView();
        locale = getResources().getConfiguration().locale;

        makeBlurBackground();

        TinyDB tinyDB = new TinyDB(getActivity());

        // Defaults of 1.99, 2.99 and 4.99 apply when no price is stored.
        Double weeklyPrice = tinyDB.getDouble("priceWeekly", 1.99);
        Double monthlyPrice = tinyDB.getDouble("priceMonthly", 2.99);
        Double quarterlyPrice = tinyDB.getDouble("priceQuarterly", 4.99);
        String currencySymbol = tinyDB.getString("currencySymbol");

        // The check uses the integer part, so a stored 0 or any price below 1.0 is replaced by the
        // default (for example, 0.99 gives intValue 0 and becomes 1.99).
        if (weeklyPrice.intValue() == 0) {
            weeklyPrice = 1.99;
        }

        if (monthlyPrice.intValue() == 0) {
            monthlyPrice = 2.99;
        }

        if (quarterlyPrice.intValue() == 0) {
            quarterlyPrice = 4.99;
        }

        // Per-day price is the plan price divided by its length in days: 1.99/7 shows 0.28,
        // 2.99/30 shows 0.10 and 4.99/90 shows 0.06.
        Double weeklyDailyPrice = (weeklyPrice / 7);
        Double monthlyDailyPrice = (monthlyPrice / 30);
        Double quarterlyDailyPrice = (quarterlyPrice / 90);
        String dayString = getResources().getString(R.string.day);

        // String.format uses the default locale, so the decimal separator follows the device
        // setting; the symbol is prefixed and the day label appended.
        button1_2.setText(currencySymbol + String.format("%.2f", weeklyDailyPrice) + dayString);
        button2_2.setText(currencySymbol + String.format("%.2f", monthlyDailyPrice) + dayString);
        button2_3.setText(currencySymbol + String.format("%.2f", quarterlyDailyPrice) + dayString);


        final Animation animScale = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_scale);

        animScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The badge is made visible only when the scale animation starts, which is one
                // second after the view is created.
                bestOffer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The Handler is created on the thread running onCreateView, the main thread, so the
        // animation starts there after the 1000 ms delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bestOffer.startAnimation(animScale);

            }
        }, 1000);


        return dialogView;
    }

    /**
     * Blurs immediately if the host content already has a width; otherwise it waits for the next
     * layout pass, because a zero-sized view cannot be captured.
     */
    private void makeBlurBackground() {
        if (contentView.getWidth() > 0) {
            Bitmap image = BlurBuilder.blur(contentView);
            getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), image));
        } else {
            // Content not laid out yet: blur once it has a size
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the blur run once, not on every later
                    // layout pass.
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The offer may have been closed before the first layout: no dialog is left.
                    if (getDialog() == null) return;
                    Bitmap image = BlurBuilder.blur(contentView);
                    getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable(getActivity().getResources()
                            , image));
                }
            });
        }
    }

}
