/*
 * Builds the timer row from two stored values: the last update time, read as a ready string from
 * TinyDB "lastUpdateTime", and the next update time, read from SettingsManager's getFutureUpdateFB
 * as milliseconds and formatted as a date and time.
 */
package com.fenvafen.visitors.adapters;

import android.content.Context;
import android.models.BaseObject;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvafen.SettingsManager;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.visitors.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * First row of the Facebook list: when the last update ran and when the next one is due, as
 * VisitorsFacebookFragment.scheduleNotification stores them.
 */
public class TimerItem extends BaseObject {

    @Override
    public View getView(Context context, ViewGroup root) {
        View v = LayoutInflater.from(context).inflate(R.layout.timer_cell, root, false);
        // The localized word between date and time is wrapped in single quotes so the formatter
        // prints it literally, giving day/month/year, the word, then hour:minute.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy '" + context.getString(R.string.time_at) + "' HH:mm");
        String nextUpdate = formatter.format(new Date(SettingsManager.sharedManager(context).getFutureUpdateFB()));
        ((TextView) v.findViewById(R.id.txtLastUpdate)).setText(context.getString(R.string.fb_last_update, new TinyDB(context).getString("lastUpdateTime")));
        ((TextView) v.findViewById(R.id.txtNextUpdate)).setText(context.getString(R.string.fb_next_update, nextUpdate));
        return v;
    }
}
