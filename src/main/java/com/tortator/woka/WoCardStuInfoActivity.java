/*
 * Collects a contact name, phone number and address for a card application and posts them to the
 * server. onCreate reads cardType from the launching intent, initView builds the views and their
 * listeners, and initData asks the server for the city and county list. The parse callback fills
 * mCityList, and the LOAD_COMPLETE message then makes initAreaData build the nested lists that the
 * three-level area picker reads; the area row ignores taps until mCityList exists. Picking a row
 * sets the area text plus cityId and countyId, which submitInfo sends with the form fields once
 * the submit checks pass.
 */
package com.tortator.woka;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.util.PhoneCheckUtil;
import com.app.widget.TopNavigationBar;
import com.bigkoo.pickerview.OptionsPickerView;
import com.tortator.bean.WoCardStuArea;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 沃卡用户信息
 */
public class WoCardStuInfoActivity extends BaseActivity{

    private LinearLayout lyWoCardStuInfo;
    private RelativeLayout rlSelectArea;
    private EditText edtName,edtPhone,edtDetailAddress; //姓名、联系电话、详细地址
    private TextView edtArea; //所在地区
    private TextView btnSubmit; //立即提交
    /**
     * cardType comes from the intent and is sent unchanged; state keeps the last submit response's
     * state value.
     */
    private String cardType,state;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * These codes are passed as request status values and matched as msg.what in
     * handlerRequestResult, so they must differ from the 100, 200, 300 and 600 codes handled
     * there.
     */
    private final int LOAD_COMPLETE = 1; //加载数据完成
    private final int SUBMIT_INFO_COMPLETE = 2; //提交信息完成
    /**
     * Shared by the address watcher's callbacks: beforeTextChanged stores the length before an
     * edit, onTextChanged stores the offset where the edit began, and afterTextChanged reads both
     * to trim.
     */
    private int before_length;//修改之前长度
    private int cursor; //光标

    //市县列表
    private ArrayList<String> options1Items = new ArrayList<>();
    /**
     * The three lists are nested by picker position: options1Items[p] is a province,
     * options2Items[p][c] a city and options3Items[p][c][k] a county. The city order follows
     * mCityList, which lets showPickerView index mCityList with the city position.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Null until the area response is parsed; the area row's click handler checks for null.
     */
    private List<WoCardStuArea> mCityList; //市县
    private String selectedArea; //最终选择的地址
    /**
     * Both stay 0 until a row is picked.
     */
    private int countyId,cityId;

    private ProgressDialog progressDialog;

