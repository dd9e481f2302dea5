/*
 * Lists the grade-and-term choices for the textbook version passed in the launching intent, and
 * saves the user's pick. A tap on a row reads that version, grade and term's units from the local
 * setting service, stores a display string in shared preferences, and posts the unit to the server
 * through commitSettingAndCheckData. The reply is read in handlerRequestResult. On success,
 * getServerData either runs initUnitData on a background thread to download the unit's sections,
 * words and audio, or goes straight to WORD_COMPLETE. mHandler runs on the main thread: it shows
 * and hides the progress dialog, writes the new setting locally, and finishes with RESULT_OK so
 * ChooseUnitVersionActivity closes too.
 */
package com.tortator.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.MediaDownLoad;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.dao.bean.EngUnit;
import com.tortator.dao.bean.EngWord;
import com.tortator.dao.bean.EnglishGrade;
import com.tortator.dao.bean.EnglishSetting;
import com.tortator.dao.bean.EnglishTerm;
import com.tortator.dao.bean.EnglishVersion;
import com.tortator.service.SettingManagerService;
import com.tortator.service.WordManagerService;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseUnitTermActivity extends BaseActivity {

	public static final String KEY_SUBJECT_NAMES = "KEY_SUBJECT_NAMES";

	/**
	 * Message codes for mHandler. They share one switch with ServerToast.SERVER_ERROR and
	 * SERVER_EXCEPTION, so new codes must not take those values.
	 */
	private final static int SHOW_DIALOG = 0;
	
	private final static int DIS_DIALOG = 10;	

	private final static int SECTION_COMPLETE = 1;

	private final static int WORD_COMPLETE = 2;
	
	private final static int REQUEST_TERM = 1;
	
	private final static int REQUEST_VERSION = 2;
	
	private final static int REFRESH_COMPLETE = 4;
	
	private final static int REFRESH_FAIL = 5;
	
	/**
	 * The what code given to RequestUtil for the settings request; handlerRequestResult matches on
	 * it to read the reply Bundle.
	 */
	private final static int SETTING_COMPLEE = 7;

	private static final int ORDER_STATE_CHECK = 6;

	private Dialog mDialog = null;
	
	private TextView txtUnit;
	

	private boolean isRefreshing;

	private ListView listView;

	private TopNavigationBar topBar;

	private List<UnitObject> list;

	private ChooseUnitObjectListAdapter chooseUnitObjectListAdapter;

	private List<EnglishVersion> englishVersions;
	
	private List<EnglishTerm> englishTerms;

	private List<EnglishGrade> englishGrades;

	private int isOrder;

	/**
	 * Version value from the "Version" extra, 0 when the extra is absent; it is sent with grade
	 * and term to the setting service.
	 */
	private int version;

	private int versionDefault;
	private int versionDefaultValue;
	private int gradeDefault;
	private int termDefault;
	/**
	 * Set by the last row tap; unitId is the first unit's id for that grade and term, and it keeps
	 * an earlier tap's value when no units are found.
	 */
	private int grade;
	private int term;
	private int unitId;

	private SettingManagerService settingManagerService;

	/**
	 * Own result code, not Activity.RESULT_OK (-1); ChooseUnitVersionActivity checks for 1000 to
	 * close itself.
	 */
	public static final int RESULT_OK = 1000;
	
	private String unitTitle = null;

	private int itemSelectPosition;

	private UnitAdapter unitAdapter;

	/**
	 * Units of the last tapped grade and term; getServerData reads only the first entry.
	 */
	private List<EngUnit> engUnits = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_choose_subject);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The version name also becomes the prefix of the string stored under VERSION_GRADE_TERM
		// on a tap.
		topBar.getTitleTextView().setText(getIntent().getStringExtra("VersionName"));
		// initView must run first, because initData sets the adapter on listView.
		initView();
		initData();

	}
	/**
	 * Built on the main thread, so the worker in initUnitData posts here to show or hide the
	 * dialog, toast, and finish the activity.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DIALOG:
					RequestUtil.showDialog(ChooseUnitTermActivity.this, "正在加载数据...");
					break;
				case ServerToast.SERVER_ERROR:
					RequestUtil.disDialog();
					Toast.makeText(ChooseUnitTermActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
					break;
				case ServerToast.SERVER_EXCEPTION:
					RequestUtil.disDialog();
					Toast.makeText(ChooseUnitTermActivity.this,"服务器或网络异常", Toast.LENGTH_SHORT).show();
					break;
				case DIS_DIALOG:
					RequestUtil.disDialog();
					break;
			    // Saves version, grade, term and unit through the singleton service, then an
			    // EnglishSetting whose last field is 0. A failure is only logged; the success
			    // toast, RESULT_OK and finish still follow.
			    case WORD_COMPLETE:
					try {
						SettingManagerService
								.getInstance()
								.updateTable(version, grade, term, unitId);
						
						
						SettingManagerService.getInstance()
						.upCurrentEngUnit(unitId);
						EnglishSetting setting = new EnglishSetting(version, grade, term, 0);
						SettingManagerService.getInstance().updateEnglishSetting(setting);
					} catch (Exception e) {
						Log.e("SettingUnitActivity", "更新当前单元出错");
					}
					Toast.makeText(ChooseUnitTermActivity.this, "教材版本设置成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	};
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case 100:
			int orderState = (Integer) msg.obj;
			break;
		// Reply from commitSettingAndCheckData, in the Bundle built by its onParse. Only "success"
		// moves on to getServerData, and "error" shows the server's state text. Any other result
		// does nothing.
		case SETTING_COMPLEE:
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			// 判断请求联网有没有错
			if ("success".equals(result)) {
				this.getServerData();
			} else if ("error".equals(result)) {
				String errMsg = bundle.getString("state");
				Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	
	private void initView() {
		listView = (ListView) findViewById(R.id.list_grade_subject);
	}

	private void initData() {
		list = new ArrayList<UnitObject>();
		engUnits = new ArrayList<>();
		settingManagerService = new SettingManagerService();
	
		Intent intent = getIntent();
		version = intent.getIntExtra("Version", 0);
		EnglishSetting engSetting = null;
		// If either lookup throws, the error is printed; englishGrades then falls back to an empty
		// list below, giving an empty screen.
		try {
			englishGrades = settingManagerService
					.getEnglishGrades(version);
			engSetting = settingManagerService
					.getEnglishSetting();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (englishGrades == null) {
			englishGrades = new ArrayList<EnglishGrade>();
		}
		
		//初始化界面数据
		for (EnglishGrade englishGrade : englishGrades) {
			UnitObject object = new UnitObject();
			// engSetting may still be null here if the lookup threw or nothing was saved, and
			// then no row is marked selected.
			if (engSetting != null && engSetting.getGrade() == englishGrade.getGrade()&&engSetting.getTerm() == englishGrade.getTerm()) {
				object.setSelected(true);
			}
			// Term 1 and any term other than 3 get one of two volume labels, and term 3 gets the
			// whole-book label. Each label is appended to the grade name.
			if (englishGrade.getTerm()!=3) {
				object.setName(englishGrade.getGradeName()+(((englishGrade.getTerm()==1)?"上册":"下册")));
				list.add(object);
			}else{
				object.setName(englishGrade.getGradeName()+"全册");
				list.add(object);
			}
			
		}
		// Each grade adds exactly one row in both branches above, so a row position indexes
		// englishGrades directly.
		chooseUnitObjectListAdapter = new ChooseUnitObjectListAdapter(this,
				list);
		listView.setAdapter(chooseUnitObjectListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Clears every flag and marks only the tapped row, so one selection shows.
				for (UnitObject uo : list) {
					uo.setSelected(false);
				}
				list.get(position).setSelected(true);
				chooseUnitObjectListAdapter.notifyDataSetChanged();
				list.get(position).getName();
				grade = englishGrades.get(position).getGrade();
				term = englishGrades.get(position).getTerm();
				List<EngUnit> units = null;
				try {
					units = settingManagerService.getEngUnits(version, grade, term);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty or failed unit lookup leaves engUnits and unitId as before: from the
				// previous tap, or the empty list and 0 on the first tap. The request below still
				// goes out with that unitId.
				if (units!=null&&units.size()>0) {
					engUnits = units;
					unitId = engUnits.get(0).getId();
				}
				// Stores the title bar text joined with the row label, for example version name
				// plus grade and volume label.
				SPUtils.put(ChooseUnitTermActivity.this, "VERSION_GRADE_TERM", (topBar.getTitleTextView().getText() + list.get(position).getName()));
				try {
					// isCheck 0 is sent; the reply arrives later at handlerRequestResult, not
					// here.
					commitSettingAndCheckData(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds a single-quoted JSON-like parameter string from role id, role type, isCheck and the
	 * current unitId, with issms fixed at -1. It posts this to userInfo/updateEngDictVerUnits.
	 * onParse copies result, plus isOrder on success or state on error, into the Bundle read under
	 * SETTING_COMPLEE.
	 */
	public void commitSettingAndCheckData(final int isCheck) throws Exception {
		String paramStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
				+ RequestUtil.getRoleType() + "','isCheck':'" + isCheck + "','unitId':'" + unitId + "','issms':'-1'}";
		RequestUtil.ParseJsonInterfaceListener listenerHK = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jObj) throws Exception {
				Bundle bundleRes = new Bundle();
				// getString throws if a key is absent, so a success reply without isOrder or an
				// error reply without state fails in onParse.
				String result = jObj.getString("result");
				if ("success".equals(result)) {
					bundleRes.putString("isOrder", jObj.getString("isOrder"));
				} else if ("error".equals(result)) {
					bundleRes.putString("state", jObj.getString("state"));
				}
				bundleRes.putString("result", jObj.getString("result"));
				return bundleRes;
			}
		};
		RequestUtil.getRequestWithErrorData(settingHandler, "userInfo/updateEngDictVerUnits", paramStr, SETTING_COMPLEE,
				listenerHK);
	}
	
	/**
	 * Handler given to RequestUtil for the settings request.
	 */
	WeakRequestHandler settingHandler = new WeakRequestHandler(this);
	
	
	/**
	 * 获得接口中的数据
	 */
	private void getServerData() {
		// Units are downloaded only when the first unit has isSelected 0. Otherwise the stored
		// data is used and the setting is saved right away. With no units loaded nothing is done,
		// and it keeps whatever an earlier tap loaded.
		if (engUnits.isEmpty()) {
			return;
		}
		if (engUnits.get(0).getIsSelected() ==0) {
			try {
				initUnitData(engUnits.get(0).getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mHandler.sendEmptyMessage(WORD_COMPLETE);
		}
	}

	/**
	 * 修改版本后，重新初始化单元信息
	 * 
	 * @param unitId
	 *            单元ID
	 */
	public void initUnitData(final int unitId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
		try {
			mHandler.sendEmptyMessage(SHOW_DIALOG);
			EnglishRequestToServer requestToServer = new EnglishRequestToServer();
			SettingManagerService s = new SettingManagerService();
			String jsonStr = requestToServer.doPost("section/findEngSectionListByUnitId", "unitId", unitId+"");
			int toastMsg = ServerToast.Toast(jsonStr);
			if (toastMsg != 0) {
				mHandler.sendEmptyMessage(toastMsg);
				return;
			}
			// Sections are saved before the word request, so if the word request fails they stay
			// stored.
			s.insertEngSectionFromJson(jsonStr);

			WordManagerService ws = new WordManagerService();
			String wordJsonStr = requestToServer.doPost("word/queryWordCorrelationByUnitId", "unitId", unitId+"");
			toastMsg = ServerToast.Toast(wordJsonStr);
			if (toastMsg != 0) {
				mHandler.sendEmptyMessage(toastMsg);
				return;
			}
			
			// The unit's word rows are dropped before the new ones are inserted and then read back
			// for the audio loop.
			ws.delWordTableByUnitId(unitId);
			
			ws.insertWordTableFromJson(wordJsonStr);
			// 下载mp3音频
			List<EngWord> engWords = new WordManagerService().getEngWordsByUnitId(unitId);
			// Base directory; each target path below is built from the same prefix, so the
			// containment check compares like with like.
			File voiceDir = new File(Environment.getExternalStorageDirectory()+File.separator+"Youxuetong/English/");
			for (EngWord engWord : engWords) {
				String downLoadPath = Environment.getExternalStorageDirectory()+File.separator+"Youxuetong/English/" +
						engWord.getVoiceCode() + ".mp3";
				// A voice code such as "../x" would resolve outside voiceDir; such words are
				// logged and skipped.
				if (!isInsideDir(voiceDir, new File(downLoadPath))) {
					Log.e("voiceCOde:", "invalid " + engWord.getVoiceCode());
					continue;
				}
				String voicePath = "http://audio.edu.example/a/" + engWord.getPath() + "/" +
						engWord.getVoiceCode() + ".mp3";
				Log.e("voiceCOde:", "is " + engWord.getVoiceCode());
				MediaDownLoad.DownLoad(voicePath, downLoadPath);
			}
			// Both messages go to the same looper in order, so the dialog closes before
			// WORD_COMPLETE finishes the activity.
			mHandler.sendEmptyMessage(DIS_DIALOG);
			mHandler.sendEmptyMessage(WORD_COMPLETE);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(ServerToast.SERVER_ERROR);
			return;
		}
			}
		}).start();
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
	 * stops a sibling such as EnglishX from matching the prefix English. Example: base
	 * /sd/English/ and file /sd/English/../a.mp3 give /sd/a.mp3, which fails. IOException reaches
	 * the caller's catch, which posts SERVER_ERROR.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
