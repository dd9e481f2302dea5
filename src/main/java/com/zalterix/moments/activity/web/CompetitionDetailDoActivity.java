/*
 * Shows the detail page for one competition activity, read from the CompetitionActivityBean passed
 * in the intent. The top bar offers joining, the class ranking, or a popup with both, depending on
 * the bean's isShow and isShowClassRank flags. A join request can come from the top bar, the popup
 * or the page's attendActivity call. Type 0 goes to activity/stage/get and type 1 to
 * activity/attend. Replies come back to handlerRequestResult, tagged with the request's what code,
 * which opens the next screen on success or shows the server's state text in a dialog. onCreate
 * runs initView before initData because initData needs the bean and the bridge that initView
 * creates.
 */
package com.zalterix.moments.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.core.WeakRequestHandler;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.competition.ClassRankActivity;
import com.zalterix.moments.activity.competition.CompetitionActivityBean;
import com.zalterix.moments.activity.competition.CompetitionAdministratorActivity;
import com.zalterix.moments.activity.competition.CompetitionStudentActivity;
import com.zalterix.moments.activity.moments.ClassMomentsActivity;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.ShowPopWindowUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompetitionDetailDoActivity extends BaseWebActivity {
    /**
     * Request tags passed as the what code so handlerRequestResult can tell which reply it got.
     * They must differ from 100, which carries the progress dialog state.
     */
    private static final int BASE_INIT_DATA_COMPELETE = 1;
    private static final int COMPETITION_PRAISE_COMPELETE = 2;

    private CompetitionActivityBean competitionActivityBean;
    private Handler myHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);
        super.initLoading();
        myHandler = new Handler();
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        // Registered under the name "Android" before any page loads, so the page's script can call
        // getId, getType, getContentDo and attendActivity.
        baseWebAppInterface = new CommonAppInterface(this);
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
        // The caller must pass the bean under this key; every method below dereferences it without
        // a null check.
        competitionActivityBean = (CompetitionActivityBean) getIntent().getSerializableExtra("COMPETITIONACTIVITYBEAN");
        Log.e("CompetitionDetail_bean", competitionActivityBean.toString());
        topBar.getRightButton().setText("我要参加");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        // Picks one action per click. If isShow is set, type 0 checks the activity stage and type
        // 1 sends the attend request. Otherwise, when the class ranking is allowed, it opens
        // ClassRankActivity with the activity id and title.
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (competitionActivityBean.isShow() && competitionActivityBean.getType() == 0) {
                    initListDataRequest(BASE_INIT_DATA_COMPELETE);
                } else if (competitionActivityBean.isShow() && competitionActivityBean.getType() == 1) {
                    attentDataRequest(COMPETITION_PRAISE_COMPELETE);
                } else if (competitionActivityBean.isShowClassRank()) {
                    Intent intent = new Intent(CompetitionDetailDoActivity.this, ClassRankActivity.class);
                    intent.putExtra("Id", competitionActivityBean.getId());
                    intent.putExtra("Name", competitionActivityBean.getTitle());
                    startActivity(intent);
                }
            }
        });
        // When neither joining nor the ranking applies, the text button is hidden. The ranking
        // case instead adds a popup menu behind the image button.
        if (competitionActivityBean.isShow()) {
            topBar.getRightButton().setText("我要参加");
            topBar.getRightButton().setVisibility(View.VISIBLE);
        } else if (competitionActivityBean.isShowClassRank()) {
            topBar.getRightButton().setText("活动成绩");
            topBar.getRightButton().setVisibility(View.VISIBLE);
            topBar.getRightButton().setVisibility(View.INVISIBLE);
            final List<String> list = new ArrayList<String>();
            list.add("活动成绩");
            list.add("我要参加");

            // 点击事件
            final ShowPopWindowUtil.MyItemClickListener myItemClickListener = new ShowPopWindowUtil.MyItemClickListener() {
                @Override
                public void onClick(int position) {
                    if (position == 0) {
                        if (competitionActivityBean.isShowClassRank()) {
                            Intent intent = new Intent(CompetitionDetailDoActivity.this, ClassRankActivity.class);
                            intent.putExtra("Id", competitionActivityBean.getId());
                            intent.putExtra("Name", competitionActivityBean.getTitle());
                            startActivity(intent);
                        }
                    } else if (position == 1) {
                        if (competitionActivityBean.getType() == 0) {
                            initListDataRequest(BASE_INIT_DATA_COMPELETE);
                        } else if (competitionActivityBean.getType() == 1) {
                            attentDataRequest(COMPETITION_PRAISE_COMPELETE);
                        }
                    }
                }
            };
            topBar.getRightImageButton().setVisibility(View.VISIBLE);
            topBar.getRightImageButton().setImageResource(R.drawable.ms_competition_plus);
            topBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is anchored to the right text button and built from the two
                    // entries in list.
                    ShowPopWindowUtil.showPopupWindow(topBar.getRightButton(), -46, 105, CompetitionDetailDoActivity.this, list, R.layout.ms_lesson_pop_item_text, myItemClickListener);
                }
            });

        } else {
            topBar.getRightButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        topBar.setTitleText("活动详情");
        // The keys must match the ones CommonAppInterface.getId and getType read. The values are
        // stringified, so id 12 and type 1 give "12" and "1".
        Bundle bundle = new Bundle();
        bundle.putString("StringKey", String.valueOf(competitionActivityBean.getId()));
        bundle.putString("StringType", String.valueOf(competitionActivityBean.getType()));
        baseWebAppInterface.setBundle(bundle);
        webView.loadUrl("file:///android_asset/html/ms_competition.html");
        ((CommonAppInterface) baseWebAppInterface).setPerformJoinCompetition(new PerformJoinCompetition() {
            @Override
            public void join() {
                if (competitionActivityBean.getType() == 0) {
                    initListDataRequest(BASE_INIT_DATA_COMPELETE);
                } else if (competitionActivityBean.getType() == 1) {
                    attentDataRequest(COMPETITION_PRAISE_COMPELETE);
                }

            }
        });
        // After every page load, the page's showAttend function is called, but only when the bean
        // allows joining or the ranking.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (competitionActivityBean.isShowClassRank() || competitionActivityBean.isShow()) {
                    webView.loadUrl("javascript:showAttend();");
                }

            }
        });
    }

    /**
     * 接口监听实现
     */
    public interface PerformJoinCompetition {
        void join();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen comes back to the foreground, it runs the page's messageCount
        // function. It is posted so the call happens after onResume has finished.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:messageCount()");
                Log.e("LOG", "刷新评论数");
            }
        });
    }

    /**
     * 判断活动状态
     *
     * @param what
     */
    public void initListDataRequest(int what) {
        String roleId = RequestUtil.getRoleId();
        String roleType = RequestUtil.getRoleType();
        // Builds a single-quoted JSON-like body by concatenation. For example, roleId "5",
        // roleType "2" and id 7 give {'roleId':'5','roleType':'2','activityId':'7'}.
        String str = "{'roleId':'" + roleId + "',"
                + "'roleType':'" + roleType + "',"
                + "'activityId':'" + competitionActivityBean.getId() + "'}";
        // Turns the reply into a Bundle: result "success" becomes State "1", and otherwise State
        // holds the server's state text, which is later shown in the failure dialog.
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObject.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                } else {
                    bundle.putString("State", jsonObject.getString("state"));
                }
                return bundle;
            }
        };
        // The reply returns through weakRequestHandler tagged with what, and is handled in the
        // BASE_INIT_DATA_COMPELETE branch of handlerRequestResult.
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "activity/stage/get", str, what, listener);
    }

    /**
     * 参加活动
     *
     * @param what
     */
    public void attentDataRequest(int what) {
        String roleId = RequestUtil.getRoleId();
        String roleType = RequestUtil.getRoleType();
        // Same body as the stage check, plus activityType taken from the bean's type.
        String str = "{'roleId':'" + roleId + "',"
                + "'roleType':'" + roleType + "',"
                + "'activityId':'" + competitionActivityBean.getId() + "',"
                + "'activityType':'" + competitionActivityBean.getType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObject.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                } else {
                    bundle.putString("State", jsonObject.getString("state"));
                    // isAttend is copied only on failure. handlerRequestResult uses a value of "1"
                    // to open the class moments screen even though the attend call did not
                    // succeed.
                    if (jsonObject.has("isAttend")) {
                        bundle.putString("isAttend", jsonObject.getString("isAttend"));
                    } else {
                        bundle.putString("sAttend", "0");
                    }
                }
                return bundle;
            }
        };
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "activity/attend", str, what, listener);
    }


    /**
     * The handler passed to every request in this class. Its replies reach handlerRequestResult,
     * keyed by the what code.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Intent intent = null;
        switch (msg.what) {

            // 请求进度对话框状态
            case 100:
                // Message 100 carries an Integer state in obj. States 1 and 2 show the same
                // "requesting" dialog, and any other value shows nothing.
                int state = (Integer) msg.obj;
                if (state == 1) {
                    RequestUtil.showDialog(CompetitionDetailDoActivity.this, "正在请求...");
                } else if (state == 2) {
                    RequestUtil.showDialog(CompetitionDetailDoActivity.this, "正在请求...");
                }
                break;
            case BASE_INIT_DATA_COMPELETE:
                Bundle bundle = msg.getData();
                String state1 = bundle.getString("State");
                // On success, type 0 sends managers to CompetitionAdministratorActivity and
                // everyone else to CompetitionStudentActivity, each with the activity id.
                if ("1".equals(state1)) {
                    if (competitionActivityBean.getType() == 0) {
                        if (competitionActivityBean.isManager()) {
                            intent = new Intent(CompetitionDetailDoActivity.this, CompetitionAdministratorActivity.class);
                        } else {
                            intent = new Intent(CompetitionDetailDoActivity.this, CompetitionStudentActivity.class);
                        }
                        intent.putExtra("Id", competitionActivityBean.getId());
                    }
                    startActivity(intent);

                } else {
                    // On failure, the State text from the server is shown in a dialog with a
                    // single confirm button.
                    MaterialResultDialogUtil.showDialog(CompetitionDetailDoActivity.this, state1, "确定");
                }
                break;
            case COMPETITION_PRAISE_COMPELETE:
                bundle = msg.getData();
                state1 = bundle.getString("State");
                if ("1".equals(state1)) {
                    if (competitionActivityBean.getType() == 1) {
                        intent = new Intent(CompetitionDetailDoActivity.this, ClassMomentsActivity.class);
                    }
                    startActivity(intent);
                } else {
                    // A failed attend reply whose isAttend is "1" still opens
                    // ClassMomentsActivity. Any other failure shows the server's state text.
                    if (bundle.containsKey("isAttend") && bundle.getString("isAttend").equals("1")) {
                        startActivity(new Intent(CompetitionDetailDoActivity.this, ClassMomentsActivity.class));
                    } else {
                        MaterialResultDialogUtil.showDialog(CompetitionDetailDoActivity.this, state1, "确定");
                    }
                }
                break;
        }
    }
}
