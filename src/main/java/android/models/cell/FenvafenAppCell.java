/*
 * Row view for an app entry in a list: initView looks up the child views once, then init fills
 * them from an FenvafenApp item, so initView must run first or init meets null fields.
 */
package android.models.cell;

import android.content.Context;
import android.inconnection.ConnectionManager;
import android.models.adapters.Item;
import android.models.adapters.ItemView;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fenvafen.visitors.R;
import com.fenvafen.visitors.moreapps.FenvafenApp;

public class FenvafenAppCell extends RelativeLayout implements ItemView {

    private TextView tv_name;
    private TextView tv_descr;
    private Button btn_price;
    private NetworkImageView img_icon;

    public FenvafenAppCell(Context context) {
        super(context);
    }

    public FenvafenAppCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FenvafenAppCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_descr = (TextView) findViewById(R.id.tv_descr);
        btn_price = (Button) findViewById(R.id.btn_price);
        img_icon = (NetworkImageView) findViewById(R.id.img_icon);
    }

    @Override
    public void init(Item item) {
        // The item must be an FenvafenApp, or the cast throws ClassCastException.
        FenvafenApp app = (FenvafenApp) item;
        tv_name.setText(app.getName());
        tv_descr.setText(app.getDescription());
        // A price of exactly "0" shows "Free"; any other value is shown with a trailing dollar
        // sign, e.g. "1.99" becomes "1.99$". The price must be non-null because equals is called
        // on it.
        if (app.getPrice().equals("0")) {
            btn_price.setText("Free");
        } else {
            btn_price.setText(app.getPrice() + "$");
        }
        // The icon URL is loaded through the shared connection manager's image loader.
        img_icon.setImageUrl(app.getIcon(), ConnectionManager.sharedManger(getContext()).imageLoader());
    }

    /**
     * The position is ignored, so app rows show no index.
     */
    @Override
    public void setPosition(int position) {

    }
}
