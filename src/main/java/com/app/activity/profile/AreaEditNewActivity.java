/*
 * Lets the user pick a province and a city from two linked wheels in a popup, and returns the
 * pick. onCreate builds the popup and starts a thread that runs country(), which parses the
 * location XML into the provinces array and the cities map. handler2 then runs init() on the main
 * thread. init() positions the wheels from the stored area, shows the popup after a short delay
 * and attaches cityListener, which keeps provinceStr and cityStr in step with the wheels. The top
 * bar's right button sends those two strings to the server and returns them to the caller.
 */
package com.app.activity.profile;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.app.core.BaseActivity;
import com.app.core.UserServ;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.DatabaseUtil;
import com.app.widget.TopNavigationBar;
import com.app.widget.timeweel.weel.widget.OnWheelChangedListener;
import com.app.widget.timeweel.weel.widget.WheelView;
import com.app.widget.timeweel.weel.widget.adapters.ArrayWheelAdapter;
import com.altavio.youxuetong.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParserException;

public class AreaEditNewActivity extends BaseActivity {
	private String[] provinces;
	private PopupWindow popupWindow;
	private WheelView province, city;
	private LinearLayout popll;
	private View popView;
	private RelativeLayout relativeLayout;
	private TopNavigationBar topBar;
	//当前选中的省市
	private String provinceStr = "北京市",cityStr="昌平区";
	/**
	 * Bound to the main thread's looper, because fields are set while the activity is built there.
	 * init() uses it to delay showing the popup.
	 */
	private Handler handler=new Handler();
	
	/**
	 * Maps each State name to its City names in file order. The TreeMap sorts by key, so the wheel
	 * order comes from provinces, not from this map. country() fills it off the main thread before
	 * init() reads it.
	 */
	TreeMap<String,LinkedList<String>> cities=new TreeMap<String,LinkedList<String>>();
	/**
	 * Stored area read in init(). Both stay null when the intent carries a "reg" extra or no user
	 * record exists. The right button compares the pick against them.
	 */
	private String oldProvince;
	private String oldCity;
	
