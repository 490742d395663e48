package android.myvolley.toolbox;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served Volley's NetworkImageView, under the name the layouts use.
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
