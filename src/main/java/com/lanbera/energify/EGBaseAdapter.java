/*
 * Base for the app's list adapters. It holds the context and an inflater for subclasses to build
 * rows, and one optional listener that rows report to.
 */
package com.lanbera.energify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * List adapter whose rows report taps to an onItemClickListener.
 */
public abstract class EGBaseAdapter extends BaseAdapter {

    /**
     * Subclasses decide which of the four callbacks fire; the base class itself only sends
     * onListItemClick.
     */
    public interface onItemClickListener {
        void onListItemClick(int position, Object item);

        boolean onListLongClick(View v, Object item);

        void onButtonClickListner(View view, int position, Object itemObj);

        void onCheckedListner(int position, Object itemObj, boolean isChecked);
    }

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    private onItemClickListener listener;

    public EGBaseAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    public void sendClickEvent(int position, Object item) {
        // With no listener set, the tap is silently dropped.
        if (listener != null) {
            listener.onListItemClick(position, item);
        }
    }
}
