/*
 * Shows a user's profile page. It resolves which user to show from the launching intent and fills
 * the views from the locally stored profile. It then requests a fresh profile and photo list from
 * the network, and the shared listener refills the page when new profile data arrives. One click
 * handler routes every tap to the avatar viewer, the chat screen, a dial confirmation, several
 * menu dialogs built on first use, or the camera and gallery pickers. A picked or captured image
 * is uploaded, and its returned URL becomes the homepage background on the server and in the view.
 */
package com.app.activity.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.chat.ChatActivity;
import com.app.activity.imageviewer.PhotoViewerActivity;
import com.app.bean.Student;
import com.app.core.AppManager;
import com.app.core.BaseActivity;
import com.app.core.UserServ;
import com.app.core.WeakReferenceHandler;
import com.app.packet.PhotoPacketAccesser;
import com.app.packet.ProfilePacketAccesser;
import com.app.packet.process.FriendTask;
import com.app.util.AgeUtil;
import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.util.FaceConvertUtil;
import com.app.util.PhoneInfoUtil;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.altavio.dao.util.ContacterDB;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.upyun.api.ImageUploadTask;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 新个人信息页面
 * 
 */
public class NewProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Image options shared by the avatar and homepage loads; images are cached in memory and on
     * disc, so reopening the page can reuse them.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

    // 相册
    private static final int REQUEST_CODE_PHOTO_ALBUM = 10;

    // 相机
    private static final int REQUEST_CODE_CAMERA = 11;
    /**
     * True when the shown profile belongs to the logged-in user; it is set only in initData, so it
     * stays false if no local record exists.
     */
    private boolean mBisMe;
    private TopNavigationBar mTopbar;

    private TextView mTxtArea;
    private TextView mTxtHino;
    private TextView mTxtSignature;
    private ImageView mImgAvatar;
    private ImageView mHomepage;

    private View mLayChat;
    private View mLayHomepage;
    private TextView txtName;

    /**
     * User number of the shown profile, from the HiNum extra or, when an AutoId extra is given,
     * from that contact record.
     */
    private String mStrHino;
    private String mStrAvatar;
    /**
     * Version from the local record, sent with the profile request; it stays null when no local
     * record was found.
     */
    private String mStrVersion;

    private final WeakReference<NewProfileActivity> mNewProfileActivity = new WeakReference<NewProfileActivity>(this);

    // 拍照时使用的缓存文件
    private File mPhotoTempFile;

    private WeakReferenceHandler profileHandler = null;
    private ProfileObtainListener	 listener = null;
    private AlertDialog mAlertDialog = null;
    private AlertDialog mConcernDialog = null;
    private AlertDialog mAlertHomePage = null;
    private AlertDialog mAlertDialog2 = null;

    private TextView mTxtAlertBlack;
    private TextView mTxtCorcenTitle;
    private TextView mTxtCorcenOK;
    private TextView mTxtCorcenCancel;

    /**
     * Whether the current user already follows this profile, derived from pubsub; it picks the
     * follow dialog's wording and the flag sent with the follow request.
     */
    private boolean mBConcern = false;
    private Bundle mBundlePhotos = null;

    private TextView txtDail;
    /**
     * Contact record used for chat and dialing; it starts as an empty Student and is replaced by a
     * database lookup when the intent carries identifiers.
     */
    private Student stu; 
    private TextView txtSend;
    
    /**
     * Set when the own-profile editor is opened, so the next onResume refetches the profile once.
     */
    private boolean needQuery        = false;
    
    private ImageUploadTask task     = null;
    private TextView report2;
    private TextView report3 ;
    private TextView report4;
    /**
     * Report fields, rebuilt from scratch on each sendReport call.
     */
    private Map<String, String> reportParams;
    private String uid;
    private String roleId;
    private String auto_id;
    private String roleType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// init runs first because it resolves the ids and inflates the layout that initData and
    	// requestInfo depend on.
    	init();
        initData();
        requestInfo();
        super.onCreate(savedInstanceState);
    }
    
    @Override
	protected void onResume() {
		// Refetch only after returning from the editor; the flag is cleared right away so later
		// resumes do not repeat the request.
		if(needQuery) {
			requestInfo();
		}
		needQuery = false;
		super.onResume();
	}

	/**
	 * Resolves the target user from the intent, then binds views and listeners. When HiNum and
	 * RoleId are both present, the contact is looked up by them. An AutoId extra is checked
	 * afterwards and wins: it overwrites uid, roleId and roleType from its record, so AutoId alone
	 * still yields a full set of ids.
	 */
	private void init() {
    	stu = new Student();
        mStrHino = getIntent().getStringExtra("HiNum");
        uid =  getIntent().getStringExtra("HiNum");
        roleId =  getIntent().getStringExtra("RoleId");
        roleType = getIntent().getStringExtra("RoleType");
        if(uid != null && roleId != null) {
        	stu = new ContacterDB(this).getContacter(uid, roleId);
        }
        auto_id = getIntent().getStringExtra("AutoId");
        if(auto_id != null) {
        	stu = new ContacterDB(this).getContacter(auto_id);
        	mStrHino = stu.getUid();
        	uid = stu.getUid();
        	roleId = stu.getId();
        	// Appending an empty string turns the record's role type into the String form that the
        	// lookups take.
        	roleType = stu.getRoleType()+"";
        }
        // The layout is set only after the ids are resolved; every findViewById below needs it.
        this.setContentView(R.layout.activity_profiles);

        mTopbar = (TopNavigationBar) this.findViewById(R.id.topbar);
        mImgAvatar = (ImageView) this.findViewById(R.id.avatar);
        mHomepage = (ImageView) this.findViewById(R.id.homepage);
        mTxtHino = (TextView) this.findViewById(R.id.hino);
        mTxtSignature = (TextView) this.findViewById(R.id.signature);
        mTxtArea = (TextView) this.findViewById(R.id.area);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mLayChat = this.findViewById(R.id.ly_chat);
        mLayHomepage = this.findViewById(R.id.lyHomePage);
        txtName = (TextView) this.findViewById(R.id.txt_username);
        txtDail = (TextView) this.findViewById(R.id.txt_dial);
        txtSend = (TextView) this.findViewById(R.id.txt_send);
        // The activity itself receives these clicks; onClick switches on the view id.
        txtDail.setOnClickListener(this);
        txtSend.setOnClickListener(this);
        mImgAvatar.setOnClickListener(this);
        mLayChat.setOnClickListener(this);
        mLayHomepage.setOnClickListener(this);
        mTopbar.getLeftButton().setOnClickListener(this);
    }

	// 通过网络获取个人资料和相册
    private void requestInfo() {
        // The listener is created once and reused, so an onResume refetch reports to the same
        // object, which holds the activity only weakly.
        if (listener == null) listener = new ProfileObtainListener(this);
		// The profile is requested by uid, roleId, roleType and the cached version; the photo list
		// is requested by user number alone.
		ProfilePacketAccesser.obtain(uid, roleId, roleType, mStrVersion, listener);
        PhotoPacketAccesser.obtainAll(mStrHino, listener);
        // The handler is built only once; msg.what 0, 1 and 2 each show a different report-result
        // toast, and only the last one is shown long.
        if (profileHandler == null) {
            profileHandler = new WeakReferenceHandler(this) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 0) {
                        Toast.makeText(getApplicationContext(), R.string.reportblacksuccess,
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 1) {
                        Toast.makeText(getApplicationContext(), R.string.reporterror,
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 2) {
                        Toast.makeText(getApplicationContext(), R.string.reportfail,
                                Toast.LENGTH_LONG).show();
                    }
                }
            };
        }
    }

    /**
     * Fills the views from the locally stored profile. It stops with a toast when the user number
     * is empty, and without a message when no local record exists, leaving the views as they were.
     * The profile listener calls it again after a refresh, and each call overwrites the views from
     * the current record.
     */
    public void initData() {
        if (StringUtils.isEmpty(mStrHino)) {
            Toast.makeText(this, "\u53c2\u6570\u9519\u8bef", Toast.LENGTH_SHORT).show();
            return;
        }

        // 从本地读取个人信息
        Bundle bundle = DatabaseUtil.getUserInfo(mStrHino,roleId,roleType);
        if (bundle == null) {
            Log.d("ProfileActivity", "initProfile \u4ece\u672c\u5730\u8bfb\u53d6\u6570\u636e\u4e3a\u7a7a");
            return;
        }

        mStrVersion = bundle.getString("version");
        // The page is the user's own when the logged-in name equals the shown user number; then
        // the chat row is hidden, otherwise the top bar's right image button is wired to onClick.
        mBisMe = UserServ.getUsername().equals(mStrHino) ? true : false;
        if(mBisMe) mLayChat.setVisibility(View.GONE);
        else {
            mTopbar.getRightImageButton().setVisibility(View.VISIBLE);
            mTopbar.getRightImageButton().setImageResource(R.drawable.more);
            mTopbar.getRightImageButton().setOnClickListener(this);
            mTopbar.getRightImageButton().setVisibility(View.INVISIBLE);

            // pubsub values "1" and "2" both count as following; any other value, absent included,
            // means not following, e.g. "2" sets true and "0" sets false.
            if ("1".equals(bundle.getString("pubsub")) ||
                    "2".equals(bundle.getString("pubsub"))) mBConcern = true;
            else mBConcern = false;
        }

        // The avatar URL is kept so an avatar tap can open it full size; when it is empty, the tap
        // does nothing.
        mStrAvatar = bundle.getString("inithead");
        if (!StringUtils.isEmpty(mStrAvatar)) {
            ImageLoader.getInstance().displayImage(mStrAvatar, mImgAvatar,options);
        }

        if (!StringUtils.isEmpty(mStrHino)) {
            mTxtHino.setText(mStrHino);
        }

        String nickName = bundle.getString("username");
        if (!StringUtils.isEmpty(nickName)) {
            mTopbar.setTitleText("\u4e2a\u4eba\u8d44\u6599");;
            txtName.setText(FaceConvertUtil.replaceFace2Img(nickName));
        }

        // Exceptions from the date helpers are caught, so a bad birth date cannot stop the rest of
        // the fill.
        if (bundle.containsKey("birth")) {
            StringBuffer ageAndConstellation = new StringBuffer();
            String strBirth = bundle.getString("birth");
            if (!StringUtils.isEmpty(strBirth)) {
                Date date = DateUtil.getDate(strBirth);
                if (date != null) {
                    try {
                        ageAndConstellation.append(AgeUtil.getAge(date)).append("  ");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        ageAndConstellation.append(AgeUtil.date2Constellation(cal));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(!StringUtils.isEmpty(bundle.getString("signature"))) {
            mTxtSignature.setText(FaceConvertUtil.replaceFace2Img(bundle.getString("signature")));
        }

        // Area reads as province then "-city", so a city without a province gives "-X" for city X;
        // with neither, the area text is set empty.
        StringBuffer addressBuffer = new StringBuffer();
        if (!StringUtils.isEmpty(bundle.getString("province"))) {
            addressBuffer.append(bundle.getString("province"));
        }

        if (!StringUtils.isEmpty(bundle.getString("city"))) {
            addressBuffer.append("-" + bundle.getString("city"));
        }
        mTxtArea.setText(addressBuffer);

        if(!StringUtils.isEmpty(bundle.getString("homepage"))) {
            ImageLoader.getInstance().displayImage(bundle.getString("homepage"),mHomepage,options);
        }
    }

    /**
     * Builds the menu dialog on first use and reuses it after that; its entry leads to sendReport
     * with type "0".
     */
    public void showAlertWin() {
        if(mAlertDialog == null){
        	mAlertDialog = new AlertDialog.Builder(this).create();
            View view = LayoutInflater.from(this).inflate(R.layout.alert_profile_menu, null);
            mTxtAlertBlack = (TextView) view.findViewById(R.id.pullToBalck);
            mAlertDialog.setView(view);
            mTxtAlertBlack.setOnClickListener(this);
        }
        mAlertDialog.show();
    }

    /**
     * Second menu, built once; its report3 and report4 entries map to report types "1" and "2" in
     * onClick.
     */
    public void showAlertWinTwo() {
        if (mAlertDialog2 == null) {
        	mAlertDialog2 = new AlertDialog.Builder(this).create();
            View view = LayoutInflater.from(this).inflate(R.layout.alert_profile_menu_two, null);
            report2 = (TextView)view.findViewById(R.id.report2);
            report3 = (TextView)view.findViewById(R.id.report3);
            report4 = (TextView)view.findViewById(R.id.report4);
            mAlertDialog2.setView(view);
            report2.setOnClickListener(this);
            report3.setOnClickListener(this);
            report4.setOnClickListener(this);
        }
        mAlertDialog2.show();
    }

    /**
     * Reuses the photo-add layout for changing the homepage: the title is replaced, the divider
     * and reset entry are made visible, and the camera, album and reset taps go to onClick.
     */
    public void showAlertChangeHomepage() {
        if(mAlertHomePage == null){
        	mAlertHomePage = new AlertDialog.Builder(this).create();
            View view = LayoutInflater.from(this).inflate(R.layout.alert_photos_add,null);
            mAlertHomePage.setView(view);
            ((TextView)view.findViewById(R.id.title)).setText(R.string.strChangeHomepage);
            View photos = view.findViewById(R.id.photo);
            View albums = view.findViewById(R.id.album);
            view.findViewById(R.id.endDivider).setVisibility(View.VISIBLE);
            View changeToDefault = view.findViewById(R.id.changeToDefault);
            changeToDefault.setVisibility(View.VISIBLE);
            photos.setOnClickListener(this);
            changeToDefault.setOnClickListener(this);
            albums.setOnClickListener(this);
        }
        mAlertHomePage.show();
    }

    /**
     * The dialog is built once, but its title is reset from mBConcern on every call, so it matches
     * the current follow state.
     */
    public void showConcernAlertWin() {
        if(mConcernDialog == null){
        	mConcernDialog = new AlertDialog.Builder(this).create();
            View view = LayoutInflater.from(this).inflate(R.layout.alert_concern_menu, null);
            mTxtCorcenTitle = (TextView) view.findViewById(R.id.concernTitle);
            mTxtCorcenOK = (TextView) view.findViewById(R.id.concernOk);
            mTxtCorcenCancel = (TextView) view.findViewById(R.id.concernCancel);
            mConcernDialog.setView(view);
            mTxtCorcenOK.setOnClickListener(this);
            mTxtCorcenCancel.setOnClickListener(this);
        }

        if(mBConcern) mTxtCorcenTitle.setText("\u786e\u5b9a\u4e0d\u518d\u5173\u6ce8TA\u5417?");
        else mTxtCorcenTitle.setText("\u786e\u5b9a\u5173\u6ce8TA\u5417?");
        mConcernDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar: // 个人头像
                // The viewer opens only when an avatar URL was read from the local record.
                if(!StringUtils.isEmpty(mStrAvatar)) {
                    Intent intent = new Intent(this, PhotoViewerActivity.class);
                    intent.putExtra("url", mStrAvatar);
                    this.startActivity(intent);
                }
                break;
            case R.id.btnTopBarLeft:
                finish();
                break;
            case R.id.btnTopBarRight:
                // On the own profile the right button opens the editor and marks the page for a
                // refetch on return; otherwise it opens the menu.
                if(mBisMe) {
                	needQuery = true;
                    Intent intent = new Intent(NewProfileActivity.this, ProfileEditNewActivity.class);
                    startActivity(intent);
                } else {
                    showAlertWin();
                }
                break;
            case R.id.imgBtnTopBarRight:
                showAlertWin();
                break;
            case R.id.txt_send:
            	// Any open chat screen is finished first, so the new one starts for this contact,
            	// with its uid as jid and the whole Student passed along.
            	AppManager.getAppManager().finishActivity(ChatActivity.class);
            	Intent intent = new Intent(this, ChatActivity.class);
            	intent.putExtra("jid", stu.getUid());
            	intent.putExtra("STU", stu);
            	startActivity(intent);
                break;
            case R.id.txt_dial:
            	if(StringUtils.isEmpty(stu.getPhoneNumber())){
                    Toast.makeText(this, "\u53f7\u7801\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                } else {
                	String phoneNumber;
                	phoneNumber = stu.getPhoneNumber();
                	// An 11-digit number is shown grouped 3-4-4, e.g. 13812345678 becomes
                	// 138-1234-5678; other lengths are shown unchanged. The dial intent uses the
                	// ungrouped number.
                	MaterialConfirmtDialogUtil.showDialog(
    						this, "\u6253\u7535\u8bdd", stu.getPhoneNumber().length()==11?
    								stu.getPhoneNumber().substring(0, 3) +"-"+
    					            stu.getPhoneNumber().substring(3,7)+"-"
    					            +stu.getPhoneNumber().substring(7,11):phoneNumber, 
    					            "\u53d6\u6d88", "\u62e8\u6253", new MaterialConfirmtDialogUtil.ConfirmListerner() {
    								@Override
    								public void onConfirm() {
    									// ACTION_DIAL opens the dialer with the number filled in
    									// instead of placing the call directly.
    									Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + stu.getPhoneNumber()));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                                        startActivity(intent);
    								}

    								@Override
    								public void onCancel() {}
    						});
                }
            	break;
            case R.id.photo:
                mAlertHomePage.dismiss();
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The temp file is created once per activity instance in the image cache directory
                // and reused for each capture; EXTRA_OUTPUT tells the camera to write the image
                // there.
                if (mPhotoTempFile == null) {
                	File cacheDir = StorageUtils.getCacheDirectory(this);
                	mPhotoTempFile = new File(cacheDir,"camera_temp.jpg");
                }
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoTempFile));
                // The result comes back in onActivityResult under REQUEST_CODE_CAMERA, which
                // uploads from this file's path.
                this.startActivityForResult(photoIntent, REQUEST_CODE_CAMERA);
                break;
            case R.id.album:
                mAlertHomePage.dismiss();
                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent2.setType("image/*");
                // onActivityResult uploads from the picked image's URI taken from the result data.
                intent2.putExtra("return-data", false);
                this.startActivityForResult(intent2, REQUEST_CODE_PHOTO_ALBUM);
                break;
            case R.id.changeToDefault:
                mAlertHomePage.dismiss();
                // Reset stores the default background for the logged-in user on the server and
                // shows it at once, without waiting for a reply.
                ProfilePacketAccesser.updateHomepage(UserServ.getUsername(), "http://image.example/homepage/back_gd.png");
                ImageLoader.getInstance().displayImage("http://image.example/homepage/back_gd.png",mHomepage,options);
                break;
            case R.id.concernOk:
                if(mConcernDialog.isShowing()) mConcernDialog.dismiss();
                // The flag sent is the inverse of mBConcern; the field itself is not flipped here
                // and changes only when initData rereads the local record.
                if(mBConcern) {
                    FriendTask.getInstance().concern(false,mStrHino);
                } else {
                    FriendTask.getInstance().concern(true, mStrHino);
                }
                break;
            case R.id.concernCancel:
                if(mConcernDialog.isShowing()) {
                    mConcernDialog.dismiss();
                }
                break;
            case R.id.pullToBalck:
                if(mAlertDialog.isShowing()) {
                	mAlertDialog.dismiss();
                }
                // Each menu entry maps to a report type string: the block entry to "0", report3 to
                // "1", report4 to "2".
                sendReport("0");
                break;
            case R.id.report3:
                if(mAlertDialog2.isShowing()) {
                    mAlertDialog2.dismiss();
                }
                sendReport("1");
                break;
            case R.id.report4:
                if(mAlertDialog2.isShowing()) {
                    mAlertDialog2.dismiss();
                }
                sendReport("2");
                break;
            default:
                break;
        }
    }

    /**
     * Collects the report fields: the logged-in user as reporter, the shown user number as target,
     * rtype fixed at "0", ctype as the chosen type, empty content and the device id.
     */
    private void sendReport(final String type) {
        reportParams = new HashMap<String, String>();
        reportParams.put("hid", UserServ.getUsername());
        reportParams.put("rid", mStrHino);
        reportParams.put("rtype", "0");
        reportParams.put("ctype", type);
        reportParams.put("content", "");
        reportParams.put("hdsid", PhoneInfoUtil.getDeviceID());
    }

    /**
     * Packet messages passed down from BaseActivity get no handling on this page.
     */
    @Override
    protected void handlerPacketMsg(Message msg) {
    	
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled pick or capture does nothing.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PHOTO_ALBUM:
                    try {
                    	// Gallery results upload from the content URI with the "uri" mode, and
                    	// camera results from the temp file path with "path"; exceptions, such as
                    	// from null result data, are caught and logged.
                    	task = new ImageUploadTask();
                    	task.setOnUploadListener(new OnImageUploadListenerImp());
                    	task.execute(data.getData().toString(),UserServ.getUsername(),"uri");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    try {
                    	task = new ImageUploadTask();
                    	task.setOnUploadListener(new OnImageUploadListenerImp());
                    	task.execute(mPhotoTempFile.getPath(),UserServ.getUsername(),"path");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static listener that holds the activity through a WeakReference so pending network callbacks
     * do not keep a closed page alive; every callback returns early once the activity is gone.
     */
    private static class ProfileObtainListener implements ProfilePacketAccesser.OnObtainListener
            ,PhotoPacketAccesser.OnPhotoPacketObtainListener {
        private final WeakReference<NewProfileActivity> mActivity;
        public ProfileObtainListener(NewProfileActivity activity) {
            mActivity = new WeakReference<NewProfileActivity>(activity);
        }

        @Override
        public void onComplete(boolean isNotSuccess, Bundle bundle) {
            // Failures are ignored. A "noupdate" reply leaves the page as it is; any other reply
            // refills the page from the local record through initData.
            if (isNotSuccess) return;
            NewProfileActivity activity = mActivity.get();
            if(activity == null) return;
            Log.d("ProfileActivity", "\u83b7\u53d6\u4e2a\u4eba\u8d44\u6599");
            if (bundle.containsKey("noupdate")) {
                bundle.getString("distance");
            } else activity.initData();
        }

        @Override
        public void onPhotoPacketStart() {
        }

        @Override
        public void onPhotoPacketComplete(boolean isGetFail, Bundle data) {
            NewProfileActivity activity = mActivity.get();
            if(activity == null) return;
            Log.d("onPhotoPacketComplete", "onPhotoPacketComplete");
            // A failed photo fetch shows a toast; on success the list is read from the bundle's
            // "photos" entry.
            if (isGetFail) {
                Toast.makeText(mActivity.get(), "\u83b7\u53d6\u4e2a\u4eba\u76f8\u518c\u51fa\u9519", Toast.LENGTH_SHORT).show();
            } else {
                ArrayList photos = (ArrayList) data.getSerializable("photos");
            }
        }
    }
    
    /**
     * Inner class so it can reach mHomepage and options. On success the uploaded URL is saved as
     * the user's homepage and displayed; on failure a toast is shown, and progress callbacks are
     * ignored.
     */
    private class OnImageUploadListenerImp implements ImageUploadTask.OnImageUploadListener {
		@Override
		public void onUploadComplete(String url) {
			ProfilePacketAccesser.updateHomepage(UserServ.getUsername(), url);
            ImageLoader.getInstance().displayImage(url,mHomepage,options);
		}

		@Override
		public void transferred(int num) {
		}

		@Override
		public void onUploadFailed() {
			Toast.makeText(NewProfileActivity.this, "\u4e0a\u4f20\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
    	
    }
}
