/*
 * An ArrayAdapter that remembers one selected index and colours that row's text with the highlight
 * colour and every other row with the normal text colour. setSelectedPosition stores the index and
 * calls notifyDataSetChanged, so visible rows redraw with the new colours.
 */
package com.megvii.alibaba.door.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.megvii.alibaba.R;

public class SelectArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * Starts at 0, so the first row is highlighted until a caller sets another index. An index
     * outside the list matches no row, and every row is then drawn in the normal colour.
     */
    private int selectedPosition;

    public SelectArrayAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The cast below needs the layout resource to be a TextView, which the resource-only
        // ArrayAdapter constructor already requires for binding its text.
        View view = super.getView(position, convertView, parent);
        if (selectedPosition == position) {
            ((TextView) view).setTextColor(view.getResources().getColor(R.color.color_227cff));
        } else {
            ((TextView) view).setTextColor(view.getResources().getColor(R.color.color_normal_text));
        }
        return view;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