    /**
     * 处理请求返回的结果
     *
     * @param msg
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        // 100 opens the progress dialog, and 200, 300 and 600 close it if one exists; the two
        // local codes load the picker data or show the submit result.
        switch (msg.what){
            case 200:
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                break;
            case 300:
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                break;
            case 100:
                showProgressDialog();
                break;
            case 600:
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                break;
            case LOAD_COMPLETE:
                initAreaData();
                break;
            case SUBMIT_INFO_COMPLETE:
                // The text is the state string that submitInfo's parser put into the bundle.
                Toast.makeText(WoCardStuInfoActivity.this,msg.getData().getString("state"), Toast.LENGTH_SHORT).show();
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls depend on it.
        setContentView(com.altavio.youxuetong.R.layout.en_activity_wocard_stu_info); //需先设置布局
        if (getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            cardType = bundle.getString("cardType");
        }
        initView();
        initData();
    }

    public  void initView(){
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(com.altavio.youxuetong.R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lyWoCardStuInfo = (LinearLayout) findViewById(com.altavio.youxuetong.R.id.en_activity_woka_stu_info);

        rlSelectArea = (RelativeLayout) findViewById(com.altavio.youxuetong.R.id.rl_select_area);
        rlSelectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCityList == null ) //数据加载完成后弹出
                    return;
                // Hides the soft keyboard so it does not stay open over the picker.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showPickerView();
            }
        });
        edtArea = (TextView) findViewById(com.altavio.youxuetong.R.id.edt_area);

        // The submit button is made in code and appended as the last child of the form: full
        // width, 44dp tall, 12dp side margins, 25dp top margin, white 20sp text and a green
        // pressed/normal background with 4dp corners. The layout is linear, so the zero rule
        // arguments are not used.
        btnSubmit = new TextView(this);
        SelectorUtil.setSureTextView(
                btnSubmit,false, LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(44), DisplayUtil.dip2px(12), DisplayUtil.dip2px(12),
                DisplayUtil.dip2px(25),0,0,0,
                "立即提交",getResources().getColor(R.color.white),20,this,
                R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4));
        lyWoCardStuInfo.addView(btnSubmit);

        edtName = (EditText)findViewById(com.altavio.youxuetong.R.id.edt_name);
        edtPhone = (EditText)findViewById(com.altavio.youxuetong.R.id.edt_phone);
        edtDetailAddress = (EditText)findViewById(com.altavio.youxuetong.R.id.edt_detail_address);

        // Caps the detail address so that the area text plus the address stays within 40
        // characters.
        edtDetailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before_length = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cursor = start;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims only when the text has grown past the room left by the area text;
                // deletions and edits within the limit pass through. Example: an area of length 10
                // leaves 30. With 28 characters and 5 pasted at offset 10, the length is 33,
                // lenChange is 5, num = min(3, 5) = 3 and newCursor is 12. The range 12 to 15 is
                // deleted, which keeps the first 2 pasted characters and a length of 30.
                if(s.length() > 40 - edtArea.getText().length() && s.length() > before_length){ //当长度超出时
                    int lenChange = s.length() - before_length;
                    int num = Math.min(s.length() - (40 - edtArea.getText().length()), lenChange);
                    //光标左侧所保留的字符数 = 输入新字符前光标左侧所保留的字符数(cursor) + (新输入字符的长度 - 总共需要删除的字符长度)
                    int newCursor = cursor + (lenChange - num);
                    s.delete(newCursor, cursor+lenChange);//删除超出长度的新输入字符
                    // Calling setText inside afterTextChanged fires this watcher again, but by
                    // then the length has not grown, so nothing more is removed.
                    edtDetailAddress.setText(s.toString());
                    //设置新的光标所在位置
                    edtDetailAddress.setSelection(newCursor);
                }

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name passes; a non-empty name is trimmed and must be 2 to 5 characters
                // from the common CJK block.
                if(!edtName.getText().toString().equals("") && !isChineseName(edtName.getText().toString().trim())){
                    Toast.makeText(getApplicationContext(),"姓名限制为2-5个汉字",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The phone check runs on the untrimmed text.
                if(!PhoneCheckUtil.checkPhoneNumber(edtPhone.getText().toString())){
                    Toast.makeText(WoCardStuInfoActivity.this,"请输入正确电话号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                submitInfo(SUBMIT_INFO_COMPLETE);
            }
        });
    }


    public void submitInfo(int status){
        String area = edtArea.getText().toString();
        // The placeholder shown before any pick is dropped so it is not sent as part of the
        // address.
        if(area.equals("请选择")){
            area = "";
        }
        // The body is a single-quoted, JSON-style string. The area and detail address are joined
        // and run through escape so that a quote in them does not end the value early, and cityId
        // and countyId are sent as strings.
        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() +
                "','contacter':'"+edtName.getText().toString()+"','contactMobile':'"+edtPhone.getText().toString()
                +"','contactAddress':'"+escape(area+edtDetailAddress.getText().toString())+"','cardType':'"+cardType
                +"','cityId':'"+cityId+"','countyId':'"+countyId+"'"+"}";

        RequestUtil.ParseJsonInterfaceListener parseDatainterface = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {

                // Without a state key, the bundle carries the field's earlier value, which is null
                // until some response sets it.
                if(response.has("state")){
                    state = response.getString("state");
                }
                Bundle bundle = new Bundle();
                bundle.putString("state",state);
                return bundle;
            }
        };
        // status is SUBMIT_INFO_COMPLETE from the submit button, and handlerRequestResult answers
        // that code by showing the parsed state in a toast.
        RequestUtil.getRequestWithErrorData(weakRequestHandler,"wocard/apply",param,status, parseDatainterface);
    }

    /**
     * 转义用户输入中的反斜杠和单引号, 避免破坏请求参数
     */
    private static String escape(String str) {
        return str.replace("\\", "\\\\").replace("'", "\\'");
    }

    public void initData(){
        initListDataRequest(LOAD_COMPLETE); //获取市县列表

    }

    /**
     * 将服务器数据转换成市县三级联动数据
     */
    public void initAreaData(){
        // Builds one province entry and, in mCityList order, its city names and each city's county
        // names; each call appends another province to the three lists.
        options1Items.add("河南省");

        ArrayList<String> options2List = new ArrayList<>(); //河南下面的市县
        ArrayList<ArrayList<String>> options3Items_temp = new ArrayList<>(); //为最下一级地址服务
        for (int i=0;i<mCityList.size();i++){
            options2List.add(mCityList.get(i).getName());
            ArrayList<String> options3List = new ArrayList<>(); //该市下面的县区
            // A city with no counties gets one empty name, so the third wheel has a row at index 0
            // and the picked text ends after the city name.
            if(mCityList.get(i).getSubAreas() == null || mCityList.get(i).getSubAreas().size() == 0){
                options3List.add("");
            }else {
                for(int j=0;j<mCityList.get(i).getSubAreas().size();j++){
                    options3List.add(mCityList.get(i).getSubAreas().get(j).getName());
                }
            }
            options3Items_temp.add(options3List);
        }
        options2Items.add(options2List);
        options3Items.add(options3Items_temp);
    }

