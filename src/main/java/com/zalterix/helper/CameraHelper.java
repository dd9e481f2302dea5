/*
 * Issues two server requests through RequestUtil, each sending a quoted JSON body together with a
 * parser callback that turns the JSON reply into a Bundle. The Handler and Context given to the
 * constructor are shared by both methods: the Context supplies the user's mobile number, and the
 * Handler is passed to every request with a function-type code. getSchoolId always uses
 * FUNC_TYPE_GET_SCHOOL_ID, while checkShowNotice uses the code its caller passes, so the caller
 * can tell replies apart.
 */
package com.zalterix.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tortator.core.RequestUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraHelper {
	private Handler mHandler;
	private Context mContext;
	public final static int FUNC_TYPE_GET_SCHOOL_ID = 900000; // 获取用户的学校ID

	public CameraHelper(Handler mHandler,Context mContext){
		this.mHandler = mHandler;
		this.mContext = mContext;
	}

	public void getSchoolId(){
		// Body is built by concatenation with single quotes around the key and the value.
		String jsonUrl = "{'mobile':'"+RequestUtil.getRoleMobile(mContext)+"'}";
		RequestUtil.ParseJsonInterfaceListener parseInterface = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				// Returned unchanged when roleList is absent or no entry matches.
				String schoolId = "0";
				if (jsonObject.has("roleList")) {
					JSONArray jsonArray = jsonObject.getJSONArray("roleList");
					// The loop does not stop at a match, so if several entries match, the last
					// one's schoolId is kept; entries lacking any of the three keys are skipped.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject job = jsonArray.getJSONObject(i);
						if (job.has("roleType") && job.has("roleId") && job.has("schoolId")){
							// An entry counts only when both its roleType and roleId equal the
							// current role held by RequestUtil.
							if (RequestUtil.getRoleType().equals(job.getString("roleType"))
									&& RequestUtil.getRoleId().equals(job.getString("roleId"))){
								schoolId = job.getString("schoolId");
							}
						}
					}
				}
				bundle.putString("schoolId",schoolId);
				return bundle;
			}
		};
		RequestUtil.getRequestData(mHandler,
				"userInfo/getAllRoles",
				jsonUrl, FUNC_TYPE_GET_SCHOOL_ID, parseInterface);
	}

	/**
	 * 获取公告
	 * @param schoolId 学校ID
	 * @param funcType 请求类型
	 */
	public void checkShowNotice(String schoolId,int funcType) {
		String jsonUrl = "{'schoolId':'" + schoolId + "'}";

		RequestUtil.ParseJsonInterfaceListener parseInterface = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				List<NoticeContent> notices = new ArrayList<NoticeContent>();
				Bundle bundle = new Bundle();
				// The "list" key is set only when both "result" and "notices" exist; otherwise the
				// Bundle is empty, while an empty notices array gives an empty list.
				if (jsonObject.has("result")) {
					if (jsonObject.has("notices")) {
						JSONArray jsonArray = jsonObject.getJSONArray("notices");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject job = jsonArray.getJSONObject(i);
							NoticeContent content = new NoticeContent();
							// getInt and getString throw if a notice lacks id or content, and
							// onParse passes that exception on.
							content.setId(job.getInt("id"));
							content.setContent(job.getString("content"));
							notices.add(content);
						}
						bundle.putSerializable("list", (Serializable) notices);
					}
				}
				return bundle;
			}
		};
		// Uses the versioned request call with "1_0_0" and the caller's funcType.
		RequestUtil.getRequestWithVersionErrorData(mHandler, "camera/notice/find", jsonUrl, "1_0_0", funcType, parseInterface);
	}

}
