/*
 * Shows the signed-in user's profile as a list of rows: avatar, nickname, number, an optional
 * class QR row for role "2", signature, phone and area, plus a photos row inserted at index 3 when
 * the album request completes. Tapping a row opens a child editor with startActivityForResult, and
 * onActivityResult re-reads the local database and pushes new values into the matching row. A new
 * avatar goes from camera or album to the system crop screen, then to the image uploader, then to
 * the server profile update. onBack returns RESULT_OK if anything changed, and when the screen was
 * opened with a "sessionuser" extra it only leaves once an avatar upload has succeeded.
 */
package com.app.activity.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.app.activity.AppMainActivity;
import com.app.bean.PermissionRequest;
import com.app.core.BaseFragmentActivity;
import com.app.core.DBHelper;
import com.app.core.GlobalSharedPreferences;
import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.app.core.WeakReferenceHandler;
import com.app.fragment.PhotoObtainDialogFragment;
import com.app.packet.PhotoItem;
import com.app.packet.PhotoPacketAccesser;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.AgeUtil;
import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.util.FaceConvertUtil;
import com.app.util.StringUtils;
import com.app.widget.ProgressDialog;
import com.app.widget.RoundImageView;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.upyun.api.ImageUploader;
import com.zalterix.moments.activity.manage.ClassChangeQRCardActivity;
import com.zalterix.moments.activity.manage.MyClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 个性档案编辑页面
 */
public class ProfileEditNewActivity extends BaseFragmentActivity {
    // 请求代码
    public static final int REQUEST_CODE_AVATAR_EDIT = 1;
    /**
     * Codes 2 to 8 identify child editors opened from row taps, and codes 10 to 13 identify the
     * crop, camera, album and class QR screens; only codes with a case in onActivityResult update
     * the list when they return OK.
     */
    public static final int REQUEST_CODE_NICKNAME_EDIT = 2;
    public static final int REQUEST_CODE_AGE_EDIT = 3;
    public static final int REQUEST_CODE_CAREER_EDIT = 4;
    public static final int REQUEST_CODE_CITY_EDIT = 5;
    public static final int REQUEST_CODE_HOBBY_EDIT = 6;
    public static final int REQUEST_CODE_SIGN_EDIT = 7;
    public static final int REQUEST_CODE_PHOTOS_EDIT = 8;
    public static final int REQUEST_CODE_AVATAR = 10;
    public static final int REQUEST_CODE_CAMERA_CAPTURE = 11;
    public static final int REQUEST_CODE_ALBUM = 12;
    public static final int REQUEST_CODE_CLASS_QR = 13;

    //加载二维码数据
    private static final int LOAD_CLASS_QR_COMPLETE = 14;
    /**
     * Request code that beforeTakePhoto gives both to PermissionRequest and to
     * ActivityCompat.requestPermissions, so the grant result can be matched to the camera request.
     */
    private static final int PERMISSION_CAMERA = 0;

    /**
     * Shared by reference with the adapter, so changing this list and then calling
     * notifyDataSetChanged redraws the screen; inserting the photos row at 3, and the optional
     * classqr row, move the positions of the rows after them.
     */
    private List<ListViewItem> items;
    private ProfileListViewAdapter adapter;
    /**
     * Set by each handled OK result from a child editor or avatar upload; onBack reads it to
     * decide whether to report RESULT_OK to the caller.
     */
    private boolean isEdited = false;
    private PhotoObtainDialogFragment photoObtainDialogFragment;
    private ListView listView;
    /**
     * Filled by initUserinfo from the local user record; uid is first set from UserServ in the
     * constructor and then replaced by the stored value if a record exists.
     */
    private String avatar, name, uid, age, sex, sign, city, province, birthday;
    /**
     * Kept as a direct reference because the signature row's index depends on whether the classqr
     * and photos rows are present.
     */
    private ListViewItem signature;
    /**
     * cameraUri is the file the camera writes to, and avatarUri is the cropped output that gets
     * uploaded; both must outlive the external activity, so they go into the saved instance state.
     */
    private Uri cameraUri, avatarUri;
    private ProgressDialog dialog;
    /**
     * Loaded lazily from the database the first time photos arrive, then cleared and refilled as
     * photo id to URL pairs on each completion.
     */
    private Bundle bundlePhotos = null;
    private String constellation = null;
    private ProfilePacketAccesser.OnUpdateListener updateListener;
    private ImageUploader uploader;
    private static final String SIGN_ALERT_CLICKED = "signclicked";
    private static final String ALBUM_ALERT_CLICKED = "albumclicked";
    /**
     * Becomes true only after the server accepts a new avatar URL; onBack uses it to hold back
     * sessionuser launches until it is set.
     */
    Boolean isDoneAvatar = false;

