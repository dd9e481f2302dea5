/*
 * Menu screen with six entries, each launching another activity. Four of them open
 * TestPaperComposeActivity with a "Type" extra from 10007 to 10010. On each onResume,
 * initCombinedPapersSize(1) posts a request to "ttl/paper/count" through RequestUtil with
 * weakRequestHandler. Its parser packs uploadCount and composedCount into a Bundle.
 * handlerRequestResult writes those counts into two TextViews for LOAD_COMPLETE messages. Message
 * codes 100, 200, 300 and 600 show or dismiss a progress dialog, and the last two also show an
 * error toast. Statistics follow the same send-on-create, update-on-leave pattern as the other
 * screens.
 */
package com.tortator.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.testcompose.TestPaperComposeActivity;
import com.tortator.testexercise.TestExerciseDoActivity;
import com.tortator.testpaper.TestPaperCombineActivity;
import com.altavio.youxuetong.R;

import org.json.JSONObject;

public class TopicTestPaperActivity extends BaseActivity implements View.OnClickListener,
        AppStatistics {
    private LinearLayout lyQuestionBank;//考试题库
    private LinearLayout lyCombinedPapers;//组卷
    private LinearLayout lyTime;//限时练习
    private LinearLayout lyComprehensive;// 综合练习
    private LinearLayout lyQuestion;//名校试题
    private LinearLayout lyUnloadedPapers;//已上传试卷
    private TextView txtCombinedPapersCount;
    private TextView txtUploadedPapersCount;
    /**
     * Equals the argument onResume passes to initCombinedPapersSize, so the request's message
     * comes back with this what value.
     */
    private final int LOAD_COMPLETE = 1;
    /**
     * Created anew for each 100 message and only dismissed on 200, 300 or 600.
     */
    private ProgressDialog progressDialog;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    HomePageHelper helper = new HomePageHelper(weakRequestHandler,this);

    public TopicTestPaperActivity() {
    }

    @Override
    protected void handlerRequestResult(Message msg) {

        // The base class handles the message first; the switch then handles the codes this screen
        // knows, and any others pass through untouched.
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case LOAD_COMPLETE:
                Bundle bundle = msg.getData();
                int uploadCount = bundle.getInt("uploadCount");
                int composedCount = bundle.getInt("composedCount");
                // Prefixing "" turns the int into text; setText with a bare int would treat it as
                // a string resource id.
                txtUploadedPapersCount.setText("" + uploadCount);
                txtCombinedPapersCount.setText("" + composedCount);
                Log.i("已上传试卷数量：",""+uploadCount);
                Log.i("组卷记录数量：",""+composedCount);
                break;
            case 100:
                showProgressDialog();
                break;
            case 200:
                // The null check covers a 200, 300 or 600 arriving before any 100 has created the
                // dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case 300:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "服务器出错", Toast.LENGTH_SHORT).show();
                break;
            case 600:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_test_paper);
        statsSend();
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText("");
        // Updates statistics before finishing, the same order onBackPressed uses.
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsUpdate();
                finish();
            }
        });
        topBar.getTitleTextView().setText("选题组卷");
        topBar.getTitleTextView().getPaint().setFakeBoldText(true);
        topBar.getTitleTextView().setTextSize(17);
        topBar.getTitleTextView().setTextColor(this.getResources().getColor(R.color.topic_test_paper));

        initView();
        initData();
    }

    public void initView() {
        lyQuestionBank = (LinearLayout) findViewById(R.id.ly_exam_question_bank);
        lyCombinedPapers = (LinearLayout) findViewById(R.id.ly_combined_papers);
        lyTime = (LinearLayout) findViewById(R.id.ly_time_exercises);
        lyComprehensive = (LinearLayout) findViewById(R.id.ly_comprehensive_practices);
        lyQuestion = (LinearLayout) findViewById(R.id.ly_elite_school_questions);
        lyUnloadedPapers = (LinearLayout) findViewById(R.id.ly_uploaded_papers);
        txtCombinedPapersCount = (TextView) findViewById(R.id.txt_combined_papers_count);
        txtUploadedPapersCount = (TextView) findViewById(R.id.txt_uploaded_papers_count);
        lyQuestionBank.setOnClickListener(this);
        lyCombinedPapers.setOnClickListener(this);
        lyTime.setOnClickListener(this);
        lyComprehensive.setOnClickListener(this);
        lyQuestion.setOnClickListener(this);
        lyUnloadedPapers.setOnClickListener(this);
    }

    public void initData() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_exam_question_bank:
                //题库
                Intent examIntent = new Intent(this, TestExerciseDoActivity.class);
                startActivity(examIntent);
                break;
            case R.id.ly_combined_papers:
                //组卷记录
                Intent combinedPapers = new Intent(this, TestPaperCombineActivity.class);
                startActivity(combinedPapers);

                break;
            case R.id.ly_time_exercises:
                //限时练习
                Intent timeExercises = new Intent(this, TestPaperComposeActivity.class);
                // The Type values 10007 to 10010 tell the shared TestPaperComposeActivity which of
                // the four entries opened it.
                timeExercises.putExtra("Type", 10007);
                startActivity(timeExercises);

                break;
            case R.id.ly_comprehensive_practices:
                //综合练习
                Intent combinedPractices = new Intent(this, TestPaperComposeActivity.class);
                combinedPractices.putExtra("Type", 10008);
                startActivity(combinedPractices);

                break;
            case R.id.ly_elite_school_questions:
                //名校试题
                Intent eliteSchoolQuestion = new Intent(this, TestPaperComposeActivity.class);
                eliteSchoolQuestion.putExtra("Type", 10009);
                startActivity(eliteSchoolQuestion);
                break;
            case R.id.ly_uploaded_papers:
                //已上传试卷

                Intent downloadIntent = new Intent(this, TestPaperComposeActivity.class);
                downloadIntent.putExtra("Type", 10010);
                startActivity(downloadIntent);
                break;
        }
    }

    /**
     * what is passed unchanged to RequestUtil.getRequestData as the message code for the reply.
     * The params are single-quoted JSON-like text built by concatenation; with role id 12 and role
     * type 2 it reads {'operatorId':'12','operatorType':'2'}.
     */
    public void initCombinedPapersSize(int what) {
        String params = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject result) throws Exception {
                Bundle bundle = null;
                // The bundle stays null unless the reply holds both uploadCount and composedCount;
                // one key alone yields no bundle.
                if (result.has("uploadCount") && result.has("composedCount")) {
                    int uploadCount = result.getInt("uploadCount");
                    int composedCount = result.getInt("composedCount");
                    bundle = new Bundle();
                    bundle.putInt("uploadCount", uploadCount);
                    bundle.putInt("composedCount", composedCount);

                }
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/paper/count", params, what, jsonInterfaceListener);

    }

    private void showProgressDialog() {
        // Each call builds a new dialog and replaces the reference held in progressDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        // Touching outside the dialog does not close it; only a 200, 300 or 600 message dismisses
        // it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the counts load on
        // entry and again on each return.
        initCombinedPapersSize(1);
    }

    @Override
    public void statsSend() {
        // Sends the APP_STATISTICS_SEND record with the fixed code 206 through helper.
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 206);

    }

    @Override
    public void statsUpdate() {
        // statisticId is inherited; the update with code 801 is skipped while it is null.
        if(statisticId!=null)
        helper.appStatisticUpdate(801,statisticId);
    }

    @Override
    public void onBackPressed() {
        // Statistics are updated before super finishes the activity.
        statsUpdate();
        super.onBackPressed();
    }

    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }


}
