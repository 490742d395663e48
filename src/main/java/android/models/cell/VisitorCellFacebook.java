/*
 * Row view for a UserFacebook in a list, built like VisitorCell but without likes, comments or the
 * top-five shift. initView caches the child views and must run before setPosition or init. init
 * shows the username and photo for an opened user, or otherwise a hidden silhouette with a free
 * button or a coin cost.
 */
package android.models.cell;

import android.content.Context;
import android.models.UserFacebook;
import android.models.adapters.Item;
import android.models.adapters.ItemView;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvafen.SettingsManager;
import com.fenvafen.visitors.R;
import com.squareup.picasso.Picasso;

public class VisitorCellFacebook extends RelativeLayout implements ItemView {
    private TextView tv_title, tv_subtitle, tv_index, tv_coins;
    private ImageView img_siluet;
    private Button btn_free;

    public VisitorCellFacebook(Context context) {
        super(context);
    }

    public VisitorCellFacebook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisitorCellFacebook(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VisitorCellFacebook(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        img_siluet = (ImageView) findViewById(R.id.img_siluet);
        tv_index = (TextView) findViewById(R.id.tv_index);
        btn_free = (Button) findViewById(R.id.btn_free);
        tv_coins = (TextView) findViewById(R.id.tv_coins);
    }

    @Override
    public void setPosition(int position) {
        // The shown index is always one less than the position, e.g. position 3 displays "2" and
        // position 1 displays "0".
        tv_index.setText(String.valueOf(position - 1));
    }

    @Override
    public void init(Item item) {
        UserFacebook user = (UserFacebook) item;
        // For an opened user the early return skips the hidden-state branches, so the username and
        // photo are not replaced by the placeholder.
        if (SettingsManager.sharedManager(getContext()).isUserOpened(user.getUsername())) {
            tv_title.setText(user.getUsername());
            tv_subtitle.setVisibility(GONE);
            // A null or empty picture URL leaves the image view as it was; otherwise Picasso loads
            // it with the silhouette as placeholder.
            if(user.getProfile_picture()!= null && user.getProfile_picture().length()>0) {
                Picasso.with(getContext()).load(user.getProfile_picture()).placeholder(R.drawable.siluet).into(img_siluet);
            }
            btn_free.setVisibility(GONE);
            tv_coins.setVisibility(GONE);
            return;
        }
        // Free hidden users show the free button and hide the coin text; other hidden users show
        // the coin text instead.
        if (user.isFree()){
            tv_title.setText(getResources().getString(R.string.hidden));
            tv_subtitle.setText(getResources().getString(R.string.free_descr));
            img_siluet.setImageResource(R.drawable.siluet);
            btn_free.setVisibility(VISIBLE);
            tv_coins.setVisibility(GONE);
        } else {
            tv_title.setText(getResources().getString(R.string.hidden));
            tv_subtitle.setText(getResources().getString(R.string.hidden_descr));
            img_siluet.setImageResource(R.drawable.siluet);
            btn_free.setVisibility(GONE);
            tv_coins.setVisibility(VISIBLE);
        }


    }
}
