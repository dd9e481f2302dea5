/*
 * Fills two linked number wheels, province and city, from the location XML resource. A background
 * thread parses State and City tags into a province array, one flat city array grouped by
 * province, and per-province counts, then messages the handler so init runs on the UI thread. init
 * matches the current user's saved province and city once until reset, then sets up both wheels
 * and links them: moving the city wheel selects the province that holds that flat index, and
 * moving the province wheel jumps to its first city. The chosen indices live in static fields
 * shared by every instance.
 */
package com.app.widget;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.app.core.UserServ;
import com.app.util.DatabaseUtil;
import com.altavio.youxuetong.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ProvinceCityPicker extends LinearLayout{
	private String[] provinces;
	private String[] citys;
	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	/**
	 * Province index and flat city index read by the getters, shared across instances.
	 */
	static int p;
	static int c = 1;
	String province ;
	String city;
	/**
	 * Bound to the constructing UI thread, so init runs there, and only after the running
	 * constructor has looked up both pickers.
	 */
	private Handler handler = new Handler(){	//定义一个handler
		public void dispatchMessage(Message msg) {
			if(msg.what == 1){
				init();
			}
		}
	};
	public ProvinceCityPicker(Context context) {
		super(context);
		update();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_province_city_picker,this,true);
		provincePicker = (NumberPicker)findViewById(R.id.province);
		cityPicker = (NumberPicker) findViewById(R.id.city);
	}
	public ProvinceCityPicker(Context context,AttributeSet attrs){
		super(context,attrs);
		update();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_province_city_picker,this,true);
		provincePicker = (NumberPicker)findViewById(R.id.province);
		cityPicker = (NumberPicker) findViewById(R.id.city);
	}	
	/**
	 * Makes the next init reload the user's saved province and city.
	 */
	public static void reset(){
		hasget= false;
	}
	/**
	 * provinces stays null until the first parse finishes.
	 */
	public String getProvince(){
		return provinces[p];
	}
	public String getCity(){
		return citys[c];
	}
	static boolean hasget;
	/**
	 * Inflating in the constructors comes through addView, so each added child starts another
	 * parse.
	 */
	@Override
	public void addView(View child) {
		super.addView(child);
		update();
	}
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		update();
	}
	@Override
	public void addView(View child, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, params);
		update();
	}
	void update(){
		new Thread(){
			public void run() {
				try {
					country();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	void init(){
		// One index walks both arrays, setting p and c as names match, and stops when both have
		// matched or the index reaches the city count. With provinces {A,B}, cities {a1,a2,b1} and
		// saved B/b1, index 1 sets p=1 and index 2 sets c=2 and ends the walk.
		if (!hasget){
			if(DatabaseUtil.getUserInfo(UserServ.getUsername())!=null){
				Bundle bundle = DatabaseUtil.getUserInfo(UserServ.getUsername());
			    province = bundle.getString("province");
				city = bundle.getString("city");
			}
			if (province!=null) {
				int index = 0;
				boolean done = false;
				boolean provinceFound = false;
				boolean cityFound = false;
				while (!done) {
					if (index<provinces.length) {
						if (province.equals(provinces[index])) {
							p = index;
							if (cityFound) {
								done = true;
							}
							provinceFound = true;
						}
					}
					if (index < citys.length) {
						if(city.equals(citys[index])){
							c = index;
							if (provinceFound) {
								done = true;
							}
							cityFound = true;
						}
					}
					index ++;
					// Names not matched by then leave p and c at their previous values.
					if (index == citys.length ) {
						done = true;
					}
				}
				hasget = true;
			}
		}
		cityPicker.setMinValue(0);
		cityPicker.setMaxValue(citys.length-1);
		this.cityPicker.setDisplayedValues(citys);//city 放入citys
		cityPicker.setValue(c);//city 设置默认值
		city = cityPicker.getDisplayedValues()[1];
		this.cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
	                 int newVal) {
				c = newVal;
				// Finds the province whose range holds the flat index, since j adds each real city
				// count (stored value plus one). With stored counts {2,1,4}, j is 3 and then 5, so
				// newVal 4 fails both tests at 3 and lands on province 1 at 5, while newVal 3
				// reaches province 1 through the equality branch.
				boolean hasfound = false;
				int i = 0;
				int j = 0;
				while (!hasfound) {
					j = j + howMuchProvinces[i] + 1;
					if (newVal < j) {
						provincePicker.setValue(i);
						hasfound = true;
						p = i;
					}else if (newVal==j) {
						hasfound = true;
						provincePicker.setValue(i+1);
						p = i+1;
					}
					if (i < 33) {
						i++;
					}
				}
			}
		});
		this.provincePicker.setMinValue(0);
		this.provincePicker.setMaxValue(provinces.length - 1);
		this.provincePicker.setDisplayedValues(provinces);// province放入provinces
		this.provincePicker.setValue(p);//province设置默认值
		province = provincePicker.getDisplayedValues()[0];
		this.provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
	                 int newVal) {
				// Jumps to the first city of the chosen province. With stored counts {2,1,4} and
				// newVal 1, j is 3, and 3-1+1 gives flat index 3.
				p = newVal;
				int j = 0;
				for (int k = 0; k < newVal+1; k++) {
					j = j + howMuchProvinces[k];
				}
				cityPicker.setValue(j - howMuchProvinces[newVal] + newVal);
				c = j - howMuchProvinces[newVal] + newVal;
			}
		});
	}
	/**
	 * Each State tag opens a new list that gathers its cities until the State end tag, and every
	 * city is also appended to the flat list, so the flat order groups cities by province.
	 */
	private void country(){
		List<String> provinces = new LinkedList<String>();
		List<String> citys = new LinkedList<String>();
		List<List > children = new LinkedList<List>();
		List<String> child = new LinkedList<String>();
	    XmlResourceParser xrp = getResources().getXml(R.xml.location);
	    int eventType;
		try {
			eventType = xrp.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlResourceParser.START_DOCUMENT:
					break;
				case XmlResourceParser.START_TAG:
					String name = xrp.getName();
					if ("State".equals(name)) {
						child = new ArrayList<String>();
						provinces.add(xrp.getAttributeValue(null, "Name"));
					}else if ("City".equals(name)) {
						String val = xrp.getAttributeValue(null, "Name");
						child.add(val);
						citys.add(val);
					}
					break;
				case XmlResourceParser.END_TAG:
					String enname = xrp.getName();
					if ("State".equals(enname)) {
						children.add(child);
					}
					break;
				case XmlResourceParser.END_DOCUMENT:
					break;
				}
				eventType = xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.provinces = provinces.toArray(new String[provinces.size()]);
		this.citys = citys.toArray(new String[citys.size()]);
		// Each entry stores the province's city count minus one, so 3 cities give 2; both
		// listeners add that offset back.
		howMuchProvinces = new int[this.provinces.length];
		for (int i = 0; i < children.size(); i++) {
			List child1 = children.get(i);
			howMuchProvinces[i] = child1.size() - 1;
		}
		// Sent last so init sees the arrays assigned above.
		handler.sendEmptyMessage(1);
	}
	static int[] howMuchProvinces;
}
