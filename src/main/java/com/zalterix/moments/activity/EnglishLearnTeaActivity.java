/*
 * Teacher home screen for English study that links nine module labels to nine target activities
 * and sends every click through mHandler. mHandler checks whether a textbook unit is set
 * (getIsCurrent) and whether is_order is true, then either starts the module or shows a setup or
 * ordering dialog. Network replies come back through handlerRequestResult, which stores display
 * and order flags in SPUtils keyed by the role's sole id. versionUnitSet downloads version and
 * unit data on a worker thread and reports back only through mHandler messages. onResume and the
 * click handlers rely on txtUnit and listDataSave, which initView and initData set in onCreate.
 */
package com.zalterix.moments.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.helper.ListDataSave;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.DialogFactory;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.activity.AlphabetActivity;
import com.tortator.activity.OnlineClassActivity;
import com.tortator.activity.PhoneticSignActivity;
import com.tortator.activity.PhonicsActivity;
import com.tortator.activity.QuestionAndAnswerTeaActivity;
import com.tortator.activity.TopicTestPaperActivity;
import com.tortator.activity.TrainingCampTeaActivity;
import com.tortator.core.RequestUtil;
import com.tortator.core.SendMessageUtil;
import com.tortator.dao.bean.EngUnit;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitActivity;
import com.tortator.setting.ChooseUnitVersionActivity;
import com.tortator.testexercise.TestExerciseDoActivity;
import com.tortator.toserver.EnglishRequestToServer;
import com.tortator.web.WebActivity;
import com.tortator.word.WordActivity;
import com.altavio.frm.youxuetongs.add.AddResultDialog;
import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EnglishLearnTeaActivity extends BaseActivity implements AppStatistics {
	/**
	 * Message codes: 12, 13 and 14 are request codes handled in handlerRequestResult, and the rest
	 * are posted to mHandler. SERVER_ERROR and SERVER_EXCEPTION are also the values Toast(String)
	 * returns, so versionUnitSet can post that result straight to mHandler.
	 */
	private final static int SECTION_COMPLETE = 1;
	private final static int WORD_COMPLETE = 2;
	private final static int SERVER_ERROR = 3;
	private final static int SETTING_UNIT_COMPLETE = 4;
	private final static int SERVER_EXCEPTION = 5;
	private final static int LESSON_COMPLETE = 6;
	private final static int SETTING_UNIT_VERIFY = 7;
	private final static int RESULT_VERIFY = 8;
	private final static int COMPOSE_PAPER_COMPLETE = 9;
	private final static int REQUEST_COMPETITION = 12;
	private final static int ORDER_STATE_CHECK = 13;
	private final static int CHECK_IS_ORDER_AND_HENAN = 14;
	private final static int WORD_READ = 16;
	private TopNavigationBar topBar;
	private ListDataSave listDataSave;

	private RelativeLayout rlSettingUnit;
	private TextView txtUnit;
	/**
	 * Parallel to moduleActivities: the label at index i opens the class at the same index. Each
	 * mHandler case hard-codes its index, so both arrays and the handler must change together.
	 */
	private TextView[] txtChilds = new TextView[9];
	private Class<?>[] moduleActivities = new Class<?>[9];
	private final static int WAIT_VERSION = 15;
	private final static int SHOW_DIALOG = 0;
	private final static int DIS_DIALOG = 10;
	private final static int ALPHABET_COMPLETE = 20;
	private final static int PHONETIC_COMPLETE = 21;
	private final static int PHONICS_COMPLETE = 22;
	private final static int TEST_EXERCISE_COMPLETE = 11;
	private EngUnit engUnit;
	private final static int QUESTION_ANSWER_COMPLETE = 27;
	private final static int ONLINE_CLASS_COMPLETE = 28;
	/**
	 * Set to true in onCreate and overwritten only by a CHECK_IS_ORDER_AND_HENAN reply. While it
	 * is false, most modules show showOrderDialog instead of opening.
	 */
	private boolean is_order;
	/**
	 * Chooses which dialog showOrderDialog shows. It stays false until a CHECK_IS_ORDER_AND_HENAN
	 * reply carries isUnicomHN.
	 */
	private boolean is_henan;
	/**
	 * Module order to persist, one item per module id; loaded in initData and written by
	 * saveEngModuleData.
	 */
	private List<LabelGridItem> labelGridItems;
	/**
	 * The single loading dialog; showRequestDialog replaces it and disDialog clears it, so at most
	 * one is held.
	 */
	private Dialog mDialog = null;
	private AddResultDialog addResultDialog;
	private LinearLayout lyline, lyParent;
	private LinearLayout lyline2;
	private final static int TRAIN_COMPLETE = 29;
	/**
	 * Suffixes appended to the role's sole id to form the SPUtils keys for the stored order and
	 * region flags.
	 */
	private final static String CHECK_IS_ORDER = "CHECK_IS_ORDER";
	private final static String CHECK_IS_HENAN = "CHECK_IS_HENAN";



	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so it runs
	 * on that thread's looper. The worker thread in versionUnitSet posts here to touch dialogs and
	 * start activities. All cases except SHOW_DIALOG, WAIT_VERSION and default begin by dismissing
	 * the loading dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int engVerState;
			switch (msg.what) {

			case SECTION_COMPLETE :
				disDialog();
				break;
			case WORD_COMPLETE :
				disDialog();

				// The gate shared by most cases: engVerState stays 0 if getCurrentUnit throws, so
				// a failure is treated like an unset unit. A value of 0 asks the user to set a
				// textbook. Otherwise a false is_order shows the ordering dialog, and only then
				// does the module open.
				engVerState = 0;
				try {
					engVerState = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (engVerState == 0) {
					showConfirmDialog();
				} else if(!is_order){
					showOrderDialog();
					return;
				} else {
					// Opens moduleActivities[0] and passes the unit id under UNITID, while
					// WORD_READ opens index 3 and uses the key unitid.
					Intent intentWord = new Intent(EnglishLearnTeaActivity.this,
							moduleActivities[0]);
					try {
						intentWord.putExtra("UNITID",
								SettingManagerService.getInstance().getCurrentUnit().getId());// UNITID
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intentWord);
				}
				break;
			// Reached after a successful download in versionUnitSet, from the settings button when
			// a unit is already set, and for ORDER_STATE_CHECK replies with functionType 4. It
			// opens the version chooser with isOrder "1".
			case SETTING_UNIT_COMPLETE :
				// 完成
				disDialog();
				Context context = getApplicationContext();
				Intent intent = new Intent(context, ChooseUnitVersionActivity.class);
				intent.putExtra("isOrder", "1");
				startActivity(intent);
				break;
			case SERVER_EXCEPTION :
				disDialog();
				Toast.makeText(getApplicationContext(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR :
				disDialog();
				Toast.makeText(getApplicationContext(), "服务器出错", Toast.LENGTH_SHORT).show();
				Log.e("FragmentEng", "出错");
				break;
			case LESSON_COMPLETE :
				disDialog();
				engVerState = 0;
				try {
					engVerState = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (engVerState == 0) {
					showConfirmDialog();
				} else if(!is_order){
					showOrderDialog();
					return;
				} else {
					// Lesson module: index 4, with the unit id passed under unitid.
					Intent intentWebView = new Intent(EnglishLearnTeaActivity.this,
							moduleActivities[4]);
					try {
						intentWebView.putExtra("unitid",
								SettingManagerService.getInstance().getCurrentUnit().getId());// unitid
					} catch (Exception e) {
						e.printStackTrace();
					}
					EnglishLearnTeaActivity.this.startActivity(intentWebView);
				}
				break;
			case COMPOSE_PAPER_COMPLETE :
				disDialog();
				String ver = (String) msg.obj;
				engVerState = 0;
				try {
					engVerState = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (engVerState == 0) {
					showConfirmDialog();
				} else if(!is_order){
					showOrderDialog();
					return;
				} else {
						// Unlike the word and lesson cases, no unit id extra is passed here.
						Intent intentCompose = new Intent(EnglishLearnTeaActivity.this,
								moduleActivities[5]);
						startActivity(intentCompose);
				}
				break;

			// Shows a loading dialog with the text carried in msg.obj, replacing any open one.
			case SHOW_DIALOG :
				String msgstr = (String) msg.obj;
				showRequestDialog(msgstr);
				break;
			case DIS_DIALOG :
				disDialog();
				break;
			case WAIT_VERSION :
				showRequestDialog("正在加载...");
				break;
			case WORD_READ :
				disDialog();
				engVerState = 0;
				try {
					engVerState = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (engVerState == 0) {
					showConfirmDialog();
				} else if(!is_order){
					showOrderDialog();
					return;
				} else {
					Intent intentWordRead = new Intent(EnglishLearnTeaActivity.this,
							moduleActivities[3]);
					try {
						intentWordRead.putExtra("unitid",
								SettingManagerService.getInstance().getCurrentUnit().getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intentWordRead);
				}
				break;
			// The alphabet, phonetic and phonics cases check only is_order, so they open even when
			// no textbook unit is set.
			case ALPHABET_COMPLETE :
				disDialog();
					if (!is_order){
						showOrderDialog();
					} else {
						Intent intentAlphabetStudy = new Intent(EnglishLearnTeaActivity.this,
								moduleActivities[0]);
						startActivity(intentAlphabetStudy);
					}
				break;
			case PHONETIC_COMPLETE :
				disDialog();
					if (!is_order){
						showOrderDialog();
					} else {
						Intent intentAlphabetStudy = new Intent(EnglishLearnTeaActivity.this,
								moduleActivities[2]);
						startActivity(intentAlphabetStudy);
					}
				break;
			case PHONICS_COMPLETE :
				disDialog();
					if (!is_order){
						showOrderDialog();
					} else {
						Intent intentAlphabetStudy = new Intent(EnglishLearnTeaActivity.this,
								moduleActivities[1]);
						startActivity(intentAlphabetStudy);
					}
				break;
			case TEST_EXERCISE_COMPLETE :
				disDialog();
				engVerState = 0;
				try {
					engVerState = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (engVerState == 0) {
					showConfirmDialog();
				} else if(!is_order){
					showOrderDialog();
					return;
				} else {
					// Opens TestExerciseDoActivity directly rather than an entry of
					// moduleActivities.
					Intent intentAlphabetStudy = new Intent(EnglishLearnTeaActivity.this,
							TestExerciseDoActivity.class);
					startActivity(intentAlphabetStudy);
				}
				break;
			// The question-and-answer module opens with no unit check and no order check.
			case QUESTION_ANSWER_COMPLETE :
				disDialog();
				Intent intentAlphabetStudy = new Intent(EnglishLearnTeaActivity.this,
						moduleActivities[6]);
				startActivity(intentAlphabetStudy);
				break;
			case ONLINE_CLASS_COMPLETE :
				disDialog();
				engVerState = 0;
				try {
					engVerState = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (engVerState == 0) {
					showConfirmDialog();
				} else if(!is_order){
					showOrderDialog();
					return;
				} else {
					Intent intentOnlineClass = new Intent(EnglishLearnTeaActivity.this,
							moduleActivities[7]);
					startActivity(intentOnlineClass);
				}
				break;
			// The training module checks only the unit state; is_order is not consulted.
			case TRAIN_COMPLETE :
				disDialog();
				engVerState = 0;
				try {
					engVerState = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (engVerState == 0) {
					showConfirmDialog();
				} else {
					Intent intentAlphabetStudy2 = new Intent(EnglishLearnTeaActivity.this,
							moduleActivities[8]);
					startActivity(intentAlphabetStudy2);
				}
				break;

				default :
					break;

			}
		}
	};

	/**
	 * Handles request results by their request code, reading the parsed values from msg.getData().
	 */
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		Bundle data = null;
		switch (msg.what) {
		case REQUEST_COMPETITION:
			data = msg.getData();
			// Only "0" or "1" is stored under soleId + ComPetitionIsshow; any other IsShow value
			// leaves the stored flag unchanged.
			if ("0".equals(data.getString("IsShow"))) {
				SPUtils.put(EnglishLearnTeaActivity.this, RoleServ.getInstance().getSoleId()+"ComPetitionIsshow", "0");
			}else if("1".equals(data.getString("IsShow"))){
				SPUtils.put(EnglishLearnTeaActivity.this, RoleServ.getInstance().getSoleId()+"ComPetitionIsshow", "1");
			}
			break;
		case ORDER_STATE_CHECK:
			data = msg.getData();
			// functionType "4" becomes a SETTING_UNIT_COMPLETE post and "9" becomes a
			// COMPOSE_PAPER_COMPLETE post, each carrying isOrder in obj. Other types are ignored.
			if (data.getString("functionType").equals(String.valueOf(4))) {
				Message message = Message.obtain();
				message.what = SETTING_UNIT_COMPLETE;
				message.obj = data.getString("isOrder");
				mHandler.sendMessage(message);
			}else if(data.getString("functionType").equals(String.valueOf(9))){
				Message message = Message.obtain();
				message.what = COMPOSE_PAPER_COMPLETE;
				message.obj = data.getString("isOrder");
				mHandler.sendMessage(message);
			}
			break;

        case CHECK_IS_ORDER_AND_HENAN:
            data = msg.getData();
            // isOrder "1" sets is_order to true and any other value sets it to false. is_henan
            // keeps its previous value when the reply has no isUnicomHN key. Both are then saved
            // per role.
            is_order = data.getString("isOrder").equals("1");
            if (data.containsKey("isUnicomHN")) {
                is_henan = data.getString("isUnicomHN").equals("1");
            }
            SPUtils.put(EnglishLearnTeaActivity.this, RoleServ.getInstance().getSoleId()+ CHECK_IS_ORDER, is_order);
            SPUtils.put(EnglishLearnTeaActivity.this, RoleServ.getInstance().getSoleId()+ CHECK_IS_HENAN, is_henan);

            break;

		case 100:
			int code = (Integer)msg.obj;
			break;
		}
		
	}

	HomePageHelper helper;
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * Field initializers run before the constructor body, so weakRequestHandler already exists
	 * when it is handed to HomePageHelper.
	 */
	public EnglishLearnTeaActivity() {
		helper = new HomePageHelper(weakRequestHandler, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_english_tea);
		topBar = (TopNavigationBar) findViewById(R.id.settingtopbar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initView uses topBar found just above, and initData must run before any module click
		// reaches saveEngModuleData.
		initView();

		SPUtils.get(EnglishLearnTeaActivity.this, RoleServ.getInstance().getSoleId()+"ComPetitionIsshow", "0").equals("0");

		initData();
		requestCompetition();
		// Starts as ordered, so modules open until a CHECK_IS_ORDER_AND_HENAN reply says
		// otherwise.
		is_order = true;

		statsSend();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with statsSend in onCreate.
		statsUpdate();
	}

	/**
	 * Asks the server whether to show the activity entry for this role. The listener copies isShow
	 * into the IsShow key that the REQUEST_COMPETITION case of handlerRequestResult reads.
	 */
	private void requestCompetition(){
		String sendData = "";
		String url = "activity/isShowActivity";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jo) throws JSONException {
				Bundle data = new Bundle();
				data.putString("IsShow",  jo.getString("isShow"));
				return data;
			}
		};
		// The body is JSON-like text with single quotes, built by joining in the role id and role
		// type.
		sendData="{'roleId':'" + RoleServ.getInstance().getYxt().getRoleId() + "','roleType':'" + RoleServ.getInstance().getYxt().getRoleType() + "'}";

		RequestUtil.getRequestData(weakRequestHandler, url, sendData, REQUEST_COMPETITION, listener);


	}


	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the unit label every time the screen is shown, including after
		// ChooseUnitActivity or the version chooser returns.
		int engVerState = 0;
		try {
			engVerState = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (engVerState == 0) {
			txtUnit.setText("请设置教材版本");
		} else {
			// 读取版本的单元信息,用来显示
			EngUnit engUnit = null;
			try {
				engUnit = SettingManagerService.getInstance().getCurrentUnit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (engUnit != null) {
				// When there is a secondary title, the label is name, name2 and title2 joined by
				// spaces; for example "Unit 1", "Part A", "Hello" gives "Unit 1 Part A Hello".
				// Otherwise it is name and title.
				if (StringUtils.isNotBlank(engUnit.getTitle2())) {
					txtUnit.setText(engUnit.getName() + " " + engUnit.getName2() + " "
							+ engUnit.getTitle2());
				} else {
					txtUnit.setText(engUnit.getName() + " " + engUnit.getTitle());
				}
			}
		}
	}


	public void initView() {
		// The top-right button opens setup. With no unit set it first downloads version data
		// through versionUnitSet; otherwise it posts SETTING_UNIT_COMPLETE to go straight to the
		// version chooser.
		topBar.getRightImageButton().setVisibility(View.VISIBLE);
		topBar.getRightImageButton().setBackgroundResource(R.drawable.icon_eng_setting);
		topBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int engVerState = 0;
				try {
					engVerState = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (engVerState == 0) {
					versionUnitSet();
				} else {
					mHandler.sendEmptyMessage(SETTING_UNIT_COMPLETE);
				}
			}
		});

		RoleServ.getInstance().getYxt().getRoleType();

		engUnit = null;
		try {
			engUnit = SettingManagerService.getInstance().getCurrentUnit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		txtUnit = (TextView) findViewById(R.id.txt_unit);

		// Tapping the unit label downloads version data when no unit is set. Otherwise it opens
		// ChooseUnitActivity with request code 5000.
		txtUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int engVerState = 0;
				try {
					engVerState = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (engVerState == 0) {
					versionUnitSet();
				} else {
					Intent intent = new Intent(EnglishLearnTeaActivity.this, ChooseUnitActivity.class);
					startActivityForResult(intent, 5000);
				}
			}
		});

		// The index order here must match the hard-coded indices in mHandler and the txtChilds ids
		// below.
		moduleActivities[0] = AlphabetActivity.class;
		moduleActivities[1] = PhonicsActivity.class;
		moduleActivities[2] = PhoneticSignActivity.class;
		moduleActivities[3] = WordActivity.class;
		moduleActivities[4] = WebActivity.class;
		moduleActivities[5] = TopicTestPaperActivity.class;
		moduleActivities[6] = QuestionAndAnswerTeaActivity.class;
		moduleActivities[7] = OnlineClassActivity.class;
		moduleActivities[8] = TrainingCampTeaActivity.class;
		txtChilds[0] = (TextView) findViewById(R.id.txt_alphabet_study);
		txtChilds[1] = (TextView) findViewById(R.id.txt_phonics);
		txtChilds[2] = (TextView) findViewById(R.id.txt_phonetic);
		txtChilds[3] = (TextView) findViewById(R.id.txt_word_read);
		txtChilds[4] = (TextView) findViewById(R.id.txt_lesson);
		txtChilds[5] = (TextView) findViewById(R.id.txt_compose_paper);
		txtChilds[6] = (TextView) findViewById(R.id.txt_question_answer);
		txtChilds[7] = (TextView) findViewById(R.id.txt_online_lesson);
		txtChilds[8] = (TextView) findViewById(R.id.txt_train);
		// Each label first moves its module to the front of the stored order, then posts its
		// message so the gate in mHandler decides whether the module opens.
		txtChilds[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				saveEngModuleData(0);
				mHandler.sendEmptyMessage(ALPHABET_COMPLETE);
			}

		});
		txtChilds[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEngModuleData(1);
				mHandler.sendEmptyMessage(PHONICS_COMPLETE);
			}
		});
		txtChilds[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEngModuleData(2);
				mHandler.sendEmptyMessage(PHONETIC_COMPLETE);
			}
		});
		txtChilds[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				saveEngModuleData(3);
				mHandler.sendEmptyMessage(WORD_READ);
			}

		});

		txtChilds[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				saveEngModuleData(4);
				mHandler.sendEmptyMessage(LESSON_COMPLETE);
			}

		});

		txtChilds[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				saveEngModuleData(5);
                // These two clicks carry "1" in obj, in the same form that ORDER_STATE_CHECK uses
                // when it forwards isOrder.
                Message message = Message.obtain();
                message.what = COMPOSE_PAPER_COMPLETE;
                message.obj = "1";
                mHandler.sendMessage(message);
			}

		});

		txtChilds[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				saveEngModuleData(6);
                Message message = Message.obtain();
                message.what = QUESTION_ANSWER_COMPLETE;
                message.obj = "1";
                mHandler.sendMessage(message);
			}

		});

		txtChilds[7].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				saveEngModuleData(7);
				mHandler.sendEmptyMessage(ONLINE_CLASS_COMPLETE);
			}
		});

		txtChilds[8].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				saveEngModuleData(8);
				mHandler.sendEmptyMessage(TRAIN_COMPLETE);
			}
		});

	}

	/**
	 * Builds the default order of the seven named modules with ids 0 to 6. It replaces that order
	 * with the stored list when the stored list is non-empty, and a read failure keeps the
	 * defaults.
	 */
	public void initData() {
		// The store name is prefixed with the role's sole id, so each role keeps its own order;
		// the key inside the store is the bare string.
		listDataSave = new ListDataSave(this, RoleServ.getInstance().getSoleId() + "ENG_MODEL_ORDERVERSION_59");
		labelGridItems = new ArrayList<LabelGridItem>();
		for (int i = 0; i < engModuleTea.length; i++) {
			LabelGridItem labelGridItem = new LabelGridItem();
			labelGridItem.setId(i);
			labelGridItem.setLabelGridName(engModuleTea[i]);
			labelGridItems.add(labelGridItem);
		}

		try {
			List<LabelGridItem> data = listDataSave.getDataList("ENG_MODEL_ORDERVERSION_59");
			if (data != null && data.size() > 0) {
				labelGridItems.clear();
				labelGridItems.addAll(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Dismisses any current dialog before creating a new one, so repeated calls leave only the
	 * newest one open.
	 */
	private void showRequestDialog(String message) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(EnglishLearnTeaActivity.this, message);
		mDialog.show();
	}

	/**
	 * Does nothing when no dialog is held, so every handler case can call it unconditionally.
	 */
	private void disDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Maps the server's reply text to a handler code: "error" gives SERVER_ERROR (3), "exception"
	 * gives SERVER_EXCEPTION (5), and anything else gives 0, which versionUnitSet treats as data
	 * to store. A null reply throws NullPointerException, and the catch in versionUnitSet turns
	 * that into SERVER_EXCEPTION.
	 */
	public int Toast(String str) {
		if (str.equals("error")) {
			return SERVER_ERROR;
		} else if (str.equals("exception")) {
			return SERVER_EXCEPTION;
		} else {
			return 0;
		}
	}

	/**
	 * Opens the SMS composer addressed to phoneNumber, with the message prefilled through the
	 * smsto URI and the sms_body extra.
	 */
	public void doSendSMSTo(String phoneNumber, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", message);
		startActivity(intent);
	}

	/**
	 * 请求版本，单元数据接口
	 */
	private void versionUnitSet() {
		// Runs the blocking doPost off the main thread and does all UI work through mHandler.
		// WAIT_VERSION shows the loading dialog, then SERVER_ERROR, SERVER_EXCEPTION or
		// SETTING_UNIT_COMPLETE dismisses it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(WAIT_VERSION);
				EnglishRequestToServer engToServer = new EnglishRequestToServer();
				SettingManagerService settingManagerService = new SettingManagerService();
				String json = null;
				try {
					json = engToServer.doPost("userInfo/queryEngDictVerUnitsByJson", "jsonInfo",
							"{'roleId':'" + RoleServ.getInstance().getYxt().getRoleId()
									+ "','roleType':'" + RoleServ.getInstance().getYxt().getRoleType()
									+ "','state':'2'}");
					int result = Toast(json);
					if (result != 0) {
						mHandler.sendEmptyMessage(result);
					} else {
						// Storing happens before SETTING_UNIT_COMPLETE is posted, so the version
						// chooser opens only after the tables are filled from this reply.
						settingManagerService.insertTableFromJson(json);
						SPUtils.put(EnglishLearnTeaActivity.this.getApplicationContext(), RoleServ.getInstance().getSoleId()+"IS_SETTING_UNIT_CLICkED", true);
						mHandler.sendEmptyMessage(SETTING_UNIT_COMPLETE);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// SERVER_EXCEPTION dismisses the loading dialog and tells the user.
					mHandler.sendEmptyMessage(SERVER_EXCEPTION);
				}
			}
		}).start();
	}

	/**
	 * Shown when no textbook unit is set; confirming starts the download in versionUnitSet, and
	 * cancelling does nothing.
	 */
	public void showConfirmDialog() {
		MaterialConfirmtDialogUtil.showDialog(this, "设置", "您还没有设置教材版本,想要设置么？", "取消", "确定",
				new MaterialConfirmtDialogUtil.ConfirmListerner() {
					@Override
					public void onConfirm() {
						versionUnitSet();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * With is_henan true, the user can confirm to send an ordering SMS through SendMessageUtil.
	 * Otherwise a one-button notice is shown and nothing else happens.
	 */
	public void showOrderDialog() {
		if (is_henan){
			String text = "您好！您尚未订购\"英语天天练\"服务，如需订购，请点击立即订购";
			MaterialConfirmtDialogUtil.showDialog(this, "订购", text, "取消", "订购",
					new MaterialConfirmtDialogUtil.ConfirmListerner() {
						@Override
						public void onConfirm() {
							SendMessageUtil.doSendSMSToUnion(EnglishLearnTeaActivity.this);
						}

						@Override
						public void onCancel() {
						}
					});
		} else {
			MaterialResultDialogUtil.showDialog(this, "您的天天练体验期已过，如有疑问，详询5550100", "确定");
		}
	}

	/**
	 * 模块item的排序:保存点击的item到数据源最前
	 * 
	 * @param clicked 被点击的item的id
	 */
	private void saveEngModuleData(int clicked) {
		// Ignores ids at or beyond the list size, so with the seven default items, clicks on
		// modules 7 and 8 store nothing.
		if (labelGridItems != null && clicked < labelGridItems.size()) {
			List<LabelGridItem> listNew = new ArrayList<LabelGridItem>();
			listNew.addAll(labelGridItems);
			int i = 0;
			// Moves the item with the clicked id to the front of a copy and keeps the rest in
			// order; for example, ids [0,1,2,3] with clicked 2 give [2,0,1,3]. labelGridItems
			// itself is not changed, so each click reorders from the order loaded in initData.
			for (LabelGridItem labelGridItem : labelGridItems) {
				if (labelGridItem.getId() == clicked) {
					listNew.add(0, listNew.remove(i));
				}
				i++;
			}
			listDataSave.setDataList("ENG_MODEL_ORDERVERSION_59", listNew);
		}
	}

	/**
	 * Default module names in id order. There are only seven entries, so the default list holds
	 * ids 0 to 6 while there are nine labels.
	 */
	private final static String[] engModuleTea = {"字母学习", "自然拼读", "国际音标", "单词学习", "课文学习",
			"选题组卷", "问答区"};

	@Override
	public void statsSend() {
		// Reports this screen through HomePageHelper when the activity is created.
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 213);
	}

	@Override
	public void statsUpdate() {
		// The update is skipped when no statisticId is held.
		if (statisticId != null) {
			helper.appStatisticUpdate(801, statisticId);
		}
	}
	
}