	@Override
	public void onBackPressed() {
		// The popup is dismissed before the activity goes, so its window is not left attached to a
		// finishing activity.
		if(popupWindow!=null){
			popupWindow.dismiss();	
		}
		 super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editarea);
		relativeLayout=(RelativeLayout)findViewById(R.id.editarea_layout);
		
		
		topBar=(TopNavigationBar)findViewById(R.id.editarea_topbar);
		topBar.getRightButton().setBackgroundResource(0);
		topBar.getLeftButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				AreaEditNewActivity.this.finish();
			}
		});
		topBar.getRightButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no stored area, oldProvince is null. equals(null) is then false, so the
				// update is always sent.
				if(!provinceStr.equals(oldProvince)||!cityStr.equals(oldCity)){
					ProfilePacketAccesser.updateArea(UserServ.getUsername(), provinceStr, cityStr);
					setResult(RESULT_OK);
				}
				if(popupWindow!=null){
					popupWindow.dismiss();	
				}
				
				Intent intent=new Intent();
				intent.putExtra("province", provinceStr);
				intent.putExtra("city", cityStr);
				
				// Replaces the result set above. RESULT_OK with the province and city extras is
				// returned whether or not anything changed.
				setResult(RESULT_OK, intent);
				AreaEditNewActivity.this.finish();
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		//加载省份和城市选择布局
		popView = getLayoutInflater().inflate(R.layout.city_laout,null);
		popll = (LinearLayout) popView.findViewById(R.id.pop_city_ll_content);
		province = (WheelView) popView.findViewById(R.id.province);
		city = (WheelView) popView.findViewById(R.id.city);
		province.setVisibleItems(5);
		city.setVisibleItems(5);
		
		// -1 is the MATCH_PARENT width. The height is the screen height divided by 2.5, e.g. 1920
		// px / 2.5 = 768 px. The popup is not focusable but is touchable, with outside touches
		// allowed.
		popupWindow = new PopupWindow(popView, -1,  (int)(dm.heightPixels/2.5), false);
		popupWindow.setFocusable(false);
        popupWindow.setTouchable(true); 
        popupWindow.setOutsideTouchable(true); 
        
        // The XML parse runs off the main thread. country() hands its results to the UI only
        // through handler2.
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
	/**
	 * Static, so both values survive across instances of this activity. Without a stored area the
	 * wheels open where the last instance left them, or at 0 and 8 the first time.
	 */
	static int provinceIndex=0;
	static int cityIndex=8;
	/**
	 * Pull-parses R.xml.location. Each State start tag opens a fresh city list and records the
	 * name, each City tag appends to the open list, and the State end tag stores that list under
	 * the name. Parse errors are printed, and whatever was read before them is still published.
	 */
	private void country(){
		List<String> list = new LinkedList<String>();
		String mname = "";
		XmlResourceParser xrp = getResources().getXml(R.xml.location);
		try {
			LinkedList<String> city=new LinkedList<String>();
			int eventType;
			eventType = xrp.getEventType();
			
			while(eventType != XmlResourceParser.END_DOCUMENT){
				switch(eventType){
					case XmlResourceParser.START_TAG:
					String name = xrp.getName();
					//<2> 取出标签名
					if(name.equals("State")){
						city=new LinkedList<String>();
						mname=xrp.getAttributeValue(null, "Name");
						list.add(mname);
					}else if(name.equals("City")){
						//根据属性的名字取属性的值.
						String n = xrp.getAttributeValue(null, "Name");
						city.add(n);
					}
					break;
				case XmlResourceParser.END_TAG:
					if(xrp.getName().equals("State")){
					cities.put(mname,city);
					}
					break;
				case XmlResourceParser.TEXT:
					break;
				}
				//<3>指向下一个标签
				eventType = xrp.next();
			}
		}catch(XmlPullParserException e) {
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	
		provinces=list.toArray(new String[list.size()]);
		
		// handler2 acts only on message 1. It runs init() on the main thread after the arrays are
		// built.
		handler2.sendEmptyMessage(1);
	}
	
	private Handler handler2 = new Handler() {
		
		// Overrides dispatchMessage, so handleMessage and posted callbacks never run; only what ==
		// 1 does anything.
		public void dispatchMessage(Message msg) {
			if(msg.what==1){
				init();
			}
		}
	};
	
	/** 
	  * 初始化
	  */
	void init(){
		
		// A "reg" extra skips the stored area. oldProvince stays null, so the wheels keep the
		// static positions and the pick starts from them.
		String reg=getIntent().getStringExtra("reg");
		if(reg==null){
			final Bundle user=DatabaseUtil.getUserInfo(UserServ.getUsername());
			if(user!=null){
				oldProvince=user.getString("province");
				oldCity=user.getString("city");
			}
		}
		
		if(oldProvince!=null){
			//初始默认加载数据库里面的省份城市
			provinceStr=oldProvince;
			cityStr=oldCity;
			
			boolean flag=false;
			int i=0;
			// Linear search for the stored province, stopping at the first match or after the last
			// entry. With no match, provinceIndex keeps its previous value.
			while(!flag){
				if(i<provinces.length&&oldProvince.equals(provinces[i])){
					//初始默认加载数据库里面的省份位置
					provinceIndex=i;
					flag=true;
				}
				i++;
				if(i==provinces.length)
					flag=true;
			}
			i=0;
			flag=false;
			// The same search in the chosen province's city list. For example, a stored city at
			// position 3 sets cityIndex to 3; with no match, cityIndex is left as it was.
			while(!flag){
				if(i<cities.get(provinces[provinceIndex]).toArray(new String[cities.get(provinces[provinceIndex]).size()]).length&&oldCity
						.equals(cities.get(provinces[provinceIndex]).toArray(new String[cities.get(provinces[provinceIndex]).size()])[i])){
					//初始默认加载数据库里面的城市位置
					cityIndex=i;
					flag=true;
				}
				i++;
				if(i==cities.get(provinces[provinceIndex]).toArray(new String[cities.get(provinces[provinceIndex]).size()]).length){
					flag=true;
				}
			}
		}
		
		ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(this,provinces);
		provinceAdapter.setTextSize(18);
		province.setViewAdapter(provinceAdapter);
		
		//初始默认加载数据库里面的省份位置
		province.setCurrentItem(provinceIndex);
	
		//监听位置，防止点击返回按钮退出popupWindow之后，finish当前的activity
		popll.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

	            // A back key-down dismisses the popup. Returning true consumes every key event
	            // that reaches this view.
	            if (event.getAction() == KeyEvent.ACTION_DOWN) {

	                switch (keyCode) {

	                    case KeyEvent.KEYCODE_BACK:
	                        popupWindow.dismiss();
	                        
	                        break;

	                }

	            }

	            return true;

			}
		});
		//延时弹出对话框
		handler.postDelayed(new Runnable() {				
			@Override
			public void run() {
				// The user may have left the screen during parsing or this delay.
				if(isFinishing()||isDestroyed()){
					return;
				}
				// The visible frame's top is the status bar height. Adding the top bar height
				// places the popup just under the bar, e.g. 63 + 96 = 159 px from the top.
				Rect frame= new Rect(); 
		        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		        int statusBarHeight=frame.top;
		        popupWindow.showAtLocation(relativeLayout, Gravity.TOP, 0, topBar.getHeight()+statusBarHeight);
			}
		}, 300);
		
		
		
		// Fills the city wheel for the chosen province and selects cityIndex. This must run before
		// the read below, so that city.getCurrentItem() refers to this list.
		updateCities(city, cities.get(provinces[provinceIndex]).toArray(new String[cities.get(provinces[provinceIndex]).size()]),cityIndex);
		if(oldProvince==null){
			// With no stored area the pick starts as what the wheels show.
			provinceStr=provinces[province.getCurrentItem()];
			cityStr=cities.get(provinceStr).get(city.getCurrentItem());
		}
		// Listeners are attached only after the initial positions are set, so that setup does not
		// pass through cityListener.
		province.addChangingListener(cityListener);
		city.addChangingListener(cityListener);
	}
	
	OnWheelChangedListener cityListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if(wheel == province) { // 省切换的时候更新城市的数据
				// A new province resets the city wheel to its middle entry, e.g. 7 cities gives
				// index 3, and sets cityStr to that same entry.
				updateCities(city, cities.get(provinces[newValue]).toArray(new String[cities.get(provinces[newValue]).size()]),cities.get(provinces[newValue]).toArray(new String[cities.get(provinces[newValue]).size()]).length/2);
				//获取省市初始值
				provinceStr=provinces[newValue];
				
				cityStr=cities.get(provinceStr).toArray(new String[cities.get(provinceStr).size()])[cities.get(provinceStr).toArray(new String[cities.get(provinceStr).size()]).length/2];
				
				provinceIndex=newValue;
				//当前加载的iterm可能在不存在的位置
				if(cityIndex!=cities.get(provinceStr).toArray(new String[cities.get(provinceStr).size()]).length/2){
					cityIndex=cities.get(provinceStr).toArray(new String[cities.get(provinceStr).size()]).length/2;
				}
			} else if(wheel==city){ // 市切换的时候更新当前城市
				// The province is read from the wheel, so the city name comes from the list the
				// city wheel is showing.
				provinceStr=provinces[province.getCurrentItem()];
				cityStr=(cities.get(provinceStr).toArray(new String[cities.get(provinceStr).size()])[newValue]);
				provinceIndex=province.getCurrentItem();
				if(cityIndex!=newValue){
					cityIndex=newValue;
				}
			} 
		}
	};
	
	
	/** 
	  * 根据地址加载城市
	  */
	private void updateCities(WheelView city, String[] cities,int currentItem) {
		// Builds a new adapter on each call. The wheel then shows the given array and jumps to
		// currentItem.
		ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(this,cities);
		cityAdapter.setTextSize(18);
		city.setViewAdapter(cityAdapter);
		city.setCurrentItem(currentItem);
	}
	
}