    /**
     * 弹出地址选择
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView  pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1) //省
                        + options2Items.get(options1).get(option2) //市
                        + options3Items.get(options1).get(option2).get(options3);//县
                // The picked text joins the three names with no separator.
                selectedArea = tx;
                // option2 indexes mCityList directly because the city list was built in mCityList
                // order.
                cityId =mCityList.get(option2).getId();
                // For a city whose county list is empty, the picker shows a blank row, and
                // countyId becomes 0.
                countyId = (mCityList.get(option2).getSubAreas() == null || mCityList.get(option2).getSubAreas().isEmpty())
                        ? 0 : mCityList.get(option2).getSubAreas().get(options3).getId();
                edtArea.setText(selectedArea);
            }
        })
                .setTitleText("城市选择")//标题
                .setContentTextSize(17)//滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.eng_woka_stu_info_view_bg))
                .setTitleColor(getResources().getColor(R.color.black))
                .setCancelColor(getResources().getColor(R.color.txt_green))
                .setSubmitColor(getResources().getColor(R.color.txt_green))
                .setTextColorCenter(Color.BLACK) //滚轮上中部文字颜色
                .isCenterLabel(false)
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .setTextColorOut(getResources().getColor(R.color.eng_woka_stu_picker_view_out_text))//滚轮外部文字颜色
                .setLineSpacingMultiplier(1.85f)
                .setTitleBgColor(Color.TRANSPARENT)
                .build();

        // The three nested lists must stay parallel by index, as initAreaData builds them, or the
        // picker and the selection callback read the wrong rows.
        pvOptions.setPicker(options1Items, options2Items,options3Items);//三级选择器
        pvOptions.show();
    }


    /**
     * 初始化列表数据
     */
    public void initListDataRequest(int status) {
        RequestUtil.ParseJsonInterfaceListener parseDatainterface = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                // mCityList is replaced at the start of parsing, so even a response without
                // areaList leaves an empty, non-null list and unlocks the area row.
                mCityList = new ArrayList<>();
                if(response.has("areaList")){
                    JSONArray jsonArray = response.getJSONArray("areaList");
                    for(int i=0; i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        WoCardStuArea woCardStuArea = new WoCardStuArea();
                        // Each city name gets a fixed suffix appended, and the suffixed name is
                        // what the picker shows and the address sends.
                        woCardStuArea.setName(object.getString("name")+"市");
                        woCardStuArea.setId(object.getInt("id"));

                        ArrayList<WoCardStuArea> cardStuAreaList = new ArrayList<>();
                        // getJSONArray throws when a city has no subAreas key, which ends the
                        // parse; an empty array instead gives a city with no counties.
                        JSONArray jsonArray1 = object.getJSONArray("subAreas");
                        for(int j=0;j<jsonArray1.length();j++){
                            JSONObject object1 = jsonArray1.getJSONObject(j);
                            WoCardStuArea woCardStuArea1 = new WoCardStuArea();
                            woCardStuArea1.setName(object1.getString("name"));
                            woCardStuArea1.setId(object1.getInt("id"));
                            cardStuAreaList.add(woCardStuArea1);
                        }
                        woCardStuArea.setSubAreas(cardStuAreaList);
                        mCityList.add(woCardStuArea);
                    }
                }

                // No bundle is returned; the parsed data is handed over through mCityList.
                return null;
            }
        };

        RequestUtil.getRequestData(weakRequestHandler,"wocard/getCityAndCounty","",status, parseDatainterface);
    }

    /**
     * 显示进度对话框
     */
    private void showProgressDialog() {
        // Each call makes a new dialog and the field keeps the latest one; tapping outside does
        // not close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static boolean isChineseName(String str) {
        boolean isChineseName = false;

        // matches() requires the whole string to fit, so a three-character name passes, while a
        // six-character name or one containing a Latin letter fails.
        Pattern pat = Pattern.compile("^[\\u4E00-\\u9FA5]{2,5}");
        Matcher mat = pat.matcher(str);
        isChineseName = mat.matches();

        return isChineseName;
    }


}
