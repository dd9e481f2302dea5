/*
 * Shows a phonics screen that splits letters into five groups, each with a title bar and a grid.
 * onCreate sends a statistics record, binds the views and asks "ttl/letter/find" for the letter
 * groups. The parser turns the JSON into LetterGroupInfo objects and returns them in a Bundle
 * under "List". handlerRequestResult reads that Bundle and calls initData, which fills five lists
 * and binds them to grids through initGradView. Each grid first shows at most four letters plus a
 * "..." item; tapping a title toggles full and short views, and tapping a letter either expands
 * the grid or opens PhonicsStudyActivity. Leaving by the back key or the top-left button sends a
 * statistics update.
 */
package com.tortator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.adapter.PhonicsGridViewAdapter;
import com.tortator.bean.LetterGroupInfo;
import com.tortator.bean.LetterInfo;
import com.tortator.bean.PronounceInfo;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhonicsActivity extends BaseActivity  implements AppStatistics{

	// 元音
	private GridView vowelGridView;
	private RelativeLayout voweTitleLay;
	private ImageView voweltitleImage;
	// 辅音
	private GridView consonantGridView;
	private RelativeLayout consonantTitleLay;
	private ImageView consonanttitleImage;
	// 元辅音
	private GridView vowelConGridView;
	private RelativeLayout voweConTitleLay;
	private ImageView vowelContitleImage;
	// 辅辅音
	private GridView consonantConGridView;
	private RelativeLayout consonantConTitleLay;
	private ImageView consonantConImage;
	// 特殊
	private GridView specialGridView;
	private RelativeLayout specialTitleLay;
	private ImageView specialtitleImage;
	
	/**
	 * These five lists are the same objects that the grid adapters hold, so initLetterShow and
	 * gridViewClick clear and refill them in place and then call notifyDataSetChanged.
	 */
	private ArrayList<LetterInfo> vowelList=new ArrayList<LetterInfo>();
	private ArrayList<LetterInfo> consonantList=new ArrayList<LetterInfo>();
	private ArrayList<LetterInfo> vowelConList=new ArrayList<LetterInfo>();
	private ArrayList<LetterInfo> consonantConList=new ArrayList<LetterInfo>();
	private ArrayList<LetterInfo> specialList=new ArrayList<LetterInfo>();
	private PhonicsGridViewAdapter vowelAdapter;
	private PhonicsGridViewAdapter consonantAdapter;
	private PhonicsGridViewAdapter vowelConAdapter;
	private PhonicsGridViewAdapter consonantConAdapter;
	private PhonicsGridViewAdapter specialAdapter;
	private TextView voweTitleTv;
	private TextView specialTitleTv;
	private TextView voweconTitleTv;
	private TextView consonantTitleTv;
	private TextView consonantconTitleTv;
	
	/**
	 * Request id passed to initListDataRequest; the parsed result comes back as msg.what with this
	 * value.
	 */
	private static final int FUNC_GET_LETTER_INFO = 0;
	WeakRequestHandler weakRequestHandler;
	private HomePageHelper helper;
	
	private ArrayList<LetterGroupInfo> letterGroups;
	/**
	 * The handler and helper are built here, before onCreate runs, so statsSend in onCreate
	 * already has a helper to report through.
	 */
	public PhonicsActivity() {
		weakRequestHandler=new WeakRequestHandler(this);
		helper=new HomePageHelper(weakRequestHandler,this);
		 // Starts empty, so a letter tap or title tap before any data arrives finds no group and
		 // leaves the list empty.
		 letterGroups=new ArrayList<LetterGroupInfo>();
	}
	
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		// FUNC_GET_LETTER_INFO is the func passed to getRequestData in onCreate.
		case FUNC_GET_LETTER_INFO:
			Bundle bundle=msg.getData();
			if(bundle==null){
				return;
			}
			// The key "List" must match the one used in onParse; the cast trusts that onParse
			// stored an ArrayList of LetterGroupInfo.
			letterGroups = (ArrayList<LetterGroupInfo>) bundle.get("List");
			if (letterGroups == null) {
				return;
			}else {
				initData();
			}
			break;
		// A message with what 100 shows the loading dialog only when obj is the Integer 0; any
		// other value does nothing here.
		case 100:
			if (((Integer) msg.obj).intValue() == 0) {
				RequestUtil.showDialog(PhonicsActivity.this, "正在加载数据...");
			}

			break;
		default:
			break;
		}
	}

	// 获取字母列表
	public void initListDataRequest(int func) {

		// 构造参数部分
		String parameters = "{'operatorId':" + "'" + RequestUtil.getRoleId()
				+ "'," + "'operatorType':" + "'" + RequestUtil.getRoleType()
				+ "'}";
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonobj) throws Exception {

				// Returning null from any level drops the whole response, not just one group or
				// letter.
				if (!jsonobj.has("letterGroups")) {
					return null;
				}
				JSONArray letterGroupsArray = jsonobj
						.getJSONArray("letterGroups");
				LetterGroupInfo lettergroup;
				LetterInfo letterinfo;
				List<LetterGroupInfo> letterGroups = new ArrayList<LetterGroupInfo>();
				for (int i = 0; i < letterGroupsArray.length(); i++) {
					lettergroup = new LetterGroupInfo();
					JSONObject letterGroupsobj = letterGroupsArray
							.getJSONObject(i);
					// getString throws if groupName or groupId is missing, and the exception
					// leaves onParse through its throws clause.
					lettergroup.setGroupName(letterGroupsobj
							.getString("groupName"));
					lettergroup.setGroupId(letterGroupsobj.getString("groupId"));

					if (!letterGroupsobj.has("letters")) {
						return null;
					}
					JSONArray letterarray = letterGroupsobj
							.getJSONArray("letters");
					PronounceInfo pronounceinfo;
					ArrayList<LetterInfo> letters = new ArrayList<LetterInfo>();
					for (int j = 0; j < letterarray.length(); j++) {
						letterinfo = new LetterInfo();
						JSONObject letterobj = letterarray.getJSONObject(j);
						letterinfo.setLetterName(letterobj
								.getString("letterName"));
						letterinfo.setLetterId(letterobj.getString("letterId"));
						if (!letterobj.has("pronounces")) {
							return null;
						}
						JSONArray pronouncearray = letterobj
								.getJSONArray("pronounces");
						ArrayList<PronounceInfo> pronounces = new ArrayList<PronounceInfo>();
						for (int k = 0; k < pronouncearray.length(); k++) {

							pronounceinfo = new PronounceInfo();
							JSONObject pronounceobj = pronouncearray
									.getJSONObject(k);
							pronounceinfo.setPronounceId(pronounceobj
									.getString("pronounceId"));
							pronounceinfo.setSoundMark(pronounceobj
									.getString("soundMark"));
							pronounces.add(pronounceinfo);

						}
						letterinfo.setPronounces(pronounces);

						letters.add(letterinfo);
					}
					lettergroup.setLetters(letters);
					letterGroups.add(lettergroup);
				}
				Bundle bundle = new Bundle();
				// The list is an ArrayList, so the cast to Serializable succeeds and the list can
				// travel in the Bundle.
				bundle.putSerializable("List", (Serializable) letterGroups);
				return bundle;
			}

		};
		// 接口路径部分
		RequestUtil.getRequestData(weakRequestHandler,
				"ttl/letter/find", parameters, func,
				parseJsonInterfaceListener);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.en_activity_phonicsgridview);
		statsSend();
		TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		// Sends the statistics update before finish so the record closes when this button is used
		// instead of the back key.
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				statsUpdate();
				finish();
			}
		});
		topBar.getTitleTextView().setText("自然拼读");
		initView();
		initListDataRequest(FUNC_GET_LETTER_INFO);

	}

	private void initView() {
		// 元音
		vowelGridView = (GridView) findViewById(R.id.voweGridView);
		voweTitleLay = (RelativeLayout) findViewById(R.id.voweTitleLay);
		voweltitleImage = (ImageView) findViewById(R.id.titleimg);
		// 元辅音
		vowelConGridView = (GridView) findViewById(R.id.voweConGridView);
		voweConTitleLay = (RelativeLayout) findViewById(R.id.Comtitlebutton);
		vowelContitleImage = (ImageView) findViewById(R.id.voweContitleimg);
		// 辅音
		consonantGridView = (GridView) findViewById(R.id.consonantGridView);
		consonantTitleLay = (RelativeLayout) findViewById(R.id.consonantTitleLay);
		consonanttitleImage = (ImageView) findViewById(R.id.consonanttitleimg);
		// 辅辅音
		consonantConGridView = (GridView) findViewById(R.id.consonantConGridView);
		consonantConTitleLay = (RelativeLayout) findViewById(R.id.consonantConTitleLay);
		consonantConImage = (ImageView) findViewById(R.id.consonantContitleimg);
		// 特殊
		specialGridView = (GridView) findViewById(R.id.specialGridView);
		specialTitleLay = (RelativeLayout) findViewById(R.id.specialTitleLay);
		specialtitleImage = (ImageView) findViewById(R.id.specialtitleimg);
		
		specialTitleTv = (TextView) findViewById(R.id.specialtitle);
		voweTitleTv = (TextView) findViewById(R.id.vowetitle);
		voweconTitleTv = (TextView) findViewById(R.id.vowecontitle);
		consonantTitleTv = (TextView) findViewById(R.id.consonanttitle);
		consonantconTitleTv = (TextView) findViewById(R.id.consonantcontitle);
		
		// Adds a "综合检测" button to the ly_top layout in code: full width, 44dp high, 12dp bottom
		// margin, green 20sp centred text on a drawable made by SelectorUtil from the listed sizes
		// and colours.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(44));
		params.bottomMargin = DisplayUtil.dip2px(12);
		TextView textView =new TextView(this);
		textView.setLayoutParams(params);
		textView.setTextColor(getResources().getColor(R.color.txt_green));
		textView.setTextSize(20);
		textView.setText("综合检测");
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5),
				 ContextCompat.getColor(this, R.color.white),
				 DisplayUtil.dip2px(2), ContextCompat.getColor(this, R.color.txt_green)));
		LinearLayout lyRoot = (LinearLayout) findViewById(R.id.ly_top);
		lyRoot.addView(textView);
		
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens PhoneticWebActivity with the title, pid 0 and type 2 as extras.
				Intent intent=new Intent(PhonicsActivity.this,PhoneticWebActivity.class);
				intent.putExtra("title", "综合检测");
				intent.putExtra("pid", 0);
				intent.putExtra("type", 2);
				startActivity(intent);
				
			}
		});
		
	}
	/**
	 * Toggles one group between its full and short views, using the title image's tag as state:
	 * "0" means the short view is showing and it expands to every letter; any other tag collapses
	 * it back. Example: a group with seven letters expands to all seven items and collapses to the
	 * first four plus "..." (five items). A group of four or fewer letters never reaches index 4,
	 * so both views show every letter with no "...".
	 */
	private void initLetterShow(final PhonicsGridViewAdapter adapter,final ArrayList<LetterInfo> list,ImageView imageView,String groupId) {
		if (imageView.getTag().equals("0")) {
			imageView.setTag("1");
			list.clear();
			for (int i = 0; i < letterGroups.size(); i++) {
				LetterGroupInfo lettergroup = letterGroups.get(i);
				if (!lettergroup.getGroupId().equals(groupId)) {
					continue;
				}
				for (int j = 0; j < lettergroup.getLetters().size(); j++) {
					list.add(lettergroup.getLetters().get(j));
				}
				// Only the first group whose id matches is copied.
				break;
			}
			adapter.notifyDataSetChanged();
			// The pressed icon marks the expanded state; the normal icon marks the short one.
			imageView.setImageResource(R.drawable.en_phonics_read_icon_press);
		} else {
			list.clear();
			for (int i = 0; i < letterGroups.size(); i++) {
				LetterGroupInfo lettergroup = letterGroups.get(i);
				if (lettergroup.getGroupId().equals(groupId)) {

					for (int j = 0; j < lettergroup.getLetters().size(); j++) {
						// Stops at index 4 and adds a placeholder LetterInfo named "..." in its
						// place, so the short view holds at most five items.
						if (j == 4) {
							LetterInfo letterInfo = new LetterInfo();
							letterInfo.setLetterName("...");
							list.add(letterInfo);
							break;
						} else {
							list.add(lettergroup.getLetters().get(j));
						}

					}
					break;
				}
			}
			adapter.notifyDataSetChanged();
			imageView.setTag("0");
			imageView.setImageResource(R.drawable.en_phonics_read_icon_normal);
		}
	}
	/**
	 * Any item named "..." is taken as the placeholder, and tapping it expands the group just as
	 * the title does, including setting the tag to "1" so the next title tap collapses it. Any
	 * other item opens PhonicsStudyActivity.
	 */
	private void gridViewClick(final PhonicsGridViewAdapter adapter,final ArrayList<LetterInfo> list,ImageView imageView,int position,String groupId) {
		if (list.get(position).getLetterName().equals("...")) {
			imageView.setTag("1");
			list.clear();
			for (int i = 0; i < letterGroups.size(); i++) {
				LetterGroupInfo lettergroup = letterGroups.get(i);
				if (!lettergroup.getGroupId().equals(groupId)) {
					continue;
				}
				for (int j = 0; j < lettergroup.getLetters().size(); j++) {
					list.add(lettergroup.getLetters().get(j));
				}
				break;
			}
			adapter.notifyDataSetChanged();
			imageView.setImageResource(R.drawable.en_phonics_read_icon_press);
		} else {

			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					PhonicsStudyActivity.class);
			// 字母类型
			LetterGroupInfo lettergroup=null;
			// Finds the whole group the tapped letter belongs to; if no group has this id,
			// lettergroup stays null and is still put in the Intent.
			for (int j = 0; j < letterGroups.size(); j++) {
				if (letterGroups.get(j).getGroupId().equals(groupId)) {
					lettergroup=letterGroups.get(j);
					break;
				}
			}
			intent.putExtra("lettergroup", lettergroup);
			// 被点击的字母
			intent.putExtra("letter", list.get(position));
			startActivity(intent);
		}

	}
	/**
	 * Sorts each server group into its list by groupId: "1" vowel, "2" vowelCon, "3" consonant,
	 * "4" consonantCon, "5" special. Groups with any other id are skipped. Each list gets the same
	 * short view as initLetterShow builds, and the title text comes from groupName. The lists are
	 * appended to, not cleared first.
	 */
	private void initData() {
		for (int i = 0; i < letterGroups.size(); i++) {
			final LetterGroupInfo lettergroup = letterGroups.get(i);
			if (lettergroup.getGroupId().equals("1")) {
				for (int j = 0; j < lettergroup.getLetters().size(); j++) {
					if (j == 4) {
						LetterInfo letterInfo = new LetterInfo();
						letterInfo.setLetterName("...");
						vowelList.add(letterInfo);
						break;
					} else {
						vowelList.add(lettergroup.getLetters().get(j));
					}

				}
				voweTitleTv.setText(lettergroup.getGroupName());

			} else if (lettergroup.getGroupId().equals("3")) {
				for (int j = 0; j < lettergroup.getLetters().size(); j++) {
					if (j == 4) {
						LetterInfo letterInfo = new LetterInfo();
						letterInfo.setLetterName("...");
						consonantList.add(letterInfo);
						break;
					} else {
						consonantList.add(lettergroup.getLetters().get(j));
					}
				}
				consonantTitleTv.setText(lettergroup.getGroupName());
			}

			else if (lettergroup.getGroupId().equals("2")) {
				for (int j = 0; j < lettergroup.getLetters().size(); j++) {
					if (j == 4) {
						LetterInfo letterInfo = new LetterInfo();
						letterInfo.setLetterName("...");
						vowelConList.add(letterInfo);
						break;
					} else {
						vowelConList.add(lettergroup.getLetters().get(j));
					}
				}
				voweconTitleTv.setText(lettergroup.getGroupName());
			}

			else if (lettergroup.getGroupId().equals("4")) {
				for (int j = 0; j < lettergroup.getLetters().size(); j++) {
					if (j == 4) {
						LetterInfo letterInfo = new LetterInfo();
						letterInfo.setLetterName("...");
						consonantConList.add(letterInfo);
						break;
					} else {
						consonantConList.add(lettergroup.getLetters().get(j));
					}
				}
				consonantconTitleTv.setText(lettergroup.getGroupName());
			}

			else if (lettergroup.getGroupId().equals("5")) {
				for (int j = 0; j < lettergroup.getLetters().size(); j++) {
					if (j == 4) {
						LetterInfo letterInfo = new LetterInfo();
						letterInfo.setLetterName("...");
						specialList.add(letterInfo);
						break;
					} else {
						specialList.add(lettergroup.getLetters().get(j));
					}
				}
				specialTitleTv.setText(lettergroup.getGroupName());
			}
		}
		// Grids are bound only after every list is filled, so each adapter starts with its short
		// view.
		initGradView(vowelGridView, voweTitleLay, vowelList, voweltitleImage,"1");
		initGradView(consonantGridView, consonantTitleLay, consonantList,consonanttitleImage, "3");
		initGradView(consonantConGridView, consonantConTitleLay, consonantConList,consonantConImage, "4");
		initGradView(vowelConGridView, voweConTitleLay, vowelConList,			vowelContitleImage, "2");
		initGradView(specialGridView, specialTitleLay, specialList,specialtitleImage, "5");
	}
	
	/**
	 * Creates one adapter per grid over the given list. The title and item listeners capture that
	 * adapter, list, image and groupId, so later clicks change the same list the grid shows.
	 */
	private void initGradView(GridView gridView,RelativeLayout relativeLayout,final ArrayList<LetterInfo> list, final ImageView imageView,final String groupId) {
		final PhonicsGridViewAdapter phonGridApter = new PhonicsGridViewAdapter(
				this, list, 0);
		gridView.setAdapter(phonGridApter);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				initLetterShow(phonGridApter, list, imageView,groupId);
				
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				gridViewClick(phonGridApter, list, imageView, position,groupId);
			}

		});

	}
	
	/**
	 * Shows specialList in a popup grid centred on the given view and dims the activity window to
	 * half alpha while it is open. The close button, the closeLear layout and an outside touch all
	 * dismiss it, and the dismiss listener restores full alpha.
	 */
	private void popWindows(View view) {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.en_activity_phonics_popview, null);
		// The popup is built on the application context; setFocusable and setOutsideTouchable
		// below let an outside touch dismiss it.
		final PopupWindow popWnd = new PopupWindow(this.getApplicationContext());
		popWnd.setContentView(popView);
		popWnd.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popWnd.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		GridView gridView = (GridView) popView.findViewById(R.id.popgridView);
		LinearLayout linearLayoutView = (LinearLayout) popView
				.findViewById(R.id.closeLear);
		Button closeButton = (Button) popView.findViewById(R.id.closebutton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWnd.dismiss();

			}
		});
		linearLayoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWnd.dismiss();

			}
		});
		PhonicsGridViewAdapter adapter = new PhonicsGridViewAdapter(this,
				specialList, 0);
		gridView.setAdapter(adapter);

		popWnd.setFocusable(true);
		popWnd.setOutsideTouchable(true);
		popWnd.setBackgroundDrawable(null);
		popWnd.showAtLocation(view, Gravity.CENTER, 0, 0);
		BackgroudAlpha((float) 0.5);// 添加透明度
		popWnd.setOnDismissListener(new popupwindowdismisslistener());
	}

	// 设置添加屏幕的背景透明度
	private void BackgroudAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, so everything behind the popup is
		// dimmed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Resets window alpha to 1 on every dismissal, whatever closed the popup.
	 */
	class popupwindowdismisslistener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			BackgroudAlpha(1);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void statsSend() {
		// Reports the opening of this screen through the helper with the code 202.
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 202);
	}

	@Override
	public void statsUpdate() {
		// statisticId is the inherited field; if it is still null, no update is sent.
		if (statisticId != null)
		{
			helper.appStatisticUpdate(801, statisticId);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Runs before super.onBackPressed so the update is sent while the activity is still open.
		statsUpdate();
		super.onBackPressed();
	}

	/**
	 * The base class hooks just call the AppStatistics methods, so both routes send the same
	 * records.
	 */
	@Override
	protected void statisticsSend() {
		statsSend();
	}

	@Override
	protected void statisticsUpdate() {
		statsUpdate();
	}

}
