/*
 * Shows the outcome of a card loss report as a dialog. The result is fixed at construction and
 * read once in onCreate. There the dialog builds a rounded background, makes a tap anywhere on the
 * frame close it, and fills the icon and texts for success or failure. Only the failure case shows
 * the phone line, which dials and then closes the dialog.
 */
package com.pelviza.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.DeviceUtils;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

/**
 * 挂失结果弹框
 */
public class ReportLoseResultDialog extends Dialog {

    /**
     * Set by the caller. Changing it after onCreate has no effect, because the views are filled
     * only there.
     */
    private boolean mResult;

    public ReportLoseResultDialog(Context context, boolean result) {
        super(context, R.style.PromptDialog);
        mResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_lose_result);

        // The background is built by SelectorUtil.getDrawable from a 5 dp radius converted to
        // pixels, white, the value 1 and black.
        GradientDrawable bgWall = SelectorUtil.getDrawable(DisplayUtil.dip2px(5f), Color.parseColor("#ffffff"), 1, Color.parseColor("#000000"));
        LinearLayout frame = (LinearLayout) findViewById(R.id.ll_frame);
        frame.setBackgroundDrawable(bgWall);
        // A tap anywhere on the frame closes the dialog, in both outcomes.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView ivResult = (ImageView) findViewById(R.id.iv_result);
        TextView tvResult = (TextView) findViewById(R.id.tv_result);
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        TextView tvPhoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
        // Success hides the phone line with GONE. Failure shows it and wires a tap on it to dial.
        if (mResult) {
            ivResult.setImageResource(R.drawable.ic_remind_success);
            tvResult.setText("挂失成功");
            tvMessage.setText("请提醒学生及时补办新卡");
            tvPhoneNumber.setVisibility(View.GONE);
        } else {
            ivResult.setImageResource(R.drawable.icon_remind_fail);
            tvResult.setText("挂失失败");
            tvMessage.setText("请尝试重新挂失，如有疑问请致电");
            tvPhoneNumber.setVisibility(View.VISIBLE);
            tvPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fixed number is handed to DeviceUtils.callDial, and then the dialog
                    // closes.
                    DeviceUtils.callDial(getContext(), "5550100");
                    dismiss();
                }
            });
        }
    }
}
