/*
 * Shows a list of strings as single-choice radio buttons in a RecyclerView and reports each tap to
 * a listener. The listener receives the mode and tag given at construction plus the row position.
 * The selected row lives in lastPosition, which sets the checked state on every bind, while
 * lastCheckedButton lets a tap uncheck the previous button at once without a rebind. NOT_CHECKED
 * (-1) means no row is selected. A list must be set through a constructor, setDataList or
 * changeDataList before the RecyclerView asks for the item count, because getItemCount reads its
 * size.
 */
package com.fendenex.gitup.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.fendenex.gitup.R;

import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {
    public static int NOT_CHECKED = -1;

    public interface OnItemClickListener {
        public void onItemClick(int mode, int tag, int pos);
    }

    /**
     * Keeps a reference to a bound view. It is cleared once recycling binds the view to another
     * row.
     */
    private RadioButton lastCheckedButton;
    private List<String> mList;
    private int mMode;
    private int mTAG;
    private OnItemClickListener onItemClickListener;

    private Context mContext;
    private int lastPosition = NOT_CHECKED;

    public DataAdapter(Context context, int mode, int tag) {
        this(context, mode, tag, null, NOT_CHECKED);
    }

    public DataAdapter(Context context, int mode, int tag, List<String> mList, int curSel) {
        this(context, mode, tag, mList, curSel, null);
    }

    public DataAdapter(Context context, int mode, int tag, List<String> mList, int curSel, OnItemClickListener mOnItemClickListener) {
        mContext = context;
        mMode = mode;
        mTAG = tag;
        this.mList = mList;
        lastPosition = curSel;
        onItemClickListener = mOnItemClickListener;
    }

    /**
     * Does not call notifyDataSetChanged. The caller must refresh the view, and the new curSel is
     * checked when its row is bound again.
     */
    public void setDataList(List<String> mList, int curSel) {
        this.mList = mList;
        lastPosition = curSel;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        onItemClickListener = mOnItemClickListener;
    }

    @Override
    public DataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A recycled row keeps its button's state, so every bind sets the check from lastPosition.
        if (lastPosition != NOT_CHECKED && position == lastPosition) {
            holder.radioButton.setChecked(true);
            lastCheckedButton = holder.radioButton;
            lastPosition = position;
        } else {
            holder.radioButton.setChecked(false);
            if (lastCheckedButton == holder.radioButton)
                lastCheckedButton = null;
        }
        holder.radioButton.setText(mList.get(position));

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.radioButton.setChecked(true);
                if (lastCheckedButton != null) {
                    // The listener uses the position captured at this bind. Example: row 2 is
                    // checked and row 5 is tapped, so row 2's button is unchecked, lastPosition
                    // becomes 5 and the listener gets (mode, tag, 5). Tapping the row that is
                    // already checked just leaves it checked.
                    if (lastPosition != position) {
                        lastCheckedButton.setChecked(false);
                    }
                }
                lastCheckedButton = holder.radioButton;
                lastPosition = position;
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(mMode, mTAG, position);

            }
        });
    }

    public void changeDataList(List<String> mList) {
        // Clears the selection and unchecks the visible button before swapping lists, so no
        // earlier choice carries over to the new data.
        lastPosition = NOT_CHECKED;
        if (lastCheckedButton != null)
            lastCheckedButton.setChecked(false);
        this.mList = mList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public MyViewHolder(View view) {
            super(view);
            radioButton = view.findViewById(R.id.rb_item);
        }
    }

    /**
     * Returns NOT_CHECKED when nothing is selected. Otherwise the value is a row index in the
     * current list, not the item text.
     */
    public int getItemCheckedPosition() {
        return lastPosition;
    }
}
