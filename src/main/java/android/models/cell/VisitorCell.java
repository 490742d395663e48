/*
 * Row view for one visitor in a list, filled from a User. initView caches the child views and must
 * run before init or setPosition. setPosition writes the row number, shifted when a stored
 * top-five flag is set, and init shows the visitor's name, photo, likes and comments if
 * SettingsManager reports the username as opened, or otherwise a hidden placeholder with either a
 * free button or a coin cost.
 */
package android.models.cell;

import android.content.Context;
import android.models.User;
import android.models.adapters.Item;
import android.models.adapters.ItemView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvafen.SettingsManager;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.visitors.R;
import com.squareup.picasso.Picasso;

public class VisitorCell extends RelativeLayout implements ItemView {
    private TextView tv_title, tv_subtitle, tv_index, tv_coins;
    private TextView txtLikes, txtComments;
    private ImageView img_siluet;
    private Button btn_free;
    private View viewLikesAndComments;

    public VisitorCell(Context context) {
        super(context);
    }

    public VisitorCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisitorCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VisitorCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initView() {
        viewLikesAndComments = findViewById(R.id.linearLikesAndCoin);
        tv_title = (TextView) findViewById(R.id.tv_title);
        txtLikes = (TextView) findViewById(R.id.txtLikes);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        txtComments = (TextView) findViewById(R.id.txtComments);
        img_siluet = (ImageView) findViewById(R.id.img_siluet);
        tv_index = (TextView) findViewById(R.id.tv_index);
        btn_free = (Button) findViewById(R.id.btn_free);
        tv_coins = (TextView) findViewById(R.id.tv_coins);
    }

    @Override
    public void setPosition(int position) {
        // With the top five cell shown, positions after it are shifted by one
        boolean isTopFive = new TinyDB(getContext()).getBoolean("isTopFiveActive");
        // The flag is read from TinyDB on every call, so a change takes effect on the next
        // setPosition. With it set, position 6 shows "5" and position 5 also shows "5"; without
        // it, 6 shows "6".
        if (isTopFive) {
            if (position > 5) {
                tv_index.setText(String.valueOf(position - 1));
            } else {
                tv_index.setText(String.valueOf(position));
            }
        } else {
            tv_index.setText(String.valueOf(position));
        }

    }

    @Override
    public void init(Item item) {
        User user = (User) item;
        // An opened user gets the real username, counts and photo; the early return keeps the
        // hidden-state branches below from overwriting them.
        if (SettingsManager.sharedManager(getContext()).isUserOpened(user.getUsername())) {
            tv_title.setText(user.getUsername());
            txtComments.setText(String.valueOf(user.getComments()));
            txtLikes.setText(String.valueOf(user.getLikes()));
            viewLikesAndComments.setVisibility(VISIBLE);
            tv_subtitle.setVisibility(GONE);
            // The photo is loaded only for a non-empty URL, with the silhouette as placeholder
            // while loading; with no URL the image view keeps whatever it showed before.
            if (user.getProfile_picture() != null && user.getProfile_picture().length() > 0) {
                Picasso.with(getContext()).load(user.getProfile_picture()).placeholder(R.drawable.siluet).into(img_siluet);
            }
            btn_free.setVisibility(GONE);
            tv_coins.setVisibility(GONE);
            tv_subtitle.setVisibility(GONE);
            return;

        }
        // Every branch sets the visibility of the subtitle, free button, coin text and counts row,
        // so a reused cell does not keep the previous user's state there. Free users get the free
        // button, the rest get the coin cost.
        if (user.isFree()){
            tv_title.setText(getResources().getString(R.string.hidden));
            tv_subtitle.setText(getResources().getString(R.string.free_descr));
            tv_subtitle.setVisibility(VISIBLE);
            img_siluet.setImageResource(R.drawable.siluet);
            btn_free.setVisibility(VISIBLE);
            tv_coins.setVisibility(GONE);
            viewLikesAndComments.setVisibility(GONE);
        } else {
            tv_title.setText(getResources().getString(R.string.hidden));
            tv_subtitle.setText(getResources().getString(R.string.hidden_descr));
            tv_subtitle.setVisibility(VISIBLE);
            img_siluet.setImageResource(R.drawable.siluet);
            btn_free.setVisibility(GONE);
            viewLikesAndComments.setVisibility(GONE);
            tv_coins.setVisibility(VISIBLE);
        }


    }
}
