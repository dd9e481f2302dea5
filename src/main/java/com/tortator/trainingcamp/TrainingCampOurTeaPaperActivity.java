/*
 * Shows a training-camp test paper in a WebView for a chosen grade and stage. onCreate reads
 * campId from the intent, sets up the WebView and requests the camp's grade and stage tree. The
 * parse listener fills tempArrayGradeStage, and the LOAD_COMPLETE case of handlerRequestResult
 * then picks the first grade and its first stage, stores their ids and loads the paper URL.
 * Tapping the grade or stage label opens a popup list, and a pick updates the same fields and
 * reloads the paper. A spinning image follows page-load progress, and request codes 100, 200, 300
 * and 600 show or dismiss a progress dialog.
 */
package com.tortator.trainingcamp;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.adapter.GradeListViewAdapter;
import com.tortator.bean.TrainingCampGradeStage;
import com.tortator.bean.TrainingCampStage;
import com.tortator.core.RequestUtil;
import com.tortator.core.RequestUtil.ParseJsonInterfaceListener;
import com.altavio.youxuetong.R;
import com.zalterix.moments.widget.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingCampOurTeaPaperActivity extends BaseActivity implements OnClickListener{
    /**
     * Holds the TrainingCampStage items of the currently selected grade; the stage popup is built
     * from it and its positions index into it.
     */
    private List<Object> stageList;
    /**
     * String forms of the selected stage's id and testId, sent as sid and tid; both are set to
     * null when the selected grade has no stages.
     */
    private String stageTeaId;
    private String testId;
    private int campId;
    private ProgressDialog  progressDialog;
    private ListView mListView;
    private BasePopupWindow mPopupWindow;
    private View view;
    private ImageView imageView;
    /**
     * Filled by onParse with one TrainingCampGradeStage per grade; grade popup positions index
     * into this list.
     */
    private List<Object> tempArrayGradeStage;
    private TextView txtSelectGrade,txtSelectStage;
    private WebView webViewPaper;
    /**
     * Passed as the status of the stage request so that handlerRequestResult can tell the parsed
     * grade data apart from the other codes.
     */
    private final int LOAD_COMPLETE = 1;
    private Animation operatingAnim;
    /**
     * Handler given to the stage data request of this screen.
     */
    WeakRequestHandler weakRequestHandler=new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch(msg.what)
        {
            case 200:
                if(progressDialog!=null)
                {
                    progressDialog.dismiss();
                }
                break;
            case 300:
                if(progressDialog!=null)
                {
                    progressDialog.dismiss();
                }
                break;
            case 100:
                showProgressDialog();
                break;
            case 600:
                if(progressDialog!=null)
                {
                    progressDialog.dismiss();
                }
                break;
            case LOAD_COMPLETE:
                // With no grades parsed, nothing is selected and no paper URL is loaded.
                if(tempArrayGradeStage==null||tempArrayGradeStage.isEmpty()){
                    break;
                }
                // This fresh list is replaced at once by the first grade's own stage list.
                stageList =new ArrayList<Object>();
                stageList = ((TrainingCampGradeStage)tempArrayGradeStage.get(0)).getStages();
                txtSelectGrade.setText(((TrainingCampGradeStage)tempArrayGradeStage.get(0)).getName());
                setStageList(stageList);
                // Example: if the first stage has id 12 and testId 305, stageTeaId becomes "12",
                // testId becomes "305", and the URL carries tid=305&sid=12.
                if(((TrainingCampGradeStage)tempArrayGradeStage.get(0)).getStages().size()>0){
                    txtSelectStage.setText(((TrainingCampStage)getStageList().get(0)).getName());
                    setTestId(""+((TrainingCampStage)stageList.get(0)).getTestId());
                    setStageTeaId(""+((TrainingCampStage)stageList.get(0)).getId());
                }else{
                    txtSelectStage.setText("");
                    setTestId(null);
                    setStageTeaId(null);
                }
                // Called in both branches, so a first grade with no stages still loads the URL,
                // and string concatenation writes the text null for tid and sid.
                loadUrl();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before initWebSetting and initData because both use webViewPaper and
        // imageView, and campId is read before initData because the request body includes it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_training_camp_our_tea_paper);
        TopNavigationBar navigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        navigationBar.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view = findViewById(R.id.view);
        txtSelectGrade = (TextView) findViewById(R.id.txt_select_grade);
        txtSelectStage = (TextView) findViewById(R.id.txt_select_stage);
        txtSelectGrade.setOnClickListener(this);
        txtSelectStage.setOnClickListener(this);
        webViewPaper =(WebView)findViewById(R.id.web_view_paper);
        imageView=(ImageView)findViewById(R.id.img_rotate);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        AccelerateInterpolator lan = new AccelerateInterpolator();
        operatingAnim.setInterpolator(lan);
        if (operatingAnim != null) {
            // The spinner starts here so it is visible before the first progress callback arrives.
            imageView.startAnimation(operatingAnim);
        }
        if(getIntent()!=null){
            campId =getIntent().getExtras().getInt("campId");
        }
        initWebSetting();
        initData();
    }
    /**
     * Zoom is enabled but the on-screen zoom controls are hidden from Honeycomb on, wide viewport
     * plus overview mode fit the page to the screen width, and no-cache mode makes each load fetch
     * the paper again.
     */
    public void initWebSetting(){
        WebSettings webSettings = webViewPaper.getSettings();
        if (Build.VERSION.SDK_INT >= 19) {
            // Content debugging for every WebView is turned on in debuggable builds only, on API 19 and later.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        // Pages loaded from file URLs may not read other files or reach other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        webViewPaper.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every link is loaded in this same WebView, and returning true keeps the navigation here
        // instead of handing the URL elsewhere.
        webViewPaper.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webViewPaper.getSettings().setDefaultTextEncodingName("UTF-8");
    }
    /**
     * Builds the paper address from the role id and role type, testId as tid, stageTeaId as sid
     * and campId as cid; the values are appended without URL encoding.
     */
    public void loadUrl(){
        String tempUrl="https://api.example/mobileservice/ttl/camp/school/testPaperContent.do?oid="+
            RequestUtil.getRoleId()+"&otype="+RequestUtil.getRoleType()+"&tid="+getTestId()+"&sid="+getStageTeaId()+"&cid="+campId;
        webViewPaper.loadUrl(tempUrl);
    }
    public void initData(){
        // At 100% the spinner is hidden and its animation stopped; below that it is shown and
        // restarted only when currently hidden, so each progress step does not restart the
        // animation.
        webViewPaper.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress == 100){
                    imageView.setVisibility(View.INVISIBLE);
                    imageView.clearAnimation();
                }else{
                    if(View.INVISIBLE == imageView.getVisibility()){
                        imageView.setVisibility(View.VISIBLE);
                        if (operatingAnim != null) {
                            imageView.startAnimation(operatingAnim);
                        }

                    }
                }
                // 加载到100%时隐藏旋转的加载图标
                super.onProgressChanged(view, newProgress);
            }
        });
        // The data request is sent last, after the chrome client is attached.
        initTeaStageDataRequest(LOAD_COMPLETE);
    }

    @Override
    public void onClick(View v) {
        // Grade taps list all grades, stage taps list the current stageList; initPopupWindow
        // returns on a null list, so taps before the data arrives do nothing.
        switch(v.getId())
        {
            case R.id.txt_select_grade:
                initPopupWindow(tempArrayGradeStage,true);
                break;
            case R.id.txt_select_stage:
                initPopupWindow(getStageList(),false);
                break;
        }
    }
    /**
     * The body is a JSON-like string with single quotes carrying role id, role type and campId;
     * status goes to RequestUtil together with the handler, and the only caller here passes
     * LOAD_COMPLETE.
     */
    public void initTeaStageDataRequest(int status) {
        String requestAction="ttl/camp/stage";
        String requestBody="{'operatorId':'"+RequestUtil.getRoleId()+"','operatorType':'"+RequestUtil.getRoleType()+"','campId':'"+campId+"'}";
        ParseJsonInterfaceListener listener = new ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jSon) throws Exception {
                // The grade list is rebuilt on every response; with no grades key it stays empty,
                // and the LOAD_COMPLETE case then does nothing.
                tempArrayGradeStage =new ArrayList<Object>();
                if(jSon.has("grades"))
                {
                    JSONArray arrayGrade=jSon.getJSONArray("grades");
                    for(int i=0;i<arrayGrade.length();i++){
                        JSONObject jsonGrade = arrayGrade.getJSONObject(i);
                        TrainingCampGradeStage tempGradeSatge = new TrainingCampGradeStage();
                        // Each grade needs id, name and stages, and each stage needs id, name and
                        // testId; getInt, getString and getJSONArray throw when a key is missing,
                        // which onParse passes on.
                        tempGradeSatge.setId(jsonGrade.getInt("id"));
                        tempGradeSatge.setName(jsonGrade.getString("name"));
                        JSONArray arrayStage=jsonGrade.getJSONArray("stages");
                        List<Object> templistStage =new ArrayList<>();
                        for(int j=0;j<arrayStage.length();j++){
                            JSONObject jsonStage = arrayStage.getJSONObject(j);
                            TrainingCampStage tempCampStage = new TrainingCampStage();
                            tempCampStage.setId(jsonStage.getInt("id"));
                            tempCampStage.setName(jsonStage.getString("name"));
                            tempCampStage.setTestId(jsonStage.getInt("testId"));
                            templistStage .add(tempCampStage);
                        }
                        tempGradeSatge.setStages(templistStage);
                        tempArrayGradeStage.add(tempGradeSatge);
                    }
                }
                // No Bundle is returned; the results live in tempArrayGradeStage.
                return null;
            }
        };

        RequestUtil.getRequestData(weakRequestHandler, requestAction, requestBody, status, listener);
    }
    /**
     * A new full-screen popup is built on every call; isGrade decides whether a tapped position
     * indexes the grade list or stageList.
     */
    public void initPopupWindow(List<Object> listSelect,final boolean isGrade )
    {
        if(listSelect==null){
            return;
        }
        mPopupWindow=new BasePopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_training_camp_new_plan, null);
        mPopupWindow.setContentView(view);
        mListView = (ListView)view.findViewById(R.id.lv_select);
        mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
        mPopupWindow.setmShowAlpha(1.0f);
        GradeListViewAdapter adapterSelect = new GradeListViewAdapter(this, listSelect);
        mListView.setAdapter(adapterSelect);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // The row's ViewHolder is read from the item view's tag to mark the tapped row
                // green with its check image.
                Object obj= itemView.getTag();
                GradeListViewAdapter.ViewHolder holder=(GradeListViewAdapter.ViewHolder)obj;
                holder.getTxtContent().setTextColor(getResources().getColor(R.color.txt_green));
                holder.getImgSelect().setVisibility(View.VISIBLE);
                if(mPopupWindow!=null)
                {
                    mPopupWindow.dismiss();
                    // Picking a grade swaps in its stages and selects the first one; a grade
                    // without stages clears both ids and shows a toast without reloading, so the
                    // previously loaded paper stays on screen.
                    if(isGrade){
                        txtSelectGrade.setText(((TrainingCampGradeStage)tempArrayGradeStage.get(position)).getName());
                        setStageList(((TrainingCampGradeStage)tempArrayGradeStage.get(position)).getStages());
                        if(((TrainingCampGradeStage)tempArrayGradeStage.get(position)).getStages().size()>0){
                            txtSelectStage.setText(((TrainingCampStage)getStageList().get(0)).getName());
                            setTestId(""+((TrainingCampStage)stageList.get(0)).getTestId());
                            setStageTeaId(""+((TrainingCampStage)stageList.get(0)).getId());
                            loadUrl();
                        }else{
                            txtSelectStage.setText("");
                            setTestId(null);
                            setStageTeaId(null);
                            Toast.makeText(TrainingCampOurTeaPaperActivity.this, "该年级没有开通训练营,无法查看试卷", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // The position indexes stageList, the same list the adapter was built
                        // from, so the row text and the stored ids refer to the same stage.
                        txtSelectStage.setText(holder.getTxtContent().getText().toString());
                        setStageTeaId(""+((TrainingCampStage)stageList.get(position)).getId());
                        setTestId(""+((TrainingCampStage)stageList.get(position)).getTestId());
                        loadUrl();
                    }
                }
            }
        });
        // Anchored below the layout view held in the view field; the local inflated view declared
        // above shadows that field, so this.view is used.
        mPopupWindow.showAsDropDown(this.view);
    }

    private void showProgressDialog()
    {
        // A new dialog replaces the stored one on each call, and only the latest is dismissed by
        // handlerRequestResult.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * stageList is read by the stage popup and by the selection code, and is replaced whenever a
     * grade is chosen.
     */
    public List<Object> getStageList() {
        return stageList;
    }

    public void setStageList(List<Object> stageList) {
        this.stageList = stageList;
    }

    public String getStageTeaId() {
        return stageTeaId;
    }

    public void setStageTeaId(String stageTeaId) {
        this.stageTeaId = stageTeaId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }
}
