/*
 * Generic `ArrayAdapter` that passes the context, layout resource and list straight to the parent
 * class, whose `getCount` it keeps unchanged.
 */
package com.example.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class SpinnerAdapter<T> extends ArrayAdapter<T> {

    public SpinnerAdapter(Context context, int rs, List<T> objects){
        super(context, rs, objects);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }


}
