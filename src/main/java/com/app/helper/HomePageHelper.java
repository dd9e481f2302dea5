package com.app.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.app.bean.HomePageBanner;
import com.app.bean.NewMessageCount;
import com.app.core.Configure;
import com.app.core.DBHelper;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.widget.dialog.TypeADialog;
import com.gartatra.util.JsonHelper;
import com.gartatra.util.JudgeJson;
import com.gartatra.util.SPUtils;
import com.tortator.bean.PriceCampus;
import com.tortator.core.RequestUtil;
import com.tortator.englishorder.EnglishOrderActivity;
import com.tortator.service.SettingManagerService;
import com.tortator.testpaper.TestPaperType;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageHelper {

	private Handler mHandler;
	private Context mContext;
	private boolean isShowLog = Configure.IS_SHOW_LOG;
	private static final String henanOrderText = "您好！您尚未订购\"英语天天练\"服务，如需订购，请点击立即订购";

	public HomePageHelper(Handler mHandler,Context con) {
		super();
		this.mHandler = mHandler;
		mContext = con;
	}
	
	public void versionUnitSet(final int functionType) {
		String jsonInfo = "{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','state':'2'}";
		RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject contentJson) throws Exception {
				SettingManagerService sms = SettingManagerService.getInstance();
				sms.insertTableFromJson(contentJson.toString());
				SPUtils.put(mContext, RoleServ.getInstance().getSoleId() + "IS_SETTING_UNIT_CLICkED", true);
				return null;
			}
		};
		RequestUtil.getRequestWithResponse(mHandler, "userInfo/queryEngDictVerUnitsByJson", jsonInfo, functionType, jsonInterface);
	}

	public void checkOrderState(final int functionType) {
		RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject contentJson) throws Exception {
				Bundle bd = new Bundle();
				bd.putString("isOrder", contentJson.getString("isOrder"));
				if(contentJson.has("isUnicomHN")){
					bd.putString("isUnicomHN",contentJson.getString("isUnicomHN"));
				}
				if(contentJson.has("isShowOrderOption")){
					bd.putString("isShowOrderOption",contentJson.getString("isShowOrderOption"));
				}
				if(contentJson.has("isNotHeNanMobile")){
					bd.putString("isNotHeNanMobile",contentJson.getString("isNotHeNanMobile"));
				}
				bd.putString("functionType",String.valueOf(functionType));
				if(contentJson.has("webOrderExpireTime")){
					bd.putString("webOrderExpireTime", contentJson.getString("webOrderExpireTime"));
				}
				return bd;
			}
		};
		String jsonInfo = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
		RequestUtil.getRequestData(mHandler, "student/queryEngStuOrderstateByJson", jsonInfo, functionType,jsonInterface);

	}

	public void checkTtlPrice(final int functionType,boolean isUnicomHN) {
		RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject contentJson) throws Exception {
				Bundle bd = new Bundle();
				if(contentJson.has("showText")){
					//如果能找到showtext那么才设置文字，否则不处理
					bd.putString("text",contentJson.getString("showText"));
					SPUtils.put(mContext,RoleServ.getInstance().getSoleId()+"OrderText",contentJson.getString("showText"));
				}
				if(contentJson.has("message")) {
					bd.putString("message",contentJson.getString("message"));
					SPUtils.put(mContext,RoleServ.getInstance().getSoleId()+"message",contentJson.getString("message"));
				}
				List<PriceCampus> list = new ArrayList<PriceCampus>();
				JSONArray array = contentJson.getJSONArray("priceList");
				JSONObject info = null;
				for(int i=0;i<array.length();i++){
					info = array.getJSONObject(i);
					PriceCampus pc = new PriceCampus();
					pc.setIndateMessage(info.getString("indateMessage"));
					pc.setPrice(info.getString("price"));
					pc.setRealPrice(info.getString("realPrice"));
					pc.setShowText(info.getString("couponText"));
					pc.setIndate(info.getString("indate"));
					pc.setContainFunctionText(info.getString("containFunctionText"));
					list.add(pc);
				}
				if(contentJson.has("payMethod")){
					bd.putString("payMethod", contentJson.getString("payMethod"));
				}
				if(contentJson.has("orderMessage")){
					bd.putString("orderMessage", contentJson.getString("orderMessage"));
				}
				bd.putSerializable("prices", (Serializable) list);
				return bd;
			}
		};
		String isUnicomHNStr= "0";
		if(isUnicomHN){
			isUnicomHNStr = "1";
		}
		String jsonInfo = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','isUnicomHN':'"+isUnicomHNStr+"','productId':'5','mobile':'"+RequestUtil.getRoleMobile(MyApplication.getInstance())+"'}";
		RequestUtil.getRequestVersionData(mHandler, "payCenter/getProductPriceInfo", jsonInfo, "2_0_0",functionType,jsonInterface);
	}
	//查询订购信息，保存各产品的订购号码、指令和提示
	public void queryProductOrderInfo(){
		RequestUtil.ParseJsonInterfaceListener jsonInterfaceOrderInfo = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject contentJson) throws Exception {
                Bundle bundle = new Bundle();
				if (contentJson.has("engSendTo")) {
					SPUtils.put(mContext, RoleServ.getInstance().getSoleId() + "engSendTo", contentJson.getString("engSendTo"));
				}
				if (contentJson.has("engSendCode")) {
					SPUtils.put(mContext, RoleServ.getInstance().getSoleId() + "engSendCode", contentJson.getString("engSendCode"));
				}
				if (contentJson.has("engMsg")) {
					SPUtils.put(mContext, RoleServ.getInstance().getSoleId() + "engMsg", contentJson.getString("engMsg"));
				}
                if (contentJson.has("liveVideoSendTo")) {
					SPUtils.put(mContext, RoleServ.getInstance().getSoleId() + "liveVideoSendTo", contentJson.getString("liveVideoSendTo"));
				}
                if (contentJson.has("liveVideoSendCode")) {
					SPUtils.put(mContext, RoleServ.getInstance().getSoleId() + "liveVideoSendCode", contentJson.getString("liveVideoSendCode"));
				}
                if (contentJson.has("liveVideoMsg")) {
					SPUtils.put(mContext, RoleServ.getInstance().getSoleId() + "liveVideoMsg", contentJson.getString("liveVideoMsg"));
				}
				return bundle;
			}
		};
		RequestUtil.getRequestData(mHandler, "student/queryProductOrderInfo", "", 0, jsonInterfaceOrderInfo);

	}

    public void initCheckCameraRoleRequest(int fullTyoe) {
        String jsonInfo = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject contentJson) throws Exception {
                String isMoe = "0";
                if (contentJson.has("isMoe")) {
                    isMoe = contentJson.getString("isMoe");
                }
                String isAdmin = "0";
                if (contentJson.has("isAdmin")) {
                    isAdmin = contentJson.getString("isAdmin");
                }
                String schoolId = "-1";
                if (contentJson.has("schoolId")) {
                    schoolId = contentJson.getString("schoolId");
                }
                String areaId = "-1";
                if (contentJson.has("areaIds")) {
                    areaId = contentJson.getString("areaIds");
                }
                String schoolName = "";
                if (contentJson.has("schoolName")) {
                    schoolName = contentJson.getString("schoolName");
                }
                String isShowArea = "";
                if (contentJson.has("isShowArea")) {
                    isShowArea = contentJson.getString("isShowArea");
                }
                String areaType = "";
                if (contentJson.has("areaType")) {
                    areaType = contentJson.getString("areaType");
                }
                String child = "";
                if (contentJson.has("child")) {
                    child = contentJson.getString("child");
                }
                String eduIsTalk = "";
                if (contentJson.has("eduIsTalk")) {
                    eduIsTalk = contentJson.getString("eduIsTalk");
                }
                String eduIsPlayBack = "";
                if (contentJson.has("eduIsPlayBack")) {
                    eduIsPlayBack = contentJson.getString("eduIsPlayBack");
                }
                String isNewVersion = "";
                if (contentJson.has("isNewVersion")) {
                    isNewVersion = contentJson.getString("isNewVersion");
                }
                Bundle bd = new Bundle();
                bd.putString("isMoe", isMoe);
                bd.putString("isAdmin", isAdmin);
                bd.putString("schoolId", schoolId);
                bd.putString("schoolName", schoolName);
                bd.putString("areaId", areaId);
                bd.putString("isShowArea", isShowArea);
                bd.putString("areaType", areaType);
                bd.putString("child", child);
                bd.putString("eduIsTalk", eduIsTalk);
                bd.putString("eduIsPlayBack", eduIsPlayBack);
                bd.putString("isNewVersion", isNewVersion);
                return bd;
            }
        };
        RequestUtil.getRequestVersionData(mHandler, "camera/checkRole", jsonInfo, "2_0_0", fullTyoe, jsonInterface);
    }

    public void getCameraNewVersionIsOrder(int fullTyoe) {
        String jsonInfo = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject contentJson) throws Exception {
                String isOrder = "";
                if (contentJson.has("isOrder")) {
                    isOrder = contentJson.getString("isOrder");
                }
                String leftMinute = "";
                if (contentJson.has("leftMinute")) {
                    leftMinute = contentJson.getString("leftMinute");
                }
                String state = "";
                if (contentJson.has("state")) {
                    state = contentJson.getString("state");
                }
                Bundle bd = new Bundle();
                bd.putString("isOrder", isOrder);
                bd.putString("leftMinute", leftMinute);
                bd.putString("state", state);
                return bd;
            }
        };
        RequestUtil.getRequestData(mHandler, "camera/checkIsCameraOrderAtEntry", jsonInfo,
                fullTyoe, jsonInterface);
    }

    public void initCheckOpenRequest(int fullTyoe) {
        String jsonInfo = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject contentJson) throws Exception {
                String isOpen = contentJson.getString("isOpen");
                String state = contentJson.getString("state");

                String isManager = "0";
                String isDormManager = "0";
                if (contentJson.has("isManager") && contentJson.has("isDormManager")) {
                    isManager = contentJson.getString("isManager");
                    isDormManager = contentJson.getString("isDormManager");
                }
                String isCanUse = "0";
                if (contentJson.has("isCanUse")) {
                    isCanUse = contentJson.getString("isCanUse");
                }
                String isShowOrder = "0";
                if (contentJson.has("isShowOrder")) {
                    isShowOrder = contentJson.getString("isShowOrder");
                }
                String cannotUseTip = "您的宿管通体验期已过，如有疑问，详询1234567";
                if (contentJson.has("cannotUseTip")) {
                    cannotUseTip = contentJson.getString("cannotUseTip");
                }
                Bundle bd = new Bundle();
                bd.putString("isOpen", isOpen);
                bd.putString("isManager", isManager);
                bd.putString("isDormManager", isDormManager);
                bd.putString("isCanUse", isCanUse);
                bd.putString("isShowOrder", isShowOrder);
                bd.putString("cannotUseTip", cannotUseTip);
                bd.putString("state", state);
                return bd;
            }
        };
        RequestUtil.getRequestData(mHandler, "pingantong/isOpen", jsonInfo, fullTyoe, jsonInterface);
    }

	public void getTestPaperType(final int functionType) {
		RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject contentJson) throws Exception {
				List<TestPaperType> list = new ArrayList<TestPaperType>();
				JSONArray array = contentJson.getJSONArray("dictItems");
				for(int i=0;i<array.length();i++){
					TestPaperType tp = new TestPaperType();
					JSONObject info = array.getJSONObject(i);
					tp.setId(info.getInt("id"));
					tp.setName(info.getString("name"));
					tp.setStage(info.getInt("stage"));
					tp.setType(info.getInt("type"));
					tp.setValue(info.getInt("value"));
					list.add(tp);
				}
				Bundle bd = new Bundle();
				bd.putSerializable("TestPaperTypes", (Serializable) list);
				bd.putString("isOrder", "1");
				return bd;
			}

		};
		String jsonInfo = "";
		RequestUtil.getRequestData(mHandler, "test/queryTestTopicByTypeStageJson", jsonInfo, functionType, jsonInterface);
	}

	public void initNewMessageDataRequest(final int functionType){
		String id = RoleServ.getInstance().getSoleId();
		String jsonInfo = "{'roleId':'"+ RequestUtil.getRoleId() +"','roleType':'"+RequestUtil.getRoleType()+"'," +
				"'lastHomeworkTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_HOMEWORK_POSTTIME", "")+"'," +
				"'lastMomentsTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_CLASSMOMENT_POSTTIME", "")+"'," +
				"'lastAnnouncementTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_ANNOUNCEMENT_TIME", "")+"'," +
				"'lastActivityTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_ACTIVITY_TIME", "")+"'," +
				"'lastEngHomeworkTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_ENGHOMEWORKTIME", "")+"'," +
				"'lastReadTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_HOMEWORK_READTIME", "")+"'," +
				"'lastTuitionFeeTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_TUITION_FEE_TIME", "")+"'" +
				"}";
		RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject contentJson) throws Exception {
				Bundle bd = new Bundle();
				bd.putInt("NEW_NOTICE_COUNT", contentJson.getInt("notice"));
				if(contentJson.has("moments"))
					bd.putInt("NEW_MOMENT_COUNT", contentJson.getInt("moments"));
				if(contentJson.has("announcement"))
					bd.putInt("NEW_ANNOUNCEMENT_COUNT", contentJson.getInt("announcement"));
				if(contentJson.has("activity"))
					bd.putInt("NEW_ACTIVITY_COUNT", contentJson.getInt("activity"));
				if(RequestUtil.getRoleType().equals("1")){
					bd.putInt("NEW_HOMEWORK_COUNT", contentJson.getInt("uncheck"));
					if (contentJson.has("uncheckEngHomework")){
						bd.putInt("NEW_HOMEWORK_ONLINE_COUNT", contentJson.getInt("uncheckEngHomework"));
					}
				}else{
					bd.putInt("NEW_HOMEWORK_COUNT", contentJson.getInt("homework"));
					if (contentJson.has("engHomework")){
						bd.putInt("NEW_HOMEWORK_ONLINE_COUNT", contentJson.getInt("engHomework"));
					}
					if (contentJson.has("checked")){
						bd.putInt("NEW_HOMEWORK_CHECK", contentJson.getInt("checked"));
					}else{
						bd.putInt("NEW_HOMEWORK_CHECK", 0);
					}
				}
				if (contentJson.has("tuitionFee")){
					bd.putInt("TUITION_FEE", contentJson.getInt("tuitionFee"));
				}else{
					bd.putInt("TUITION_FEE", 0);
				}
				return bd;
			}
		};
		RequestUtil.getRequestVersionData(mHandler, "remind/hasNew", jsonInfo, "1_0_0", functionType, jsonInterface);
	}

	public void getNewMessageCount(final int functionType){
		String id = RoleServ.getInstance().getSoleId();
		String jsonInfo = "{'roleId':'"+ RequestUtil.getRoleId() +"','roleType':'"+RequestUtil.getRoleType()+"'," +
				"'lastHomeworkTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_HOMEWORK_POSTTIME", "")+"'," +
				"'lastMomentsTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_CLASSMOMENT_POSTTIME", "")+"'," +
				"'lastAnnouncementTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_ANNOUNCEMENT_TIME", "")+"'," +
				"'lastActivityTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_ACTIVITY_TIME", "")+"'," +
				"'lastEngHomeworkTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_ENGHOMEWORKTIME", "")+"'," +
				"'lastReadTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_HOMEWORK_READTIME", "")+"'," +
				"'lastTuitionFeeTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_TUITION_FEE_TIME", "")+"'," +
				"'lastSchoolConsumeTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_SCHOOL_CONSUME_TIME", "")+"'," +
				"'lastTransferenceRemindTime':'"+SPUtils.get(MyApplication.getInstance().getApplicationContext(), id + "LAST_TRANSFERENCE_REMIND_TIME", "")+"'}";
		RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject contentJson) throws Exception {
				Bundle bd = new Bundle();
				NewMessageCount newCount = new NewMessageCount();
				bd.putInt("NEW_NOTICE_COUNT", contentJson.getInt("notice"));
				newCount.setNotice(contentJson.getInt("notice"));
				if(contentJson.has("moments")) {
					bd.putInt("NEW_MOMENT_COUNT", contentJson.getInt("moments"));
					newCount.setMoments(contentJson.getInt("moments"));
				}
				if(contentJson.has("announcement")) {
					bd.putInt("NEW_ANNOUNCEMENT_COUNT", contentJson.getInt("announcement"));
					newCount.setAnnouncement(contentJson.getInt("announcement"));
				}
				if(contentJson.has("activity")) {
					bd.putInt("NEW_ACTIVITY_COUNT", contentJson.getInt("activity"));
					newCount.setActivity(contentJson.getInt("activity"));
				}
				if(RequestUtil.getRoleType().equals("1")){
					bd.putInt("NEW_HOMEWORK_COUNT", contentJson.getInt("uncheck"));
					newCount.setUncheck(contentJson.getInt("uncheck"));
					if (contentJson.has("uncheckEngHomework")){
						bd.putInt("NEW_HOMEWORK_ONLINE_COUNT", contentJson.getInt("uncheckEngHomework"));
						newCount.setUncheckEngHomework(contentJson.getInt("uncheckEngHomework"));
					}
				}else{
					bd.putInt("NEW_HOMEWORK_COUNT", contentJson.getInt("homework"));
					newCount.setHomework(contentJson.getInt("homework"));
					if (contentJson.has("engHomework")){
						bd.putInt("NEW_HOMEWORK_ONLINE_COUNT", contentJson.getInt("engHomework"));
						newCount.setEngHomework(contentJson.getInt("engHomework"));
					}
					if (contentJson.has("checked")){
						bd.putInt("NEW_HOMEWORK_CHECK", contentJson.getInt("checked"));
						newCount.setChecked(contentJson.getInt("checked"));
					}else{
						bd.putInt("NEW_HOMEWORK_CHECK", 0);
						newCount.setChecked(0);
					}
				}
				if (contentJson.has("tuitionFee")){
					bd.putInt("TUITION_FEE", contentJson.getInt("tuitionFee"));
					newCount.setTuitionFee(contentJson.getInt("tuitionFee"));
				}else{
					bd.putInt("TUITION_FEE", 0);
					newCount.setTuitionFee(0);
				}
				if (contentJson.has("schoolConsume")){
					newCount.setSchoolConsume(contentJson.getInt("schoolConsume"));
				}else{
					newCount.setSchoolConsume(0);
				}
				if (contentJson.has("transferenceRemind")){
					newCount.setTrapRemind(contentJson.getInt("transferenceRemind"));
				}else{
					newCount.setTrapRemind(0);
				}
				bd.putSerializable("KEY_NEW_MESSAGE_COUNT", newCount);
				return bd;
			}
		};
		RequestUtil.getRequestVersionData(mHandler, "remind/hasNew", jsonInfo, "1_0_0", functionType, jsonInterface);
	}
	public void getHomePageBanner(final int functionType){
		String jsonInfo = "{'operatorId':'"+ RequestUtil.getRoleId() +"','operatorType':'"+RequestUtil.getRoleType()+"'}";
		RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject contentJson) throws Exception {
				if(contentJson.has("banners")) {
					List<HomePageBanner> homepageBanners = JsonHelper.jsonToList(contentJson.getString("banners"), new TypeToken<ArrayList<HomePageBanner>>() {
					}.getType());
					Bundle bundle = new Bundle();
					bundle.putSerializable("List", (Serializable) homepageBanners);
					return bundle;
				}else{
					return null;
				}
			}
		};
		RequestUtil.getRequestVersionData(mHandler, "banner/find", jsonInfo, "4", functionType, jsonInterface);
	}
	public void initStageDataRequest(final int functionType,String activityId){
		String jsonInfo = "{'roleId':'"+ RequestUtil.getRoleId() +"','roleType':'"+RequestUtil.getRoleType()+"','activityId':'"+activityId+"'}";
		RequestUtil.ParseJsonInterfaceListener jsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject contentJson) throws Exception {
				Bundle bd = new Bundle();
				if (contentJson.getString("result").equals("success")){
					bd.putString("State","1");
				}else {
					bd.putString("State",contentJson.getString("state"));
				}
				return bd;
			}
		};
		RequestUtil.getRequestWithErrorData(mHandler, "activity/stage/get", jsonInfo, functionType, jsonInterface);
	}
	public void showOrderDialog(boolean isOrder,boolean isCancelable){
		String text = SPUtils.get(mContext,RoleServ.getInstance().getSoleId()+"OrderText",henanOrderText).toString();
		new TypeADialog(mContext).setTitleText("提示").setContentText(text)
				.setPositiveButton("立即订购", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(mContext,EnglishOrderActivity.class));
						dialog.dismiss();
					}
				}).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	public void appStatisticsSend(final int funType, final int moudleNumber){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String mobile = null;
				DBHelper dbhelper = new DBHelper(mContext);
				Cursor cursor = dbhelper.query("user");
				try {
					while (cursor.moveToNext()) {
						if (cursor.getString(cursor.getColumnIndex("loginflag")).equals("1") && cursor.getString(cursor.getColumnIndex("logintype")).equals("1")) {
							mobile = cursor.getString(cursor.getColumnIndex("mobile"));
						}
					}
				} finally {
					cursor.close();
					dbhelper.close();
				}
				//发送请求
				String jsonInfo = "{'roleId':'"+ RequestUtil.getRoleId() +"','roleType':'"+RequestUtil.getRoleType()+"','mobile':'"+mobile+"','moduleNumber':'"+moudleNumber+"','systemid':'1'}";
				String result = doPost("stats/send","jsonInfo",jsonInfo);
				try {
					if(JudgeJson.isValidJson(result)){
						JSONObject json = new JSONObject(result);
						if (json.getString("result").equals("success")){
							Message message = new Message();
							message.what = funType;
							Bundle bd = new Bundle();
							bd.putString("id", json.getString("id"));
							message.setData(bd);
							mHandler.sendMessage(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("statistics-response",result);
			}
		}).start();
	}
	public void appStatisticUpdate(final int funType, final String id){
		new Thread(new Runnable() {
			@Override
			public void run() {
				//发送请求
				String jsonInfo = "{'Id':'"+ id +"'}";
				doPost("stats/update","jsonInfo",jsonInfo);
			}
		}).start();
	}
	public String doPost(String... params) {
		URL url = null;
		String response = "";
		HttpURLConnection conn = null;
		PrintWriter out = null;
		BufferedReader in = null;
		String urlStr = "http://im.example:7071/" + params[0] + ".do";
		try {
			String param = "";
			for (int i = 0; i < (params.length - 1) / 2; i++) {
				if (i == 0)
					param += params[i * 2 + 1] + "=" + URLEncoder.encode(params[i * 2 + 2], "UTF-8");
				else
					param += "&" + params[i * 2 + 1] + "=" + URLEncoder.encode(params[i * 2 + 2], "UTF-8");
			}
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "utf-8");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setReadTimeout(70000);
			conn.setConnectTimeout(30000);
			if (param != null && !param.trim().equals("")) {
				out = new PrintWriter(conn.getOutputStream());
				out.print(param);
				out.flush();
			}
			if (conn.getResponseCode() == 200) {
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = in.readLine()) != null) {
					response += line;
				}
			} else {
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "exception";
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				return "exception";
			}

		}
		if (Configure.IS_SHOW_LOG)
			Log.e("Connection-success", response.toString());
		return response;
	}
	public String doPostWithFullUrl(String... params) {
		URL url = null;
		String response = "";
		HttpURLConnection conn = null;
		PrintWriter out = null;
		BufferedReader in = null;
		String urlStr = params[0] + ".do";
		try {
			String param = "";
			for (int i = 0; i < (params.length - 1) / 2; i++) {
				if (i == 0)
					param += params[i * 2 + 1] + "=" + URLEncoder.encode(params[i * 2 + 2], "UTF-8");
				else
					param += "&" + params[i * 2 + 1] + "=" + URLEncoder.encode(params[i * 2 + 2], "UTF-8");
			}
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "utf-8");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setReadTimeout(70000);
			conn.setConnectTimeout(30000);
			if (param != null && !param.trim().equals("")) {
				out = new PrintWriter(conn.getOutputStream());
				out.print(param);
				out.flush();
			}
			if (conn.getResponseCode() == 200) {
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = in.readLine()) != null) {
					response += line;
				}
			} else {
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "exception";
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				return "exception";
			}

		}
		if (Configure.IS_SHOW_LOG)
			Log.e("Connection-success", response.toString());
		return response;
	}
}
