/*
 * Builds the list cell for the top-five entry by inflating its layout against root for layout
 * parameters, without attaching it to root.
 */
package android.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvafen.visitors.R;

public class TopFive extends BaseObject {
    @Override
    public View getView(Context context, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.top_five_cell, root, false);
    }
}
