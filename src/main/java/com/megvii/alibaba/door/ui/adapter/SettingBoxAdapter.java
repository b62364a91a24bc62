/*
 * A RecyclerView adapter that shows each BoxBean's address in one row and keeps one row marked
 * through the item view's selected state. A tap first goes to the listener passed in the
 * constructor. The adapter then moves the mark, redrawing only the old row and the new row.
 * setBoxes swaps the backing list without notifying, so callers refresh the adapter themselves.
 */
package com.megvii.alibaba.door.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.data.bean.BoxBean;

import java.util.ArrayList;
import java.util.List;

public class SettingBoxAdapter extends RecyclerView.Adapter<SettingBoxAdapter.BoxHolder> {

    private Context mContext;
    private List<BoxBean> mBoxes = new ArrayList<BoxBean>();
    private OnBoxItemClickListener mOnBoxItemClickListener;
    /**
     * Index of the marked row, starting at 0. setBoxes does not reset it, so after a shorter list
     * it can point past the end, and then no row is marked.
     */
    private int mSelectedPosition = 0;

    public SettingBoxAdapter(Context context, OnBoxItemClickListener onBoxItemClickListener) {
        mContext = context;
        mOnBoxItemClickListener = onBoxItemClickListener;
    }

    /**
     * Keeps the given list by reference and notifies no observers, so callers must refresh the
     * adapter themselves. The list handed in on the previous call is left untouched.
     */
    public void setBoxes(List<BoxBean> boxes) {
        mBoxes = boxes;
    }

    @Override
    public BoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_box, parent, false);
        return new BoxHolder(view);
    }

    @Override
    public void onBindViewHolder(final BoxHolder holder, final int position) {
        holder.setData(mBoxes.get(position));
        holder.itemView.setSelected(position == mSelectedPosition);
        // A new listener is attached on every bind and replaces the one from the holder's previous
        // use. It reads getAdapterPosition() at click time instead of the captured position, so
        // the index stays current after items move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the mark moves, so during the callback
                // mSelectedPosition still holds the previously marked row.
                mOnBoxItemClickListener.onItemClick(v, holder.getAdapterPosition());
                // redraw the row selected before, so only one row shows as selected
                notifyItemChanged(mSelectedPosition);
                // Example: with row 2 marked, tapping row 5 redraws row 2 unmarked, sets the index
                // to 5, and then redraws row 5 marked.
                mSelectedPosition = holder.getAdapterPosition();
                notifyItemChanged(mSelectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBoxes.size();
    }

    class BoxHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_address)
        TextView mTvAddress;

        BoxHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Called from onBindViewHolder on every bind, so a recycled holder always shows the
         * address of its current item.
         */
        private void setData(BoxBean box) {
            mTvAddress.setText(box.getAddress());
        }
    }

    public interface OnBoxItemClickListener {
        void onItemClick(View view, int position);
    }
}
