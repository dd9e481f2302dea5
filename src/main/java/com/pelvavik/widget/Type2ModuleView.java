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

public class Type2ModuleView extends FrameLayout {

    public ImageView imgIcon;
    public ImageView imgNjModuleNew;
    public TextView txtNewMsgCount;
    public TextView txtName;
    public TextView txtDesc;

    private Module mModule;
    private int mPosition;

    private View container;

    public Type2ModuleView(Context context) {
        this(context, null);
    }

    public Type2ModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Type2ModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View itemView = View.inflate(context, R.layout.item_recycler_view_module_group_2, this);

        itemView.setBackgroundDrawable(SelectorUtil.createSelector(getContext(), R.color.white, R.color.edu_payment_account_press_bg, 0));

        container = itemView.findViewById(R.id.container);
        imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
        imgNjModuleNew = (ImageView) itemView.findViewById(R.id.img_nj_module_new);
        txtNewMsgCount = (TextView) itemView.findViewById(R.id.txt_newMsgCount);
        txtName = (TextView) itemView.findViewById(R.id.txt_name);
        txtDesc = (TextView) itemView.findViewById(R.id.txt_desc);
    }

    public void setModule(Module module, int position) {
        mModule = module;
        mPosition = position;

        notifyDataSetChanged();
    }

    /**
     * Unlike Type1ModuleView, this applies no badge margin based on column count.
     */
    public void notifyDataSetChanged() {

        if (mModule == null) {
            return;
        }

        int iconResId = mModule.getIconId();
        if (iconResId != 0) {
            imgIcon.setImageResource(iconResId);
        }

        txtName.setText(mModule.getName());

        // The marker for this name is never hidden again once it has been shown.
        if (mModule.getName().equals("微观教育")) {
            imgNjModuleNew.setVisibility(VISIBLE);
        }

        txtDesc.setText(mModule.getDesc());

        int count = mModule.getNewMsgCount();
        String countStr = "";
        // The count is capped at the display value "99".
        if (count > 99) {
            countStr = "99";
        } else {
            countStr = String.valueOf(count);
        }
        txtNewMsgCount.setText(countStr);

        if (count <= 0) {
            txtNewMsgCount.setVisibility(GONE);
        } else {
            txtNewMsgCount.setVisibility(VISIBLE);
        }
    }

    public Module getModule() {
        return mModule;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * 设置图标左边距
     */
    public void setIconLeftMargin(int value) {
        ((RelativeLayout.LayoutParams) container.getLayoutParams()).setMargins(DisplayUtil.dip2px(value), 0, 0, 0);
    }
}
