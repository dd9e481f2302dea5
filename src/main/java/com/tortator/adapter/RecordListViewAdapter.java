/*
 * Binds a mixed list of training-camp test records, training-camp train records and
 * message-security punch records into rows of one shared item layout, or into a placeholder row
 * when the base adapter reports no data. getView picks one of three sub-layouts by the runtime
 * type of each element and alternates row colours by position. It also wires per-row taps: test
 * records open a popup, finished train records open the answer screen, and phone numbers open the
 * dialer. The popup built in initPopuptWindow loads a chart page in a WebView from the tapped
 * record and the current role, keeps chart-host links inside the WebView, and exposes a JavaScript
 * bridge named Android. The popup is centred over the layout given to the constructor.
 */
package com.tortator.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.setting.messagesecurity.MessageSecurity;
import com.gartatra.util.ScreenUtils;
import com.tortator.bean.TrainingCampTestRecord;
import com.tortator.bean.TrainingCampTrainRecord;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.core.RequestUtil;
import com.tortator.trainingcamp.TrainingCampMyPlanActivity;
import com.tortator.trainingcamp.TrainingCampTestAnswerActivity;
import com.altavio.youxuetong.R;
import com.zalterix.moments.baseadapter.BasePullListAdapter;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.widget.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class RecordListViewAdapter extends BasePullListAdapter<Object> {

    /**
     * Serves as inflater, resource source and launcher for every intent; it must be an Activity
     * for getLayoutInflater and for the dialog cast in the bridge.
     */
    private Activity mContext;
    /**
     * The constructor stores the same list it hands to the base adapter, and getView reads
     * elements from it by position.
     */
    private List<Object> objectList = new ArrayList<>();
    /**
     * Anchor for showAtLocation; with centre gravity and zero offsets, only the window it belongs
     * to matters.
     */
    private View view;
    /**
     * Only chooses the wording of the placeholder text shown when there is no data.
     */
    private boolean isMessageSecurity;
    /**
     * Replaced each time a popup opens, so it holds the bridge registered with the most recent
     * WebView.
     */
    protected BaseWebAppInterface baseWebAppInterface;
    /**
     * Base of the chart page; its host also decides in isPageUrl which links stay inside the
     * WebView.
     */
    private static final String HISTOGRAM_URL = "https://short.campapp.example/mobileservice/ttl/camp/private/histogram.do";

    /**
     * rlTrainingCamp becomes the popup anchor, and isMessageSecurity makes the empty text ask for
     * different filter conditions instead of saying there is no content.
     */
    public RecordListViewAdapter(Activity context, List<Object> list, RelativeLayout rlTrainingCamp, boolean isMessageSecurity) {
        super(context, list);
        this.mContext = context;
        this.objectList = list;
        this.view = rlTrainingCamp;
        this.isMessageSecurity = isMessageSecurity;
    }

    /**
     * Creates or reuses a row. A new view is inflated per view type and its child views are cached
     * in a ViewHolder tag. Then either the placeholder is sized or the element at index is bound.
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // View type 0 gets the placeholder layout with the no-data icon above the text. Any
            // other type gets the record layout, whose three sub-layouts are toggled later per
            // element.
            if (getItemViewType(index) == 0) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);
                holder.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
                TextView txtNoData = (TextView) convertView.findViewById(R.id.txt_no_data);
                Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.en_icon_no_data_testpaper);
                // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                // size is applied first.
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                txtNoData.setCompoundDrawables(null, topDrawable, null, null);
                txtNoData.setCompoundDrawablePadding(20);
                if (isMessageSecurity) {
                    txtNoData.setText("没有记录，请重新选择筛选条件");
                } else {
                    txtNoData.setText("暂无内容~");
                }
            } else {
                convertView = View.inflate(mContext, R.layout.item_training_camp_test_record, null);
                holder.txtId = convertView.findViewById(R.id.txt_id);
                holder.txtSeeDetails = convertView.findViewById(R.id.txt_see_details);
                holder.txtTime = convertView.findViewById(R.id.txt_time);
                holder.linearLayoutTestRecord = convertView.findViewById(R.id.ly_test_record);
                holder.linearLayoutTrainRecord = convertView.findViewById(R.id.ly_train_record);
                holder.txtTrainTime = convertView.findViewById(R.id.txt_train_time);
                holder.txtTrainContent = convertView.findViewById(R.id.txt_train_content);
                holder.txtIsDone = convertView.findViewById(R.id.txt_isdone);
                holder.linearLayoutSecurityRecord = convertView.findViewById(R.id.ly_security_record);
                holder.txtName = convertView.findViewById(R.id.txt_name);
                holder.txtClass = convertView.findViewById(R.id.txt_class);
                holder.txtPhoneNum = convertView.findViewById(R.id.txt_phone_number);
                holder.txtPunchTime = convertView.findViewById(R.id.txt_punch_time);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When the base adapter's hasNoData flag is set, the placeholder fills the screen width
        // and two thirds of its height. For example, a 1920 px tall screen gives 1280 px.
        if (hasNoData) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext) * 2 / 3);
            holder.noDataRootLayout.setLayoutParams(params);
        } else {
            final Object o = objectList.get(index);
            if (o instanceof TrainingCampTestRecord) {
                // All three layouts are set on every bind, because a recycled row may last have
                // shown another record kind.
                holder.linearLayoutTestRecord.setVisibility(View.VISIBLE);
                holder.linearLayoutTrainRecord.setVisibility(View.GONE);
                holder.linearLayoutSecurityRecord.setVisibility(View.GONE);
                // Even positions get the even colour, so rows 0 and 2 match and row 1 differs.
                if (index % 2 == 0) {
                    holder.linearLayoutTestRecord.setBackgroundColor(mContext.getResources().getColor(R.color.eng_training_camp_item_test_record_even));
                } else {
                    holder.linearLayoutTestRecord.setBackgroundColor(mContext.getResources().getColor(R.color.eng_training_camp_item_test_record_odd));
                }
                final TrainingCampTestRecord trainingCampTestRecord = (TrainingCampTestRecord) o;
                // Addition runs left to right before the string join, so position 4 shows "5", not
                // "41".
                holder.txtId.setText(index + 1 + "");
                holder.txtTime.setText(trainingCampTestRecord.getCreateTime());
                //点击查看详情
                holder.txtSeeDetails.setTextColor(mContext.getResources().getColor(R.color.txt_green));
                // The listener captures this row's record and is replaced on every bind, so a
                // recycled row opens the popup for its current record.
                holder.txtSeeDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initPopuptWindow(trainingCampTestRecord);
                    }
                });

            } else if (o instanceof TrainingCampTrainRecord) {
                holder.linearLayoutTestRecord.setVisibility(View.GONE);
                holder.linearLayoutTrainRecord.setVisibility(View.VISIBLE);
                holder.linearLayoutSecurityRecord.setVisibility(View.GONE);
                if (index % 2 == 0) {
                    holder.linearLayoutTrainRecord.setBackgroundColor(mContext.getResources().getColor(R.color.eng_training_camp_item_test_record_even));
                } else {
                    holder.linearLayoutTrainRecord.setBackgroundColor(mContext.getResources().getColor(R.color.eng_training_camp_item_test_record_odd));
                }
                final TrainingCampTrainRecord trainingCampTrainRecord = (TrainingCampTrainRecord) o;

                holder.txtTrainTime.setText(trainingCampTrainRecord.getScheduledDay());
                holder.txtTrainContent.setText(trainingCampTrainRecord.getContent());
                // Any value other than "0" counts as finished: the content turns green and becomes
                // a link to the answer screen.
                if (!trainingCampTrainRecord.getFinishOnTime().equals("0")) {//已完成
                    holder.txtTrainContent.setTextColor(mContext.getResources().getColor(R.color.txt_green));
                    holder.txtIsDone.setText("完成");
                    holder.txtTrainContent.setClickable(true);
                    //跳转到答题
                    holder.txtTrainContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the answer screen in review mode, passing the record id as pid
                            // and its camp id as cid.
                            Intent intent = new Intent(mContext, TrainingCampTestAnswerActivity.class);
                            intent.putExtra("isTestAnswer", true);
                            intent.putExtra("pid", trainingCampTrainRecord.getId());
                            intent.putExtra("cid", trainingCampTrainRecord.getCampId());
                            mContext.startActivity(intent);//看答案
                        }
                    });
                } else {
                    holder.txtTrainContent.setTextColor(mContext.getResources().getColor(R.color.eng_txt_gray));
                    holder.txtIsDone.setText("未完成");
                    // Unfinished rows are greyed and made non-clickable, so a listener left from a
                    // recycled finished row does not fire on touch.
                    holder.txtTrainContent.setClickable(false);
                }
                holder.txtIsDone.setTextColor(mContext.getResources().getColor(R.color.eng_txt_gray));
            } else if (o instanceof MessageSecurity) {
                holder.linearLayoutTestRecord.setVisibility(View.GONE);
                holder.linearLayoutTrainRecord.setVisibility(View.GONE);
                holder.linearLayoutSecurityRecord.setVisibility(View.VISIBLE);
                MessageSecurity messageSecurity = (MessageSecurity) o;
                holder.txtName.setText(messageSecurity.getName());
                // The whole phone string is one span, so a tap anywhere on it dials. The
                // LinkMovementMethod set below is what routes touches to the span.
                SpannableString spannableString = new SpannableString(messageSecurity.getPhone());
                //设置文字的单击事件
                spannableString.setSpan(new noLineClickSpan(messageSecurity.getPhone()),
                        0, messageSecurity.getPhone().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.txtPhoneNum.setText(spannableString);
                //设置TextView可点击
                holder.txtPhoneNum.setMovementMethod(LinkMovementMethod.getInstance());
                holder.txtClass.setText(messageSecurity.getGradeClass());
                // A datetime of a single space means no card swipe and shows the not-swiped text.
                // Otherwise only the last 11 characters are shown; for a 19-character value, that
                // is characters 8 to 18.
                if (" ".equals(messageSecurity.getDatetime())) {
                    holder.txtPunchTime.setText("未刷卡");
                } else {
                    String datetime = messageSecurity.getDatetime();
                    holder.txtPunchTime.setText(datetime.substring(
                            datetime.length() - 11, datetime.length()));
                }
                if (index % 2 == 0) {
                    holder.linearLayoutSecurityRecord.setBackgroundColor(mContext.getResources().getColor(R.color.eng_training_camp_item_test_record_even));
                } else {
                    holder.linearLayoutSecurityRecord.setBackgroundColor(mContext.getResources().getColor(R.color.eng_training_camp_item_test_record_odd));
                }
            }
        }
        return convertView;
    }

    /**
     * Builds a new popup on each call. The close icon dismisses it, outside taps do not, and the
     * WebView inside loads the chart for the given record.
     */
    public void initPopuptWindow(TrainingCampTestRecord trainingCampTestRecord) {
        final BasePopupWindow popupWindow = new BasePopupWindow(mContext);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_training_camp_test, null, false);
        popupWindow.setContentView(rootView);
        //点击弹出窗体外部不关闭
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        //关闭图标
        ImageView imgClose = rootView.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // JavaScript is on for the page and for the bridge. Pinch zoom is allowed while the
        // on-screen zoom buttons are hidden on API 11 and later. Caching is off, so each open
        // fetches the chart again.
        WebView webView = (WebView) rootView.findViewById(R.id.web_view_test_result);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 19
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // chromium, enable HTML5 Remote debugging
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        // Because the later call wins, SINGLE_COLUMN replaces the NORMAL layout set above.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every navigation is handled here, and returning true stops the WebView from loading it
        // itself. https links to the chart host reload in place, anything else goes to another
        // app, and if no app handles it the exception is only logged.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isPageUrl(url)) {
                    view.loadUrl(url);// 使用当前WebView处理跳转
                } else {
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;// true表示此事件在此处被处理，不需要再广播
            }
        });
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Page scripts reach the bridge as window.Android; a fresh bridge is made for each popup.
        baseWebAppInterface = new WebAppInterface(mContext);
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
        // The query carries the current role id and type from RequestUtil, then the record's
        // grade, t1 to t3 and f1 to f3, in that order.
        webView.loadUrl(HISTOGRAM_URL + "?roleId=" +
                RequestUtil.getRoleId() + "&roleType=" + RequestUtil.getRoleType() + "&grade=" +
                trainingCampTestRecord.getGrade() + "&t1=" + trainingCampTestRecord.getT1() + "&t2=" + trainingCampTestRecord.getT2() +
                "&t3=" + trainingCampTestRecord.getT3() + "&f1=" + trainingCampTestRecord.getF1() + "&f2=" + trainingCampTestRecord.getF2() + "&f3=" + trainingCampTestRecord.getF3());
        // Centres the popup over the window that holds the constructor's layout.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * True only for a non-null https URL whose host equals the chart host, ignoring case. An http
     * link to the same host, or an https link elsewhere, gives false.
     */
    private static boolean isPageUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = Uri.parse(HISTOGRAM_URL).getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null && host.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Colours the phone number green without an underline and, on tap, opens the dialer prefilled
     * with it. ACTION_DIAL only fills in the number and does not place the call.
     */
    private class noLineClickSpan extends ClickableSpan {
        String mPhone;

        public noLineClickSpan(String phone) {
            this.mPhone = phone;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.txt_green));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone));
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果Activity不是在activity的任务栈里打开的,要加设FLAG_ACTIVITY_NEW_TASK标志
            mContext.startActivity(dialIntent);
        }
    }


    /**
     * JavaScript bridge for the chart page. On API 17 and later, only methods marked
     * JavascriptInterface can be called from page scripts, and those calls arrive on a WebView
     * background thread.
     */
    public class WebAppInterface extends BaseWebAppInterface {
        public WebAppInterface(Context c) {
            super(c);
        }

        /**
         * 提示框
         */
        @JavascriptInterface
        public void showConfirmDialog(final String content) {
            // Shows content as the dialog message with a single OK button; confirming opens the
            // my-plan screen with isMyPlan set.
            MaterialResultDialogUtil.ConfirmListerner confirmListerner = new MaterialResultDialogUtil.ConfirmListerner() {
                @Override
                public void onConfirm() {
                    // 跳转到我的计划
                    Intent intent = new Intent(mContext, TrainingCampMyPlanActivity.class);
                    intent.putExtra("isMyPlan", true);
                    mContext.startActivity(intent);
                }
            };
            MaterialResultDialogUtil.showDialog((Activity) mContext, content, "确定", confirmListerner);
        }

        /**
         * 提示框
         */
        @Override
        @JavascriptInterface
        public void showDialog(final String content) {
            // Overrides the base dialog with a short toast of the given text.
            Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Record rows fill the record fields and placeholder rows fill only noDataRootLayout, so the
     * fields of the other kind stay null.
     */
    class ViewHolder {
        private TextView txtId;//第几次
        private TextView txtSeeDetails;//查看详情
        private TextView txtTime;//时间

        private LinearLayout linearLayoutTestRecord;//试卷记录
        private LinearLayout linearLayoutTrainRecord;//训练记录
        private LinearLayout linearLayoutSecurityRecord;//安全记录
        private TextView txtTrainTime;
        private TextView txtTrainContent;
        private TextView txtIsDone;//是否做了训练

        private LinearLayout noDataRootLayout;
        private TextView txtName;
        private TextView txtClass;
        private TextView txtPhoneNum;
        private TextView txtPunchTime;
    }
}