    private DisplayImageOptions options;
    private File cacheDir;

    /**
     * Handed to RequestUtil together with LOAD_CLASS_QR_COMPLETE as the message code for the class
     * lookup request.
     */
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);

    /**
     * Stays null until the class lookup parser runs; after that it holds zero or one class, and
     * the classqr tap refuses to open while it is still null.
     */
    private ArrayList<MyClass> tempArray = null;

    /**
     * Runs before onCreate, so it only uses the application instance; the image options show
     * defaulthead for an empty URI and cache in memory and on disc, and cacheDir holds the camera
     * and crop JPEG files.
     */
    public ProfileEditNewActivity() {
        final MyApplication context = MyApplication.getInstance();
        this.uid = UserServ.getUsername();
        this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.defaulthead)
                .cacheInMemory(true).cacheOnDisc(true).build();
        this.cacheDir = StorageUtils.getCacheDirectory(context);
    }

    /**
     * Sends the hardware back key through onBack, the same path as the top bar button, so the
     * edited result and the sessionuser avatar gate apply to both; super is not called, so the
     * screen closes only when onBack calls finish.
     */
    public void onBackPressed() {
        this.onBack();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", this.cameraUri);
        outState.putParcelable("avatarUri", this.avatarUri);
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the URIs before anything else means a camera or crop result that arrives after
        // the activity was recreated still finds its file.
        if (savedInstanceState != null) {
            this.cameraUri = savedInstanceState.getParcelable("cameraUri");
            this.avatarUri = savedInstanceState.getParcelable("avatarUri");
        }
        this.setContentView(R.layout.fragment_profile_edit);
        // Must run before the rows are built, because every row below reads avatar, name, sign,
        // province and city from the fields it fills.
        this.initUserinfo();
        GlobalSharedPreferences.getInstance().getBoolPreferences("signclicked", false);
        // Scans every row of the user table; phone ends up as the mobile of the last row with
        // loginflag and logintype both "1", or stays null if no row matches.
        Cursor cursor = new DBHelper(getApplicationContext()).query("user");
        String phone = null;
        while (cursor.moveToNext()) {
            String loginflag = cursor.getString(cursor.getColumnIndex("loginflag"));
            String logintype = cursor.getString(cursor.getColumnIndex("logintype"));
            if (loginflag.equals("1") && logintype.equals("1")) {
                phone = cursor.getString(cursor.getColumnIndex("mobile"));
            }
        }
        final View viewById = this.findViewById(R.id.btnTopBarLeft);
        viewById.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                ProfileEditNewActivity.this.onBack();
            }
        });
        this.listView = (ListView) this.findViewById(R.id.listView);
        this.listView.setSelector(new ColorDrawable(0));
        // The completion callback inserts the photos row at index 3, so after it runs every row
        // from index 3 on moves down by one.
        PhotoPacketAccesser.obtainAll(UserServ.getUsername(), new PhotosObtainListener());
        (this.items = new ArrayList<ListViewItem>()).add(new ListViewItem("avatar", this.getString(R.string.profile_avatar), this.avatar, true, false));
        this.items.add(new ListViewItem("nickname", this.getString(R.string.profile_nickname), FaceConvertUtil.replaceFace2Img(this.name), false, false));
        this.items.add(new ListViewItem("hinum", this.getString(R.string.profile_number), this.uid, false, false));
        // The class QR row exists only for role type "2"; when it is present it sits at index 3
        // and pushes signature, phone and area down by one.
        if (RequestUtil.getRoleType().equals("2")) {
            this.items.add(new ListViewItem("classqr", this.getString(R.string.profile_class_qr), "", true, false));
        }
        this.signature = new ListViewItem("signature", this.getString(R.string.profile_sign), FaceConvertUtil.replaceFace2Img(this.sign), true, false);
        this.items.add(this.signature);
        this.items.add(new ListViewItem("phone", this.getString(R.string.profile_phone), phone, false, false));
        // Joins province and city with one space, so "P" and "C" display as "P C".
        this.items.add(new ListViewItem("city", this.getString(R.string.profile_area), this.province + " " + this.city, false, false));
        this.adapter = new ProfileListViewAdapter(this.items);
        this.listView.setOnItemClickListener(this.adapter);
        this.listView.setAdapter(this.adapter);
        // Starts the class lookup now, so tempArray is usually filled by the time the classqr row
        // is tapped.
        initClassQrRequestData(LOAD_CLASS_QR_COMPLETE);
    }

    // 从本地数据库读取用户资料
    private void initUserinfo() {
        // A null bundle leaves every field unchanged, so rows keep whatever values they already
        // had.
        Bundle bundle = DatabaseUtil.getUserInfo(UserServ.getUsername());
        if (bundle != null) {
            // The display name comes from the role data held by RequestUtil, not from the stored
            // record.
            name = RequestUtil.getRoleName();
            sign = bundle.getString("signature");
            avatar = bundle.getString("prophead");
            uid = bundle.getString("uid");
            sex = bundle.getString("sex");
            province = bundle.getString("province");
            city = bundle.getString("city");
            birthday = bundle.getString("birth");
            // Age and constellation are derived only when a birth date string exists; if getAge
            // throws, age keeps its old value but constellation is still computed from the same
            // date.
            if (birthday != null && !"".equals(birthday)) {
                Date dt = DateUtil.getDate(birthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dt);
                try {
                    age = AgeUtil.getAge(dt) + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                constellation = AgeUtil.date2Constellation(calendar);
            }
        }
    }

    @Override
    protected void onResume() {
        // setNewAlertGone(false) only clears the row's flag and leaves the current badge as it is;
        // because getView builds a fresh view for each row, the notifyDataSetChanged below redraws
        // the row without the badge.
        final boolean signClicked = GlobalSharedPreferences.getInstance().getBoolPreferences("signclicked", false);
        if (signClicked) items.get(2).setNewAlertGone(false);

        boolean albumClicked = GlobalSharedPreferences.getInstance().getBoolPreferences("albumclicked", false);
        // Index 3 is the photos row once the album callback has inserted it; before that it is
        // whichever row currently sits at that position.
        if (albumClicked) items.get(3).setNewAlertGone(false);
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * 个人资料是否被编辑过
     */
    public boolean isEdited() {
        // Lets the hosting code ask whether any profile field was changed during this visit.
        return this.isEdited;
    }

    private void beforeTakePhoto() {
        // Requires external storage to be mounted, because the capture file is created in the
        // cache directory from the image loader's storage helper; otherwise it shows a toast and
        // stops.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            Toast.makeText(getApplicationContext(), "\u672a\u68c0\u6d4b\u5230SD\u5361", Toast.LENGTH_SHORT).show();
            return;
        }
        // The first runnable runs once the camera permission is granted and starts the capture;
        // the second runs when it is refused and shows a toast.
        final PermissionRequest permissionRequest = new PermissionRequest(PERMISSION_CAMERA, "android.permission.CAMERA", new Runnable() {
            @Override
            public void run() {
                takePhoto();
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ProfileEditNewActivity.this, "\u56e0\u4e3a\u65e0\u6cd5\u83b7\u53d6\u6444\u50cf\u673a\u7684\u6743\u9650\uff0c\u64cd\u4f5c\u65e0\u6cd5\u6b63\u5e38\u8fdb\u884c", Toast.LENGTH_SHORT).show();
            }
        });
        // The positive action of the denied-permission dialog asks again with the same permission
        // and request code, so the grant still reaches the same PermissionRequest.
        permissionRequest.configDeniedDialog(this, "\u6743\u9650\u63d0\u9192", "\u4e3a\u4e86\u4f7f\u7528\u6444\u50cf\u673a\u62cd\u7167\uff0c\u6211\u4eec\u9700\u8981\u901a\u8fc7\u60a8\u7684\u8bb8\u53ef", null, new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(ProfileEditNewActivity.this, new String[]{permissionRequest.getPermission()}, permissionRequest.getRequestCode());
            }
        });
        permissionRequest.configNoLongerAskDialog(this, "\u6743\u9650\u63d0\u9192", "\u56e0\u4e3a\u65e0\u6cd5\u83b7\u53d6\u6444\u50cf\u673a\u7684\u6743\u9650\uff0c\u64cd\u4f5c\u65e0\u6cd5\u6b63\u5e38\u8fdb\u884c\uff0c\u8bf7\u5f00\u542f\u6444\u50cf\u673a\u6743\u9650\u540e\u518d\u8fdb\u884c\u64cd\u4f5c\n\n\u8bbe\u7f6e\u8def\u5f84\uff1a\u7cfb\u7edf\u8bbe\u7f6e-\u4f18\u5b66\u901a-\u6743\u9650", null);
        // Handing the request to the base class's requestPermission starts the permission flow set
        // up above.
        this.requestPermission(permissionRequest);
    }

    private void takePhoto() {
        final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT >= 24) {
            // The file name is the intent's hash code plus ".jpg" inside cacheDir, which gives
            // each capture its own file name.
            File newFile = new File(this.cacheDir, intent.hashCode() + ".jpg");
            Uri uriForFile = FileProvider.getUriForFile(ProfileEditNewActivity.this, ProfileEditNewActivity.this.getApplicationContext().getPackageName() + ".provider", newFile);
            // Grants the camera app temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            this.cameraUri = uriForFile;
        } else {
            this.cameraUri = Uri.fromFile(new File(this.cacheDir, intent.hashCode() + ".jpg"));
        }
        // The camera writes the full image to cameraUri. That same field is read back when result
        // REQUEST_CODE_CAMERA_CAPTURE arrives, so it must survive until then.
        intent.putExtra("output", this.cameraUri);
        this.startActivityForResult(intent, REQUEST_CODE_CAMERA_CAPTURE);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Cancelled results fall straight through to super. Reloading user info
        // first means age, sign, city and province reflect what the child screen saved to the
        // database before the rows are updated.
        if (resultCode == RESULT_OK) {
            initUserinfo();
            switch (requestCode) {
                case REQUEST_CODE_CAMERA_CAPTURE: { // 照相
                    // The capture was written to cameraUri, so that same URI is sent to the crop
                    // screen, which writes its own output to a new avatarUri.
                    this.cropPhoto(this.cameraUri);
                    break;
                }
                case REQUEST_CODE_ALBUM: { // 相册
                    // A pick result without an intent or a data URI shows an error toast and
                    // returns at once, so super.onActivityResult is skipped for that result.
                    if (intent == null) {
                        Toast.makeText(this, "\u7cfb\u7edf\u9519\u8bef", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri data = intent.getData();
                    if (data == null) {
                        Toast.makeText(this, "\u7cfb\u7edf\u9519\u8bef", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cropPhoto(data);
                    break;
                }
                case REQUEST_CODE_AGE_EDIT: // 年龄,星座
                    this.isEdited = true;
                    // The row is found by fixed index, so adding or removing rows earlier in items
                    // changes which row receives this text; age "12" with constellation "X"
                    // displays as "12 X".
                    if (this.items.get(6) != null) {
                        this.items.get(6).setValue(this.age+" "+this.constellation);
                    }
                    break;
                case REQUEST_CODE_CITY_EDIT: // 地区
                    this.isEdited = true;
                    if (this.items.get(5) != null) {
                        // trim drops the spare space when one part is empty; province "P" with an
                        // empty city gives "P " and then "P".
                        final String string = this.province + " " + this.city;
                        this.items.get(5).setValue(string.trim());
                    }
                    break;
                case REQUEST_CODE_AVATAR: // 修改头像
                    try {
                        // The progress dialog and uploader are each created once and then reused;
                        // the listener keeps the uid it was given, so later uploads report against
                        // that same uid.
                        if (dialog == null) {
                            dialog = ProgressDialog.createProgressDialog(ProfileEditNewActivity.this);
                            dialog.show();
                        }
                        if (uploader == null) {
                            uploader = new ImageUploader();
                            uploader.setOnUploadListener(new PhotoUploadListener(uid));
                        }
                        // Uploads the cropped file at avatarUri under the remote path "/develop/"
                        // plus the uid; isEdited is set as soon as the upload starts, before the
                        // server has confirmed it.
                        uploader.uploadAvatar(avatarUri, "/develop/" + uid, null);
                        isEdited = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case REQUEST_CODE_NICKNAME_EDIT: // 昵称
                    this.isEdited = true;
                    if (this.items.get(1) != null) {
                        // The new nickname comes from the "Name" extra of the returned intent, not
                        // from the database reloaded above.
                        final String replaceFace2Img = FaceConvertUtil.replaceFace2Img(intent.getExtras().getString("Name"));
                        this.items.get(1).setValue(replaceFace2Img);
                    }
                    break;
                case REQUEST_CODE_SIGN_EDIT: // 签名
                    this.isEdited = true;
                    // Uses sign as just reloaded by initUserinfo, so the row shows what the
                    // signature editor saved to the database.
                    if (this.signature != null) {
                        this.signature.setValue(FaceConvertUtil.replaceFace2Img(this.sign));
                        break;
                    }
                    break;
            }
        }
        // Reached for every result except the two album error paths, which return early.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Closes the screen, first setting RESULT_OK if any field was edited. When the launching
     * intent carries any non-null "sessionuser" extra, it opens the main screen only after a
     * successful avatar upload, and otherwise shows a prompt and stays.
     */
    void onBack() {
        if (this.isEdited) {
            this.setResult(RESULT_OK);
        }
        if (this.getIntent().getStringExtra("sessionuser") != null) {
            if (this.isDoneAvatar) {
                this.startActivity(new Intent(this, AppMainActivity.class));
                finish();
            } else {
                Toast.makeText(this, R.string.please_avatar, Toast.LENGTH_SHORT).show();
            }
        } else {
            this.finish();
        }
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 640 by 640 and saved as JPEG to a new
     * cache file. With return-data false the image does not come back in the result intent, so the
     * REQUEST_CODE_AVATAR case reads it from avatarUri; if no app handles the crop action,
     * ActivityNotFoundException is caught and a toast is shown.
     */
    private void cropPhoto(final Uri uri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP"); //启动裁剪程序
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");  //设置可裁剪
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 640);
            cropIntent.putExtra("outputY", 640);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("scaleUpIfNeeded", true);//黑边
            cropIntent.putExtra("return-data", false);//若为false则表示不返回数据
            cropIntent.putExtra("noFaceDetection", true);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            File mCropFile = new File(this.cacheDir, cropIntent.hashCode() + ".jpg");
            // The output file is named from the crop intent's hash code, and avatarUri is saved in
            // onSaveInstanceState so the upload step can still find it after the activity is
            // recreated.
            avatarUri = Uri.fromFile(mCropFile);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.avatarUri);
            startActivityForResult(cropIntent, REQUEST_CODE_AVATAR);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "当前设备不支持照片裁剪功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the current role id as a single-quoted JSON parameter to "student/class/find". The
     * parser always replaces tempArray with a new list and adds one MyClass only when
     * "studentClassInfo" is present, so a reply without that key leaves an empty, non-null list.
     * It returns a null bundle, so the result only reaches the screen through tempArray.
     */
    public void initClassQrRequestData(final int what) {
        String param = "{'studentId':'" + RequestUtil.getRoleId() + "'}";
        RequestUtil.getRequestData(handler, "student/class/find", param, what, new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject result) throws Exception {
                tempArray = new ArrayList<MyClass>();
                if (result.has("studentClassInfo")) {
                    JSONObject studentClassInfo = result.getJSONObject("studentClassInfo");
                    MyClass mc = new MyClass();
                    mc.setId(studentClassInfo.getInt("id"));
                    mc.setCode(studentClassInfo.getString("code"));
                    mc.setName(studentClassInfo.getString("name"));
                    tempArray.add(mc);
                }
                return null;
            }
        });
    }

    /**
     * Serves as both the list's data source and its click listener, working on the activity's own
     * items list.
     */
    private class ProfileListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final List<ListViewItem> items;
        private LayoutInflater inflater;

        public ProfileListViewAdapter(final List<ListViewItem> items) {
            this.items = items;
            this.inflater = (LayoutInflater) ProfileEditNewActivity.this.getSystemService("layout_inflater");
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(final int position) {
            return this.items.get(position);
        }

        /**
         * Returning the position means onItemClick's rowId is also the list index it uses.
         */
        public long getItemId(final int position) {
            return position;
        }

        /**
         * A null entry renders as a separator layout; every other row gets a freshly inflated view
         * from ListViewItem.getView, so convertView is never reused and each refresh rebuilds the
         * row from its current fields.
         */
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final ListViewItem listViewItem = this.items.get(position);
            View itemView;
            if (listViewItem == null) {
                itemView = this.inflater.inflate(R.layout.view_setting_item_separation, (ViewGroup) null);
            } else if (position == 0) {
                itemView = listViewItem.getView(position);
                itemView.setBackgroundResource(R.drawable.ms_btn_list_item_bg);
            } else {
                itemView = listViewItem.getView(position);
                itemView.setBackgroundResource(R.drawable.ms_btn_list_item_bg);
            }
            return itemView;
        }

        /**
         * A row accepts clicks only if it is non-null, was created enabled, and the base adapter
         * also reports it enabled.
         */
        public boolean isEnabled(final int position) {
            final ListViewItem listViewItem = this.items.get(position);
            return (listViewItem != null && listViewItem.isEnable()) && super.isEnabled(position);
        }

        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long rowId) {
            if (rowId < -1L) {
                return;
            }
            // Uses rowId as the index, which works because getItemId returns the position.
            final ListViewItem listViewItem = (ListViewItem) this.getItem((int) rowId);
            if (listViewItem == null) {
                return;
            }
            final String id;
            if (StringUtils.isEmpty(id = listViewItem.getId())) {
                return;
            }
            if (id.equalsIgnoreCase("avatar")) {
                // The photo source dialog is created and wired once, then shown again on later
                // taps.
                if (ProfileEditNewActivity.this.photoObtainDialogFragment == null) {
                    ProfileEditNewActivity.this.photoObtainDialogFragment = new PhotoObtainDialogFragment();
                    photoObtainDialogFragment.setOnActionListener(new PhotoObtainDialogFragment.OnActionListener() {
                        @Override
                        public void onChooseFromPhotoAlbum() {
                            // Album picking needs external storage mounted, the same check as the
                            // camera path; the picked URI is then cropped in onActivityResult.
                            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Toast.makeText(getApplicationContext(), "未检测到SD卡", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //Android提供的相册（用来获取图片）
                            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickIntent, REQUEST_CODE_ALBUM);
                        }

                        @Override
                        public void onChooseFromCamera() {
                            beforeTakePhoto();
                        }
                    });
                }
                photoObtainDialogFragment.show(getSupportFragmentManager(), "PhotoObtainDialog");
            } else {
                final Intent intent = new Intent();
                // Zero marks an id that has no destination; such taps return further down without
                // launching anything.
                int requestCode = 0;
                if (id.equalsIgnoreCase("signature")) {
                    requestCode = REQUEST_CODE_SIGN_EDIT;
                    // Saving this preference makes onResume clear the new badge on row 2 when the
                    // user comes back.
                    GlobalSharedPreferences.getInstance().setBoolPreferences("signclicked", true);
                    intent.setClass(ProfileEditNewActivity.this, SignActivity.class);
                } else if (id.equalsIgnoreCase("nickname")) {
                    requestCode = REQUEST_CODE_NICKNAME_EDIT;
                    intent.setClass(ProfileEditNewActivity.this, EditNameActivity.class);
                    intent.putExtra("Name", ProfileEditNewActivity.this.name);
                } else if (id.equalsIgnoreCase("career")) {
                    requestCode = REQUEST_CODE_CAREER_EDIT;
                    intent.setClass(ProfileEditNewActivity.this, CareerEditActivity.class);
                } else if (id.equalsIgnoreCase("city")) {
                    requestCode = REQUEST_CODE_CITY_EDIT;

                    // API levels below 11 get the older editor screen; newer devices use the other
                    // one.
                    if (Build.VERSION.SDK_INT < 11) {
                        intent.setClass(ProfileEditNewActivity.this,
                                AreaEditNewActivity.class);
                    } else {
                        intent.setClass(ProfileEditNewActivity.this,
                                CityEditNewActivity.class);
                    }
                    // Tells the area editor which screen opened it.
                    intent.putExtra("ProfileEditNewActivity","ProfileEditNewActivity");
                } else if (id.equalsIgnoreCase("age")) {
                    requestCode = REQUEST_CODE_AGE_EDIT;
                    if (Build.VERSION.SDK_INT < 11) {
                        intent.setClass(ProfileEditNewActivity.this,
                                AgeEditNewActivity.class);
                    } else {
                        intent.setClass(ProfileEditNewActivity.this,
                                AgeEditActivity.class);
                    }
                } else if (id.equalsIgnoreCase("hobby")) {
                    requestCode = REQUEST_CODE_HOBBY_EDIT;
                    intent.setClass(ProfileEditNewActivity.this, HobbyEditActivity.class);
                } else if (id.equalsIgnoreCase("classqr")) {
                    intent.setClass(ProfileEditNewActivity.this, ClassChangeQRCardActivity.class);
                    // The class list must have arrived from initClassQrRequestData; it is passed
                    // as a Serializable under "itemClassQrList".
                    if (tempArray == null) {
                        Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("itemClassQrList", tempArray);
                    intent.putExtras(bundle);
                    requestCode = REQUEST_CODE_CLASS_QR;
                }
                if (requestCode == 0) {
                    return;
                }
                ProfileEditNewActivity.this.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Model for a single row. It keeps references to the views made by its latest getView, so
     * setValue and setNewAlertGone can change what is on screen without rebuilding it.
     */
    private class ListViewItem {
        private final String name;
        private boolean isNewAlert;
        protected View valueView;
        protected String value;
        private final boolean isEnable;
        private ImageView classQRView;
        private RoundImageView headView;
        private View warnView;
        private TextView newAlert;
        private String id;

        public ListViewItem(final String id, final String name, final String value, final boolean isEnable, final boolean isNewAlert) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.isEnable = isEnable;
            this.isNewAlert = isNewAlert;
        }

        public String getId() {
            return this.id;
        }

        /**
         * Ignores a value equal to the current non-null one. An empty value shows the grey
         * placeholder text, and the warning icon is hidden once the row is disabled or has a
         * value.
         */
        public void setValue(final String value) {
            if (this.value != null && this.value.equals(value)) {
                return;
            }
            this.value = value;
            if (this.valueView != null && this.valueView instanceof TextView) {
                final TextView textView = (TextView) this.valueView;
                textView.setTextColor(ProfileEditNewActivity.this.getResources().getColor(R.color.top_title_black));
                textView.setText(value);
                if (StringUtils.isEmpty(value)) {
                    textView.setTextColor(Color.parseColor("#646464"));
                    textView.setText("\u672a\u586b\u5199");
                }
            }
            if (this.warnView != null && (!this.isEnable || !StringUtils.isEmpty(value))) {
                this.warnView.setVisibility(View.GONE);
            }
        }

        /**
         * Stores the flag and shows the badge only when it is true; false just clears the flag,
         * and the badge disappears at the next getView. The badge view exists only after getView
         * has run.
         */
        public void setNewAlertGone(final boolean isNewAlert) {
            if (this.isNewAlert = isNewAlert) {
                this.newAlert.setVisibility(View.VISIBLE);
            }
        }

        public boolean isEnable() {
            return this.isEnable;
        }

        /**
         * Inflates view_profile_item through the application context and hides the entry arrow on
         * every row. Enabled rows with an empty value show grey placeholder text, except at
         * positions 0 and 3; enabled rows with a value, other than position 0, use the dark title
         * colour. Disabled rows show their raw value in the default colour.
         */
        public View getView(final int position) {
            final View inflate = ((LayoutInflater) MyApplication.getInstance().getSystemService("layout_inflater")).inflate(R.layout.view_profile_item, (ViewGroup) null);
            if (inflate == null) {
                return null;
            }

            //禁止进入箭头
            final View viewById = inflate.findViewById(R.id.ivInto);
            if (viewById != null) {
                viewById.setVisibility(View.GONE);
            }

            this.newAlert = (TextView) inflate.findViewById(R.id.newalert);
            if (this.isNewAlert) {
                this.newAlert.setVisibility(View.VISIBLE);
            }

            ((TextView) inflate.findViewById(R.id.tvName)).setText(FaceConvertUtil.replaceFace2Img(this.name));
            final TextView textView = (TextView) inflate.findViewById(R.id.tvValue);
            textView.setText(this.value);
            if (this.isEnable && StringUtils.isEmpty(this.value) && position != 0 && position != 3) {
                textView.setTextColor(Color.parseColor("#646464"));
                textView.setText("\u672a\u586b\u5199");
            } else if (this.isEnable && !StringUtils.isEmpty(this.value) && position != 0) {
                textView.setTextColor(ProfileEditNewActivity.this.getResources().getColor(R.color.top_title_black));
                textView.setText(this.value);
            }

            classQRView = (ImageView) inflate.findViewById(R.id.iv_classqr);
            // The QR image appears only on the row whose label equals this fixed literal; every
            // other row hides it.
            if (this.name.equals("班级二维码")) {
                classQRView.setVisibility(View.VISIBLE);
            } else {
                classQRView.setVisibility(View.GONE);
            }

            this.warnView = inflate.findViewById(R.id.ivWarn);
            this.headView = (RoundImageView) inflate.findViewById(R.id.ivHead);
            // At position 0 an enabled row with no value only shows the head view. The avatar row
            // with a value hides the warning, clears the text, and loads the value as an image URL
            // with the shared options. Every other row hides the warning.
            if (this.warnView != null) {
                if (this.isEnable && StringUtils.isEmpty(this.value) && position == 0) {
                    this.headView.setVisibility(View.VISIBLE);
                } else if (this.id.equals("avatar") && position == 0) {
                    this.warnView.setVisibility(View.GONE);
                    this.headView.setVisibility(View.VISIBLE);
                    textView.setText("");
                    ImageLoader.getInstance().displayImage(this.value,
                            this.headView, ProfileEditNewActivity.this.options);
                } else {
                    this.warnView.setVisibility(View.GONE);
                }
            }
            return inflate;
        }
    }

    /**
     * Handles the two-step avatar change: when the upload gives a URL, that URL is sent to the
     * profile service, and the avatar row changes only after that second call succeeds.
     */
    private class PhotoUploadListener implements ImageUploader.OnImageUploadListener {
        private String uid;
        /**
         * Keeps the uploaded URL until the profile update callback needs it.
         */
        private String avatarPath;

        public PhotoUploadListener(String uid) {
            this.uid = uid;
        }

        @Override
        public void onUploadComplete(String url, Bundle result) {
            avatarPath = url;
            ProfilePacketAccesser.updateAvatar(uid, url, new ProfilePacketAccesser.OnUpdateListener() {
                @Override
                public void onComplete(boolean hasError, Bundle bundle) {
                    // The progress dialog is dismissed whether or not the profile update failed.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (hasError) {
                        Toast.makeText(ProfileEditNewActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                    } else {
                        avatar = avatarPath;
                        // The avatar row is always at index 0, because the only rows inserted
                        // later go in at index 3.
                        items.get(0).setValue(avatar);
                        Toast.makeText(ProfileEditNewActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
                        isDoneAvatar = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onUploadFailed(Bundle result) {
            // The failure toast is shown only when a progress dialog exists.
            if (dialog != null) {
                dialog.dismiss();
                Toast.makeText(ProfileEditNewActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the album preference once, when the listener is created in onCreate, so the badge
     * decision reflects that moment.
     */
    private class PhotosObtainListener implements PhotoPacketAccesser.OnPhotoPacketObtainListener {
        boolean album_alert_flag = GlobalSharedPreferences.getInstance().getBoolPreferences("albumclicked", false);

        @Override
        public void onPhotoPacketStart() {

        }

        @Override
        public void onPhotoPacketComplete(final boolean hasError, final Bundle bundle) {
            if (hasError) {
                Toast.makeText(ProfileEditNewActivity.this, "\u83b7\u53d6\u4e2a\u4eba\u76f8\u518c\u51fa\u9519", Toast.LENGTH_SHORT).show();
            } else {
                // On success the response photos are copied into bundlePhotos by id, and a photos
                // row is inserted at index 3. The count text comes from the photos stored in the
                // database, not from this response; when there are none, the row gets the fixed
                // prompt instead.
                final List<PhotoItem> list = (List<PhotoItem>) bundle.getSerializable("photos");
                if (ProfileEditNewActivity.this.bundlePhotos == null) {
                    ProfileEditNewActivity.this.bundlePhotos = DatabaseUtil.getPhotos(UserServ.getUsername());
                }
                ProfileEditNewActivity.this.bundlePhotos.clear();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); ++i) {
                        ProfileEditNewActivity.this.bundlePhotos.putString(list.get(i).getId(), list.get(i).getUrl());
                    }
                }
                if (DatabaseUtil.getPhotos(UserServ.getUsername()).size() > 0) {
                    ProfileEditNewActivity.this.items.add(3, new ListViewItem("photos", ProfileEditNewActivity.this.getString(R.string.profile_photo), "共" + DatabaseUtil.getPhotos(UserServ.getUsername()).size() + "张", true, !album_alert_flag));
                } else {
                    ProfileEditNewActivity.this.items.add(3, new ListViewItem("photos", ProfileEditNewActivity.this.getString(R.string.profile_photo), "空空如也,赶紧点击上传吧", true, !album_alert_flag));
                }
            }
            // Runs on both success and error, but a row is inserted only on success.
            ProfileEditNewActivity.this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike PhotosObtainListener, this one removes the row at index 3 and adds its replacement
     * there, so it expects the photos row to be there already. It also counts photos from the
     * response list rather than the database.
     */
    private class PhotosObtainChangeListener implements PhotoPacketAccesser.OnPhotoPacketObtainListener {
        boolean album_alert_flag = GlobalSharedPreferences.getInstance().getBoolPreferences("albumclicked", false);

        @Override
        public void onPhotoPacketStart() {

        }

        @Override
        public void onPhotoPacketComplete(final boolean hasError, final Bundle bundle) {
            if (hasError) {
                Toast.makeText(ProfileEditNewActivity.this, "获取个人相册出错", Toast.LENGTH_SHORT).show();
            } else {
                final List<PhotoItem> list = (List<PhotoItem>) bundle.getSerializable("photos");
                if (ProfileEditNewActivity.this.bundlePhotos == null) {
                    ProfileEditNewActivity.this.bundlePhotos = DatabaseUtil.getPhotos(UserServ.getUsername());
                }
                ProfileEditNewActivity.this.bundlePhotos.clear();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); ++i) {
                        ProfileEditNewActivity.this.bundlePhotos.putString(list.get(i).getId(), list.get(i).getUrl());
                    }
                }
                // Removing before adding keeps exactly one photos row at index 3 after repeated
                // refreshes.
                ProfileEditNewActivity.this.items.remove(3);
                if (list.size() > 0) {
                    ProfileEditNewActivity.this.items.add(3, new ListViewItem("photos", ProfileEditNewActivity.this.getString(R.string.profile_photo), "共" + list.size() + "张", true, !album_alert_flag));
                } else {
                    ProfileEditNewActivity.this.items.add(3, new ListViewItem("photos", ProfileEditNewActivity.this.getString(R.string.profile_photo), "空空如也,赶紧点击上传吧", true, !album_alert_flag));
                }
                // Here the list is refreshed only on success; an error leaves the current rows as
                // they are.
                ProfileEditNewActivity.this.adapter.notifyDataSetChanged();
            }
        }
    }
}
