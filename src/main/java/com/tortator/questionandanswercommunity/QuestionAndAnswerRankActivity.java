/*
 * Shows a ranking of users by question count for one grade, loaded page by page from a server.
 * onCreate builds the views, then initData requests the grade list, and that reply makes the
 * handler request ranks for the current grade. Each rank request takes a new sequence number. The
 * parse callback stores its rows in tempArray only while it is still the latest request, and
 * handlerRequestResult drops stale replies before it replaces or appends mList. Tapping the title
 * opens a popup of grade names, and choosing one reloads the ranks for that grade.
 */
package com.tortator.questionandanswercommunity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.adapter.RankListViewAdapter;
import com.tortator.bean.QuestionAndAnswerRank;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAndAnswerRankActivity extends BaseActivity implements
View.OnClickListener,PullToRefreshLayout.OnRefreshListener{
	private boolean isLoadingData = false;
	private RankListViewAdapter mAdapter;
	private TextView txtClassTitle;
	private PullToRefreshLayout mRefreshLayout;
	private PullListView listViewRank;
	private ProgressDialog progressDialog;// 加载的弹出框
	private List<QuestionAndAnswerRank> mList;
	private ImageView imgPublisMoment,imgChooseLabel;
	private PopupWindow popupWindow;
	/**
	 * Request codes passed as the message what value, so handlerRequestResult can tell which
	 * request a reply belongs to and whether to replace or append rows.
	 */
	private static final int GRADE_LIST_LOAD_COMPLETE = 1;//获取年级列表
	private static final int RANK_LOAD_COMPLETE = 2;//排名列表
	private final int LOAD_MORE_COMPLETE = 3;//加载更多
	private static final int REFRESH_COMPLETE = 4;//刷新完成
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * Rows parsed from the latest rank reply, handed from the parse callback to the handler; it is
	 * cleared after a replace but kept after an append, where its size decides whether pull-up
	 * stays on.
	 */
	private List<QuestionAndAnswerRank> tempArray;
	/**
	 * Incremented by every rank request; a reply whose bundle carries another number is ignored.
	 * Example: a refresh takes 3, then a grade change takes 4; when the reply for 3 arrives, 3
	 * differs from 4 and it is dropped.
	 */
	private volatile int rankRequestSeq = 0;//最近一次排名请求序号
	/**
	 * Sent to the server as the page size and used as the threshold for allowing pull-up loading.
	 */
	private int pageSize=10;
	private String grade="";
	/**
	 * Parallel lists filled from the grade reply in response order; popup position i shows name i
	 * and selects value i.
	 */
	List<String> gradeValueList = new ArrayList<String>();
	List<String> gradeNameList = new ArrayList<String>();
	Map<String,String> tempMap;
	
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case GRADE_LIST_LOAD_COMPLETE://得到年级
			Bundle bundle1 = msg.getData();
			// The flag is true when the server returned tokenValid "0"; the user sees the server's
			// state text and the application's tokenValid() is called instead of loading ranks.
			if(bundle1.getBoolean("tokenValid",false)==true){
				Toast.makeText(this, bundle1.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			}else{
				// The first rank load waits for the grade reply, so the popup has names by the
				// time ranks show.
				initRankData(grade,RANK_LOAD_COMPLETE);
			}
			break;
		case RANK_LOAD_COMPLETE:
			Bundle bundle = msg.getData();
			// Default -1 never matches, because the first request already raises the counter to 1.
			if(bundle.getInt("rankSeq",-1)!=rankRequestSeq){
				break;
			}
			if(bundle.getBoolean("tokenValid",false)==true){
				Toast.makeText(this, bundle.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			}else{
				// A fresh load replaces the whole list rather than appending to it.
				if (this.tempArray != null) {
					mList.clear();
					mList.addAll(tempArray);
					mAdapter.notifyDataSetChanged();
					this.tempArray = null;
				}
				onLoad();
				if(mList.size()>=0){
					Log.i("数量：", mList.size()+"");
				}
				// A full page suggests more rows exist. With pageSize 10, 10 rows enable pull-up
				// and 7 rows disable it.
				if(mList.size()>=pageSize){
					listViewRank.setPullUpEnable(true);
				}else{
					listViewRank.setPullUpEnable(false);
				}
			}
			break;
		case LOAD_MORE_COMPLETE:
			Bundle bundle2 = msg.getData();
			if(bundle2.getInt("rankSeq",-1)!=rankRequestSeq){
				break;
			}
			if(bundle2.getBoolean("tokenValid",false)==true){
				Toast.makeText(this, bundle2.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			}else{
				if (tempArray != null) {
					mList.addAll(tempArray);
					mAdapter.notifyDataSetChanged();
					// Scrolls to the first new row. Example: 10 rows plus a page of 10 gives 20,
					// so the selection is position 10.
					listViewRank.setSelection(mList.size() - tempArray.size());
				}
				onLoad();
				// Decided by the size of this page alone, not the total, so a short last page ends
				// pull-up loading.
				if (tempArray!=null&&tempArray.size() >= pageSize) {
					listViewRank.setPullUpEnable(true);
					Log.i("数量：", mList.size()+"");
				} else {
					listViewRank.setPullUpEnable(false);
					Log.i("数量：", mList.size()+"");
				}
			}
			break;
		case REFRESH_COMPLETE:
			Bundle bundle3 = msg.getData();
			if(bundle3.getInt("rankSeq",-1)!=rankRequestSeq){
				break;
			}
			if(bundle3.getBoolean("tokenValid",false)==true){
				Toast.makeText(this, bundle3.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			}else{
				if (this.tempArray != null) {
					mList.clear();
					mList.addAll(tempArray);
					mAdapter.notifyDataSetChanged();
					this.tempArray = null;
				}
				onLoad();
				if(mList.size()>=0){
					Log.i("数量：", mList.size()+"");
				}
				if(mList.size()>=pageSize){
					listViewRank.setPullUpEnable(true);
				}else{
					listViewRank.setPullUpEnable(false);
				}
			}
			break;
		// Codes 200, 300 and 600 each dismiss the progress dialog if one was created, and 100
		// shows one only when its obj is the Integer 2.
		case 200:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;
		case 300:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;
		case 100:
            // 加载数据
			if ((Integer) msg.obj == 2) {
				showProgressDialog();
			}
            break;
		case 600:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_class_moments);
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		initData();
	}
	public void initView(){
		imgPublisMoment = (ImageView) findViewById(R.id.img_publish_moment);
		imgChooseLabel = (ImageView) findViewById(R.id.img_choose_label);
		// The shared layout's publish and label icons are hidden because this screen uses neither.
		imgPublisMoment.setVisibility(View.GONE);
		imgChooseLabel.setVisibility(View.GONE);
		txtClassTitle = (TextView) findViewById(R.id.tv_class_title);
		txtClassTitle.setText("一年级排名");
		listViewRank = (PullListView) findViewById(R.id.pullListView);
		listViewRank.setDivider(getResources().getDrawable(R.color.qa_question_rank_item));  
		listViewRank.setDividerHeight(DisplayUtil.dip2px(0.5f));  
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		mRefreshLayout.setOnRefreshListener(this);
        txtClassTitle.setOnClickListener(this);
	}
	/**
	 * mList and the adapter must exist before the grade reply starts initRankData, which reads and
	 * rewrites mList.
	 */
	public void initData(){
        grade = "1";
        mList = new ArrayList<QuestionAndAnswerRank>();
        mAdapter = new RankListViewAdapter(QuestionAndAnswerRankActivity.this, mList);
        listViewRank.setAdapter(mAdapter);
        initGradeList(GRADE_LIST_LOAD_COMPLETE);
	}
	/**
	 * Ends both the refresh and the load-more animation, whichever gesture started the request.
	 */
	private void onLoad() {
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isLoadingData = true;
		initRankData(grade,LOAD_MORE_COMPLETE);
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isLoadingData = true;
		initRankData(grade,REFRESH_COMPLETE);
	}
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_class_title:
                showPopupWindow(v);
                break;
            default:
                break;
        }
    }
	/**
	 * The keys written by the parser (tokenValid, state) are the ones handlerRequestResult reads
	 * back from the message data. Grade entries are appended to the existing lists, not replacing
	 * them.
	 */
	public void initGradeList(final int what) {
		String data = "{'operatorId':'" + RequestUtil.getRoleId() + "',"
				+ "'operatorType':'" + RequestUtil.getRoleType() + "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				if(jsonObject.has("tokenValid")&&"0".equals(jsonObject.getString("tokenValid"))){
					bundle.putBoolean("tokenValid",true);
					if(jsonObject.has("state")){
						bundle.putString("state",jsonObject.getString("state"));
					}
				}else{
					tempMap = new HashMap<String,String>();
					if (jsonObject.has("grades")) {
						JSONArray jsonArray = jsonObject.getJSONArray("grades");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							gradeValueList.add(jsonObject2.getString("gradeValue"));
							gradeNameList.add(jsonObject2.getString("gradeName"));
						}
					}
				}
				return bundle;
			}
		};
		// The token sent is the role mobile and the application token joined by an underscore.
		String token = RequestUtil.getRoleMobile(MyApplication.getInstance())+"_"+MyApplication.getInstance().getToken();
		RequestUtil.getRequestDataWithToken(weakRequestHandler, "ttl/ask/rank/findGrade", data, "2_0_0",token, what, listener);
	}
	/**
	 * Load more sends the current row count as lastCount so the server returns the next page;
	 * other codes send 0 and get the first page. Example: with 20 rows shown, lastCount is 20 and
	 * pageSize is 10.
	 */
	public void initRankData(String gradeValue,final int what) {
		int lastCount = 0;
		final int seq;
		// Locked on the same monitor as the parse callback, so the counter and the tempArray write
		// stay consistent.
		synchronized (this) {
			seq = ++rankRequestSeq;
		}
		if (what == LOAD_MORE_COMPLETE) {
			lastCount = mList.size();
		}
		String data = "{'operatorId':'" + RequestUtil.getRoleId() + "',"
				+ "'operatorType':'" + RequestUtil.getRoleType() + "',"
				+ "'grade':'" + gradeValue + "'" +
				",'lastCount':'"+lastCount+"','pageSize':'"+pageSize+"'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				// Captured seq travels with the reply so the handler can match it against
				// rankRequestSeq.
				bundle.putInt("rankSeq", seq);
				if(jsonObject.has("tokenValid")&&"0".equals(jsonObject.getString("tokenValid"))){
					bundle.putBoolean("tokenValid",true);
					if(jsonObject.has("state")){
						bundle.putString("state",jsonObject.getString("state"));
					}
				}else{
					List<QuestionAndAnswerRank> parsed = new ArrayList<QuestionAndAnswerRank>();
					if (jsonObject.has("ranks")) {
						JSONArray jsonArray = jsonObject.getJSONArray("ranks");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							QuestionAndAnswerRank rank = new QuestionAndAnswerRank();
		                    // getString and getInt throw when a field is missing, so one
		                    // incomplete row makes onParse throw instead of returning a partial
		                    // list.
		                    rank.setAvatar(jsonObject2.getString("head"));
		                    rank.setId(jsonObject2.getInt("id"));
		                    rank.setQuestionsCount(jsonObject2.getInt("questionCount"));
		                    rank.setUserName(jsonObject2.getString("name"));
		                    rank.setRank(jsonObject2.getInt("rank"));
		                    parsed.add(rank);
						}
					}
					synchronized (QuestionAndAnswerRankActivity.this) {
						// A reply overtaken by a newer request leaves tempArray untouched.
						if (seq == rankRequestSeq) {
							tempArray = parsed;
						}
					}
				}
				return bundle;
			}
		};
		String token = RequestUtil.getRoleMobile(MyApplication.getInstance())+"_"+MyApplication.getInstance().getToken();
		RequestUtil.getRequestDataWithToken(weakRequestHandler, "ttl/ask/rank/find", data, "2_0_0",token, what, listener);
	}
	//进度条弹窗
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载,请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	/**
	 * The popup is a third of the screen wide and is centred under the title. Example: a title at
	 * x 300 with width 200 and a popup of 360 gives x = 300 + 100 - 180 = 220.
	 */
	public void showPopupWindow(View parent) {
        LayoutInflater inflater = (LayoutInflater)LayoutInflater.from(QuestionAndAnswerRankActivity.this);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.ms_class_pop_dialog_arrow, null);
        ListView listView = (ListView)layout.findViewById(R.id.lv_dialog);
        ArrayAdapter<String> array=new ArrayAdapter<String>(QuestionAndAnswerRankActivity.this, R.layout.ms_class_pop_item_text,R.id.tv_text,gradeNameList);
        listView.setAdapter(array);
        popupWindow = new PopupWindow(layout, getScreenWidth() / 3, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int xPos = manager.getDefaultDisplay().getWidth()/2 - popupWindow.getWidth() / 2;
        
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // getHeight returns the WRAP_CONTENT constant (-2) passed to the constructor, so y lands
        // 78 px below the title's top.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0]+ parent.getWidth()/2 - popupWindow.getWidth() / 2,
                location[1] + popupWindow.getHeight() + 80);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                popupWindow = null;
                txtClassTitle.setText(gradeNameList.get(position));
                grade = gradeValueList.get(position);
                initRankData(grade,RANK_LOAD_COMPLETE);
            }
        });
    }
    /**
     * Uses the system display metrics in pixels, not the activity's own window.
     */
    private int getScreenWidth() {
    	Resources resources = Resources.getSystem();  
        DisplayMetrics dm = resources.getDisplayMetrics();  
        return dm.widthPixels;  // 宽
    }
}
