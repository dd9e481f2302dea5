package com.pelvavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.pelvavik.bean.Module;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

public class Type1ModuleView extends FrameLayout {

    public ImageView imgIcon;
    public ImageView imgNjModuleNew;
    public TextView txtNewMsgCount;
    public TextView txtName;

    private Module mModule;
    private int mPosition;

    private int mSpanCount;

    public Type1ModuleView(Context context) {
        this(context, null);
    }

    public Type1ModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Type1ModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View itemView = View.inflate(context, R.layout.item_recycler_view_module_group_1, this);

        itemView.setBackgroundDrawable(SelectorUtil.createSelector(context, R.color.white, R.color.edu_payment_account_press_bg, 0));

        imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
        imgNjModuleNew = (ImageView) itemView.findViewById(R.id.img_nj_module_new);
        txtNewMsgCount = (TextView) itemView.findViewById(R.id.txt_newMsgCount);
        txtName = (TextView) itemView.findViewById(R.id.txt_name);
    }

    public void setModule(Module module, int position, int spanCount) {
        mModule = module;
        mPosition = position;

        mSpanCount = spanCount;

        notifyDataSetChanged();
    }

    /**
     * This can be called again after the module's data changes to refresh the badge and text.
     */
    public void notifyDataSetChanged() {

        if (mModule == null) {
            return;
        }

        int iconResId = mModule.getIconId();
        // A resource id of 0 leaves the icon from the layout in place.
        if (iconResId != 0) {
            imgIcon.setImageResource(iconResId);
        }

        txtName.setText(mModule.getName());

        // The name here is matched as stored, and the marker is only ever shown; rebinding never
        // hides it.
        if (mModule.getName().equals("微观教育")) {
            imgNjModuleNew.setVisibility(VISIBLE);
        }

        int count = mModule.getNewMsgCount();
        String countStr = "";
        // Counts above 99 show as "99", so the badge stays at most two digits.
        if (count > 99) {
            countStr = "99";
        } else {
            countStr = String.valueOf(count);
        }
        txtNewMsgCount.setText(countStr);

        // Zero or negative counts hide the badge.
        if (count <= 0) {
            txtNewMsgCount.setVisibility(GONE);
        } else {
            txtNewMsgCount.setVisibility(VISIBLE);
        }

        // In four-column grids the badge is pulled 5dp left instead of 1dp, so it stays close to
        // the narrower icon.
        if (mSpanCount == 4) {
            ((RelativeLayout.LayoutParams) txtNewMsgCount.getLayoutParams()).setMargins(DisplayUtil.dip2px(-5), DisplayUtil.dip2px(5), 0, 0);
        } else {
            ((RelativeLayout.LayoutParams) txtNewMsgCount.getLayoutParams()).setMargins(DisplayUtil.dip2px(-1), DisplayUtil.dip2px(5), 0, 0);
        }
    }

    public Module getModule() {
        return mModule;
    }

    public int getPosition() {
        return mPosition;
    }

}
