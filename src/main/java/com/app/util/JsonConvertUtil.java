/*
 * Parses a JSON array of class objects, each with "dcId", "dcNm" and a "lstInfo" array of members.
 * It builds GradeClass items whose children are Student objects, each linked back to its class by
 * id and name. Input rejected by JudgeJson.isValidJson gives an empty list.
 */
package com.app.util;

import android.util.Log;

import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.gartatra.util.JudgeJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将string json转换成list
 */
public class JsonConvertUtil {

	public static ArrayList<GradeClass> getTeaFromJson(String json) {

		if (JudgeJson.isValidJson(json)) {
			ArrayList<GradeClass> mArrayList = new ArrayList<GradeClass>();
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					// 班级对象，含学生列表
					GradeClass gc = new GradeClass(object.getString("dcId"), object.getString("dcNm"));
					// 获取学生信息 list
					JSONArray students = object.getJSONArray("lstInfo");
					for (int j = 0; j < students.length(); j++) {
						JSONObject studentJson = (JSONObject) students.get(j);
						// "mobile", "head" and "role" are checked here too, so an entry missing
						// one of them is skipped.
						if (studentJson.has("roleId") && studentJson.has("roleNm") && studentJson.has("userId")
								&& studentJson.has("mobile") && studentJson.has("head") && studentJson.has("role")) {
							Student student = new Student(studentJson.getString("roleId"),
									studentJson.getString("roleNm"), studentJson.getString("userId"),
									studentJson.getString("mobile"));
							student.setParentGrade(gc.getGradeClass());
							student.setParentId(gc.getId());
							student.setImg(studentJson.getString("head"));
							// A non-numeric "role" throws NumberFormatException, which the
							// JSONException catch does not handle, so it leaves the method.
							student.setRoleType(Integer.valueOf(studentJson.getString("role")));
							// Overwritten for each member, so the class ends with the role of its
							// last valid member; a class with no valid member is not set here.
							gc.setFunType(student.getRoleType());
							gc.addChildrenItem(student);
						} else {
							Log.e("JsonConvert", "所传来的json缺少键值");
						}

					}
					mArrayList.add(gc);

				}
			} catch (JSONException e) {
				// A JSONException stops parsing: classes already added are returned, and the class
				// being read is dropped.
				Log.e("Exception+getHomeMessage", e.toString());
			}
			return mArrayList;
		} else {
			return new ArrayList<GradeClass>();
		}

	}
}
