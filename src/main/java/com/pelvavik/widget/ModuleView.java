package com.pelvavik.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.bean.Module;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

/**
 * One module cell that reports clicks on itself with its bound module.
 */
public class ModuleView extends FrameLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvDot;

    private Module module;
    private OnModuleClickListener listener;

    public ModuleView(Context context) {
        this(context, null);
    }

    public ModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View itemView = View.inflate(context, R.layout.layout_module_view, this);

        // 初始化
        ivIcon = itemView.findViewById(R.id.iv_icon);
        tvDot = itemView.findViewById(R.id.tv_dot);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDesc = itemView.findViewById(R.id.tv_desc);

        // 点击事件
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setModule, or with no listener set, are ignored.
                if (listener != null && module != null) {
                    listener.onModuleClick(module);
                }
            }
        });

        // 设置按压背景(增强用户体验)
        setBackgroundDrawable(SelectorUtil.getSelector(
                SelectorUtil.getDrawable(0, Color.parseColor("#ffffff"), 0, Color.parseColor("#ffffff")),
                SelectorUtil.getDrawable(0, Color.parseColor("#edf5f8"), 0, Color.parseColor("#edf5f8"))
        ));
    }

    public void setModule(Module module) {
        this.module = module;

        tvTitle.setText(module.getName());
        // getIconId must be a valid drawable resource here, because no zero check is done before
        // setting it.
        ivIcon.setImageResource(module.getIconId());
    }


    public void setOnModuleClickListener(OnModuleClickListener listener) {
        this.listener = listener;
    }

    /**
     * 根据moduleId获取对应的View的TextView
     */
    public TextView getModuleViewTextById(int moduleId) {
        if (module != null && module.getId() == moduleId) {
            return tvDesc;
        }
        return null;
    }

    public interface OnModuleClickListener {
        void onModuleClick(Module module);
    }
}
