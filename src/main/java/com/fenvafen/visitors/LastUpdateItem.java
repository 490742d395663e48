/*
 * Supplies a list header row by inflating last_update_header on each getView call, without
 * attaching the row to the given parent.
 */
package com.fenvafen.visitors;

import android.content.Context;
import android.models.BaseObject;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LastUpdateItem extends BaseObject {


    public LastUpdateItem(){
        super();


    }
    public View getView(Context context, ViewGroup parent)
    {

        return LayoutInflater.from(context).inflate(R.layout.last_update_header, parent, false);
    }
}
