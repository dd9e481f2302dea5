/*
 * Shows a paged list of messages from the bracelet/message/get endpoint, with pull-down refresh
 * and pull-up load-more. Initial load, load-more and refresh each call initListDataRequest with
 * type 1, 2 or 3, the same numbers the handler's LOAD_COMPLETE, LOAD_MORE_COMPLETE and
 * REFRESH_COMPLETE cases use. The listener's parser builds a new page in tempArray, and the
 * handler then copies it into list and notifies the adapter. ListAdapter holds this same list
 * object, so list is only ever changed in place. A reply flagging the token shows a toast and
 * calls MyApplication's token handling instead of touching the list.
 */
package com.app.activity.bracelet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.bean.BraceletMessage;
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.BraceletPullListView;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BraceletMessageStuSentFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Sent as pageSize and also used as the threshold for paging: after a first load or refresh,
     * fewer than 10 rows means there is nothing more, so pull-up stays disabled.
     */
    private static final int PAGE_SIZE=10;
    private static final int LOAD_COMPLETE = 1;
    private static final int LOAD_MORE_COMPLETE = 2;
    private static final int REFRESH_COMPLETE = 3;
    private PullToRefreshLayout mRefreshLayout;
    private BraceletPullListView lvMessage;
    private ListAdapter mAdapter;
    /**
     * The same instance is passed to ListAdapter, so it is cleared and refilled rather than
     * reassigned; a new list object would not be seen by the adapter.
     */
    private List<BraceletMessage> list = new ArrayList<BraceletMessage>();
    /**
     * Holds the page parsed by the request listener until the handler consumes it. Null means no
     * page was parsed, as after a token reply, or the page was already used.
     */
    private List<BraceletMessage> tempArray;

    WeakRequestHandler weakRequestHandler=new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what){
            case REFRESH_COMPLETE:
                Bundle bundle4=msg.getData();
                // A true value here means the server sent tokenValid "0". The parser sets it, and
                // the list is then left unchanged.
                if(bundle4.getBoolean("tokenValid",false)){
                    String state=bundle4.getString("state","Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else{
                    // Refresh replaces the whole list with the new first page instead of
                    // appending.
                    if(tempArray!=null) {
                        list.clear();
                        list.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    }
                    onLoad();
                    // For example, a first page of 10 rows enables pull-up, while 7 rows disables
                    // it because the server returned less than a full page.
                    if (list.size() >= PAGE_SIZE) {
                        lvMessage.setPullUpEnable(true);//上拉刷新可用
                    } else {
                        lvMessage.setPullUpEnable(false);//上拉刷新不可用
                    }
                }
                break;
            case LOAD_MORE_COMPLETE:
                Bundle bundle3=msg.getData();
                if(bundle3.getBoolean("tokenValid",false)){
                    String state=bundle3.getString("state","Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else {
                    if (tempArray != null) {
                        list.addAll(tempArray);//成功
                        mAdapter.notifyDataSetChanged();
                        // Scrolls to the first new row: with 10 old rows and 5 new ones the list
                        // holds 15, so the selection is 15 - 5 = 10.
                        lvMessage.setSelection(list.size() - tempArray.size());
                    }
                    onLoad();
                    // An empty or failed page ends paging. tempArray is cleared afterwards, so a
                    // later reply that never reaches the parser does not see this page.
                    if (tempArray == null || tempArray.size() <= 0) {
                        lvMessage.setPullUpEnable(false);//上拉刷新不可用
                    }
                    tempArray = null;
                }
                break;
            case LOAD_COMPLETE:
                Bundle bundle2=msg.getData();
                if(bundle2.getBoolean("tokenValid",false)){
                    String state=bundle2.getString("state","Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else {
                    if(tempArray!=null) {
                        list.clear();
                        list.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    }
                    onLoad();
                    if (list.size() >= PAGE_SIZE) {
                        lvMessage.setPullUpEnable(true);//上拉刷新可用
                    } else {
                        lvMessage.setPullUpEnable(false);//上拉刷新不可用
                    }
                }
                break;
            // Code 100 comes from showDialog and only opens the loading dialog. It carries no
            // data.
            case 100:
                RequestUtil.showDialog(getActivity(), "加载中...");
                break;
        }
    }

    public BraceletMessageStuSentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_bracelet_message_stu_sent, container, false);
        lvMessage=(BraceletPullListView)view.findViewById(R.id.lv_message);
        mRefreshLayout=(PullToRefreshLayout)view.findViewById(R.id.pullToRefreshLayout);
        lvMessage.setSelector(new ColorDrawable(0x0));
        mRefreshLayout.setOnRefreshListener(this);
        mAdapter = new ListAdapter(getActivity(),list);
        lvMessage.setAdapter(mAdapter);
        // The dialog message is queued before the first request, so the dialog is requested before
        // the initial load's result arrives.
        showDialog();
        initListDataRequest(1);
        return view;
    }
        private void showDialog(){
            Message msg = new Message();
            msg.what = 100;
            weakRequestHandler.sendMessage(msg);
        }
        private void initListDataRequest(int type){
            // Only load-more (type 2) sends the current row count as an offset. Load and refresh
            // send 0 to get the first page, e.g. 20 rows loaded gives lastCount 20 for type 2 and
            // 0 for type 3.
            int lastCount=0;
            if(type==2)
                lastCount=list.size();
        // The parameters are a single-quoted JSON-like string built by concatenation. The role id
        // and type come from RequestUtil.
        String inputParams = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','lastCount':'" + lastCount + "','pageSize':'" + PAGE_SIZE + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jobject) throws Exception {
                Bundle bundle = new Bundle();
                // The server marks an invalid token with tokenValid "0", which is stored as true
                // under the same key for the handler.
                if (jobject.has("tokenValid") && "0".equals(jobject.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                }
                if (jobject.has("state")) {
                    bundle.putString("state", jobject.getString("state"));
                }
                // Returns before tempArray is replaced, so a token reply never changes the shown
                // rows.
                if (bundle.getBoolean("tokenValid")) {
                    return bundle;
                }

                // A fresh list for every reply. A reply with an empty msgList leaves an empty,
                // non-null tempArray, which is what disables pull-up after a load-more.
                tempArray = new ArrayList<BraceletMessage>();
                JSONArray jarray = jobject.getJSONArray("msgList");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject msgObject = jarray.getJSONObject(i);
                    BraceletMessage braceletMessage = new BraceletMessage();
                    braceletMessage.setMsgContent(msgObject.getString("msgContent"));
                    braceletMessage.setMsgTitle(msgObject.getString("msgTitle"));
                    braceletMessage.setMsgState(msgObject.getString("msgState"));
                    braceletMessage.setCreateTime(msgObject.getString("createTime"));
                    // The per-message state is optional. When it is absent it stays unset, and
                    // getView hides that row's state area.
                    if(msgObject.has("state"))
                        braceletMessage.setState(msgObject.getString("state"));
                    tempArray.add(braceletMessage);
                }
                return bundle;
            }
        };
        // The token sent is the role's mobile number and the application token joined by an
        // underscore.
        String token=RequestUtil.getRoleMobile(getActivity())+"_"+MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler, "bracelet/message/get", inputParams, null,token, type, listener);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(3);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(2);
    }
    /**
     * Finishes both the refresh and the load-more indicators, whichever one started the request,
     * so each handler case can call it unconditionally.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);//完成刷新,并提示刷新成功
        mRefreshLayout.loadMoreFinish(true);//完成加载更多
    }

    /**
     * Renders each BraceletMessage as content, a trimmed time and an optional coloured state
     * label, reading from the fragment's shared list.
     */
    public class ListAdapter extends BaseAdapter {
        private Context context;
        /**保存messageList*/
        private List<BraceletMessage> list;

        public ListAdapter(Context context,List<BraceletMessage> list){
            this.context=context;
            this.list=list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the view's tag for recycled rows, so findViewById runs
            // only when a row view is first inflated.
            ViewHolder holder=null;
            if(convertView==null){
                holder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.item_bracelet_message_list_view,null);
                holder.tvContent=(TextView)convertView.findViewById(R.id.tv_content);
                holder.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
                holder.llState=(LinearLayout)convertView.findViewById(R.id.ll_state);
                holder.tvState=(TextView)convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            BraceletMessage temp=list.get(position);
            holder.tvContent.setText(temp.getMsgContent());
            // The last three characters are cut off for display, so createTime needs at least
            // three characters; e.g. "10:05:30" becomes "10:05".
            String time=temp.getCreateTime();
            //去掉末尾的秒
            holder.tvTime.setText(time.substring(0,time.length()-3));
            // A null or empty state hides the whole state area. Because rows are recycled, the
            // GONE and VISIBLE branches both have to be set every time.
            if(TextUtils.isEmpty(temp.getState())){
                holder.llState.setVisibility(View.GONE);
            }else{
                holder.llState.setVisibility(View.VISIBLE);
                String stateStr=temp.getState();
                // A state text containing the character 未 is shown in light gray, and any other
                // non-empty state in the main green.
                if(stateStr.contains("未")){
                    holder.tvState.setTextColor(ContextCompat.getColor(context,R.color.gray_text_light));
                }else {
                    holder.tvState.setTextColor(ContextCompat.getColor(context,R.color.green_main_new));
                }
                holder.tvState.setText(stateStr);
            }

            return convertView;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list. Otherwise it returns the current size of the list shared
            // with the fragment.
            if(list!=null)
                return list.size();
            return 0;
        }

        class ViewHolder{
            TextView tvContent,tvTime,tvState;
            LinearLayout llState;
        }
    }
}
