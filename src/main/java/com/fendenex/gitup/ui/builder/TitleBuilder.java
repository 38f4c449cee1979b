package com.fendenex.gitup.ui.builder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.fendenex.gitup.R;

/**
 * Fills the shared toolbar of a screen: the logo, the left image and the left image's click.
 * Setters only record; build() applies what was set.
 */
public class TitleBuilder {
    private final Activity mActivity;
    private int mLogoId;
    private int mLeftImageId;
    private View.OnClickListener mLeftOnClickListener;

    public TitleBuilder(Activity activity) {
        mActivity = activity;
    }

    public TitleBuilder setLogo(int resId) {
        mLogoId = resId;
        return this;
    }

    public TitleBuilder setTitleLeftImage(int resId) {
        mLeftImageId = resId;
        return this;
    }

    public TitleBuilder setTitleLeftOnclick(View.OnClickListener listener) {
        mLeftOnClickListener = listener;
        return this;
    }

    /**
     * The logo is shown only when one was set; the click goes on the whole left area. No
     * right-hand part is set here, so the toolbar's settings word is hidden.
     */
    public void build() {
        mActivity.findViewById(R.id.Line_setting).setVisibility(View.GONE);
        if (mLogoId != 0) {
            ImageView logo = mActivity.findViewById(R.id.iv_title_logo);
            logo.setImageResource(mLogoId);
            logo.setVisibility(View.VISIBLE);
        }
        if (mLeftImageId != 0) {
            ((ImageView) mActivity.findViewById(R.id.iv_title_left)).setImageResource(mLeftImageId);
        }
        if (mLeftOnClickListener != null) {
            mActivity.findViewById(R.id.back).setOnClickListener(mLeftOnClickListener);
        }
    }
}
