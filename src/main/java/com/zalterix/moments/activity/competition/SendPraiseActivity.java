/*
 * Builds and sends a praise notice for the top-ranked students of a class, using an honor-roll
 * list passed in the launching intent. Entries with a score of -1 are left out, and the rest are
 * counted and named in list order. The shared field top holds how many students to praise.
 * initData sets a default for it, the number field's watcher updates it and regenerates the notice
 * text, and the send button checks it before posting to the praise endpoint. The state message
 * from the reply comes back through the request handler and is shown in a result dialog.
 */
package com.zalterix.moments.activity.competition;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 表扬
 *
 */

public class SendPraiseActivity extends BaseActivity {



    private static final int BASE_INIT_DATA_COMPELETE = 1;
    /**
     * Passed as the request type of the praise request; handlerRequestResult matches it against
     * msg.what to route the reply.
     */
    private static final int  SEND_COMPLETE = 2;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        // A message with what 100 and an Integer 1 as obj opens the loading dialog; other obj
        // values do nothing here.
        switch (msg.what) {
            case 100:
                int type = (Integer) msg.obj;
                if(type == 1){
                    RequestUtil.showDialog(SendPraiseActivity.this, "正在加载数据...");
                }
                break;
            // Shows the State string that the listener in sendPraiseRequest put into the bundle;
            // nothing is shown if the bundle lacks that key.
            case SEND_COMPLETE:{
                Bundle bundle=msg.getData();
                if(bundle!=null){
                    if(bundle.containsKey("State")){
                        MaterialResultDialogUtil.showDialog(SendPraiseActivity.this,bundle.getString("State"),"确定");
                    }
                }
                break;
            }
        }
    }
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    private EditText editNum,editContent;

    private int classId;
    private int stageId;
    private String title;
    private String stageName;


    /**
     * Honor-roll entries from the intent extra "List", never null after initData; a score of -1
     * marks an entry that is excluded from both counting and naming.
     */
    private List<HonorRollBean> list;

    /**
     * Number of leading students to praise; getContent also uses it as an index into tops, so it
     * must lie within that array's 16 entries when the notice is built.
     */
    private int top;
    /**
     * Upper limit for top, enforced by the send button and the number watcher; MAX_NUM_DEFAULT is
     * the count preselected when enough students are ranked.
     */
    private int MAX_NUM=10;
    private int MAX_NUM_DEFAULT=5;

    /**
     * Chinese numerals indexed by top for the notice text, so index 5 gives the word for five.
     */
    String [] tops={"零","一","二","三","四","五","六","七","八","九","十","十一","十二","十三","十四","十五"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_send);
        TopNavigationBar top = (TopNavigationBar) this.findViewById(R.id.topNavigationBar);

        top.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendPraiseActivity.this.finish();
            }
        });
        top.getRightButton().setVisibility(View.VISIBLE);
        top.getRightButton().setText("发送");
        top.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Checks run in order: content is non-empty, at least one student is ranked, then
                 // top lies from 1 to the smaller of MAX_NUM and the rank count; with 3 ranked
                 // students and top 5, for example, the toast asks for 1-3.
                 if(StringUtils.isEmpty(editContent.getText().toString().trim())){
                    Toast.makeText(SendPraiseActivity.this,"请输入表扬内容",Toast.LENGTH_SHORT).show();
                }else if(getRank()==0){
                    Toast.makeText(SendPraiseActivity.this,"没有需要表扬的学生",Toast.LENGTH_SHORT).show();
                }else if(SendPraiseActivity.this.top<1||SendPraiseActivity.this.top>MAX_NUM||SendPraiseActivity.this.top>getRank()){
                    Toast.makeText(SendPraiseActivity.this,"请输入1-"+Math.min(MAX_NUM,getRank()),Toast.LENGTH_SHORT).show();
                }
                 else {
                     sendPraiseRequest(SEND_COMPLETE);
                }
            }
        });

        // initView must run first because initData writes the default number and content into the
        // two EditTexts that initView looks up.
        initView();
        initData();
    }

    private void initView(){
        editNum=(EditText)findViewById(R.id.edt_num);
        editContent=(EditText)findViewById(R.id.edt_content);
        // The watcher is attached before initData sets the number, so that setText also runs
        // afterTextChanged and rebuilds the content before initData sets it again.
        editNum.addTextChangedListener(new EditChangedListener());
        editNum.requestFocus();
    }

    private void initData(){
        classId=getIntent().getIntExtra("ClassId",0);
        stageId=getIntent().getIntExtra("StageId",0);
        title=getIntent().getStringExtra("Name");
        stageName=getIntent().getStringExtra("StageName");
        list=(List<HonorRollBean>)getIntent().getSerializableExtra("List");
        if(list==null)
            list=new ArrayList<>();
        // With five or more ranked students top defaults to five, and with one to four it takes
        // the rank count; with none, top stays 0 and both fields stay empty.
        if(getRank()>=MAX_NUM_DEFAULT){
            top=MAX_NUM_DEFAULT;
            editNum.setText(top+""); // 默认表扬前5
            editContent.setText(getContent());
        }else if(getRank() > 0 && getRank()<=10){
            top=getRank();
            editNum.setText(top+"");
            editContent.setText(getContent());
        }
        // Puts the cursor after the prefilled number so that typing edits its end.
        editNum.setSelection(editNum.getText().toString().trim().length());

    }

    /**
     *  前N名字符串
     */
    private String getName() {
        String name="";
        int index=0;
        // Walks the list in order, skipping -1 scores and appending each name plus the separator
        // until top names are taken; for entries A, B(-1), C and top 2 the result is A、C.
        for(HonorRollBean bean:list){
            if(bean.getScore()==-1)
                continue;
            index++;
            name=name+bean.getName()+"、";
            if(index==top)
                break;
        }
        // Removes the trailing separator; when no entry qualified, the empty string is returned
        // unchanged.
        if(name.length()!=0)
            name=name.substring(0,name.length()-1);
        return  name;
    }


    private int getRank(){
        // Counts entries whose score is not -1; an empty list gives 0, which initData and the send
        // button treat as no one to praise.
        int index=0;
        for(HonorRollBean bean:list){
            if(bean.getScore()!=-1){
                index++;
            }
        }
        return index;
    }


    /**
     *  表扬内容
     */
    private String getContent() {
        String name=getName();
        String text;
        // A stageId of 0 phrases the notice around the current total score; any other id uses the
        // stage name from the intent.
        if(stageId==0){
            text="当前总分名列本班前"+tops[top];
        }else {
            text="的"+stageName+"名列本班前"+tops[top];
        }

        String content=name+"同学在"+title+text+"名 ，特此表扬，希望其他同学以他们为榜样，勇夺佳绩！";
        return content;
    }


    /**
     *  发送表扬
     */
    public void sendPraiseRequest(int requestType){

        // Parameters are assembled as single-quoted JSON text. In the content, backslashes are
        // doubled before quotes are escaped, because the reverse order would double the backslash
        // just added in front of each quote.
        final String requestMapParamJson = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"+RequestUtil.getRoleType()+
                "','activityId':'"+getIntent().getIntExtra("activityId",0)+ "','top':'"+top+"','stageId':'"+stageId+"','classId':'"+classId+"','content':'"+editContent.getText().toString().trim().replace("\\","\\\\").replace("'","\\'")+"'}";

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonArray) throws Exception {
                // A bundle is produced only when the response contains result, and it carries the
                // state string under State for handlerRequestResult; otherwise null is returned.
                if(jsonArray.has("result")){
                    String state=jsonArray.getString("state");
                    Bundle updateList=new Bundle();
                    updateList.putString("State",state);
                    return updateList;
                }
                return null;
            }
        };
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "activity/praise", requestMapParamJson, requestType, listener);

    }




    public class  EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // 输入前的监听
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // 输入中监听
        }
        @Override
        public void afterTextChanged(Editable s) {
            String num=s.toString();
            // 输完后监听
         if(NumberUtil.isNumeric(num)&&num.length()<=2){
             top=Integer.valueOf(num);
             // Out-of-range values still stay in top; the toast warns and a send refuses them.
             if(top>MAX_NUM)
                 Toast.makeText(SendPraiseActivity.this,"最多表扬前"+MAX_NUM+"名",Toast.LENGTH_SHORT).show();
             else if(top==0)
                 Toast.makeText(SendPraiseActivity.this,"请输入1-"+MAX_NUM,Toast.LENGTH_SHORT).show();
             else if(getRank()<top&&getRank()>1)
                 Toast.makeText(SendPraiseActivity.this,"请输入1-"+getRank(),Toast.LENGTH_SHORT).show();
             else if(getRank()<top&&getRank()==0)
                 Toast.makeText(SendPraiseActivity.this,"没有需要表扬的学生",Toast.LENGTH_SHORT).show();
             else  if(getRank()<top&&getRank()==1)
                 Toast.makeText(SendPraiseActivity.this,"请输入"+"\u0031",Toast.LENGTH_SHORT).show();
             else  if(getRank()>=top){
                 // Reached for a top from 1 to MAX_NUM that the ranked count covers; for instance,
                 // 7 ranked and an input of 3 rebuild the notice naming the first three, while the
                 // earlier branches only show a toast and keep the old content.
                 editContent.setText(getContent());
             }
         }else {
             editContent.setText("");

         }
        }
    }
}
