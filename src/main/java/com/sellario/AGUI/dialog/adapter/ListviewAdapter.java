/*
 * Adapter for a ListView of plain strings. Each row is inflated from the given item layout, and
 * its list_item_text TextView shows the matching string; rows are reused through convertView.
 */
package com.sellario.AGUI.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellario.AGUI.R;

/**
 * One row per item: the item layout's list_item_text shows items[position].
 */
public class ListviewAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    private int itemLayoutRes;

    public ListviewAdapter(Context context, String[] items, int itemLayoutRes) {
        this.context = context;
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list rather than a failure.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the layout, so only new rows are inflated. The text is set
        // in both cases, which replaces the old row's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.list_item_text);
        textView.setText(items[position]);
        return convertView;
    }
}
