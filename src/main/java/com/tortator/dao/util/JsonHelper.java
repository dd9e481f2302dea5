package com.tortator.dao.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON解析工具类，利用gson解析<br>
 */
public class JsonHelper {

	/**
	 * Prints the list to standard output before serializing it.
	 */
	public static String listToJson(List<?> list) {
		System.out.println(list);
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * 把bean对象转换成json语句
	 *
	 * @param o
	 *            Object bean对象
	 * @return String 转换成json语句
	 */
	public static String beanToJson(Object o) {
		Gson gson = new Gson();
		return gson.toJson(o);
	}

	/**
	 * 把json语句根据Type转换成指定类型的List
	 *
	 * @param rString
	 *            String json语句
	 * @param type
	 *            Type 　添加类型的List现在支持好多类型
	 * @return T 返回指定类型的List 但经测试发现第一个参数内容的格式一定要正确
	 */
	public static List jsonToList(String rString, Type type) {
		// type must describe the whole list, for example a TypeToken of List of the bean. Gson
		// returns null for null or empty input.
		List<?> o = null;
		Gson gson = new Gson();
		// 在这一行解析json字符串，并完成第一步封装
		o = gson.fromJson(rString, type);
		return o;
	}

	/**
	 * 把json语句转换成指定类型(自己添加)的List
	 *
	 * @param rString
	 *            String
	 * @param c
	 *            字节码文件
	 * @return List<T> 返回指定类型的List 但经测试发现第一个参数内容的格式一定要正确
	 */
	public static <T> List<?> jsonToListT(String rString, Class<T> c) {
		// 这是固定写法，不需要改动
		Type type = new TypeToken<ArrayList<JsonObject>>() {
		}.getType();
		Gson gson = new Gson();
		// 在这一行解析json字符串，并完成第一步封装
		List<?> lstT = gson.fromJson(rString, type);
		List<T> lstR = new ArrayList<T>();
		// 把第一步解析得到的结果取出来，是一个JsonObject对象，循环遍历一次，有点麻烦
		// 但是这里能根据类型去解析
		for (int i = 0; i < lstT.size(); i++) {
			JsonElement jsonBeen = (JsonElement) lstT.get(i);
			T t = gson.fromJson(jsonBeen, c);
			lstR.add(t);
		}
		return lstR;

	}

}
