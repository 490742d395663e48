package android.models;

import android.content.Context;
import android.models.adapters.Item;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * Base of every model shown by ItemAdapter. Subclasses read and write their own fields in
 * deserialize and serialize, and return their freshly inflated cell from getView. Objects keep
 * identity equality, so list removals match the very same rows.
 */
public class BaseObject implements Item {

    public View getView(Context context, ViewGroup root) {
        return null;
    }

    public void deserialize(JSONObject rawData) {
    }

    /**
     * A new object each call, for the subclass to put its fields into.
     */
    public JSONObject serialize() {
        return new JSONObject();
    }
}
