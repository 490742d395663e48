/*
 * Maps one JSON object to five text fields in deserialize, after BaseObject reads its own part,
 * and in getView inflates the fenvafen_app_cell layout without binding any of those fields.
 */
package com.fenvafen.visitors.moreapps;

import android.content.Context;
import android.models.BaseObject;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvafen.visitors.R;

import org.json.JSONObject;

/**
 * One entry of the backend's more-apps list, shown by FenvafenAppCell.
 */
public class FenvafenApp extends BaseObject {
    private String name;
    private String description;
    private String price;
    private String icon;
    private String link;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    @Override
    public void deserialize(JSONObject rawData) {
        // BaseObject's deserialize runs first so its own fields are set before these; optString
        // turns a missing key into "" instead of throwing.
        super.deserialize(rawData);
        name = rawData.optString("name");
        description = rawData.optString("description");
        price = rawData.optString("price");
        icon = rawData.optString("icon");
        link = rawData.optString("link");
    }

    @Override
    public View getView(Context context, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.fenvafen_app_cell, root, false);
    }
}
