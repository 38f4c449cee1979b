package com.fendenex.gitup.ui.builder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.fendenex.gitup.R;

/**
 * Binds one settings row (layout item_setup) found by its id: a left text and either a right
 * text, a right text with an arrow, or a switch. Setters only record; build() applies them.
 */
public class SetupItemBuilder {
    private final View mItem;
    private final TextView mLeftTextView;
    private final TextView mRightTextView;
    private final ImageView mRightImageView;
    private final Switch mSwitch;
    private final boolean mEnabled;

    private String mLeftText;
    private String mRightText;
    private boolean mShowRightImage;
    private boolean mShowSwitch;
    private boolean mChecked;
    private View.OnClickListener mOnClickListener;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public SetupItemBuilder(Activity activity, int itemId) {
        this(activity, itemId, true);
    }

    /**
     * @param enabled false disables the row and its views, so it takes no clicks
     */
    public SetupItemBuilder(Activity activity, int itemId, boolean enabled) {
        mItem = activity.findViewById(itemId);
        mLeftTextView = mItem.findViewById(R.id.tv_left);
        mRightTextView = mItem.findViewById(R.id.tv_right);
        mRightImageView = mItem.findViewById(R.id.iv_right);
        mSwitch = mItem.findViewById(R.id.sw_item);
        mEnabled = enabled;
    }

    public SetupItemBuilder setLeftText(String text) {
        mLeftText = text;
        return this;
    }

    public SetupItemBuilder setRightText(String text) {
        mRightText = text;
        return this;
    }

    /**
     * The right text followed by an arrow, for rows that open a picker.
     */
    public SetupItemBuilder setRightTextAndRightImage(String text) {
        mRightText = text;
        mShowRightImage = true;
        return this;
    }

    /**
     * Makes the row a switch row with the given left text and checked state.
     */
    public SetupItemBuilder openSwitch(String text, boolean checked) {
        mLeftText = text;
        mShowSwitch = true;
        mChecked = checked;
        return this;
    }

    public SetupItemBuilder setItemOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    public SetupItemBuilder setItemOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        return this;
    }

    /**
     * The switch gets its checked state before its listener, so building sends nothing.
     */
    public void build() {
        if (mLeftText != null) {
            mLeftTextView.setText(mLeftText);
        }
        if (mRightText != null) {
            mRightTextView.setText(mRightText);
        }
        if (mShowRightImage) {
            mRightImageView.setImageResource(R.drawable.ic_arrow_right);
            mRightImageView.setVisibility(View.VISIBLE);
        }
        if (mShowSwitch) {
            mSwitch.setVisibility(View.VISIBLE);
            mSwitch.setChecked(mChecked);
            mSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
        if (mOnClickListener != null) {
            mItem.setOnClickListener(mOnClickListener);
        }
        setEnabled(mItem, mEnabled);
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public TextView getRightTextView() {
        return mRightTextView;
    }

    public Switch getSwitch() {
        return mSwitch;
    }
}
