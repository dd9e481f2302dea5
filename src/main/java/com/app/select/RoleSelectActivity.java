/*
 * Shows the account's roles in two lists and switches the app to the one the user taps. onCreate
 * loads the stored Youxuetong record and groups its users by identity. Each user gets a selected
 * flag and an unread count from DatabaseUtil, and both groups are bound to RoleListAdapter
 * instances. A tap copies that user's fields into the shared select record and persists them
 * through insertCurrentRole. It then replaces any running AppMainActivity with a new one and
 * closes this screen. When no roles can be listed, a toast is shown and MyApplication's tokenValid
 * is called.
 */
package com.app.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.activity.AppMainActivity;
import com.app.bean.User;
import com.app.bean.Youxuetong;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.helper.AdHelper;
import com.app.util.DatabaseUtil;
import com.app.widget.TopNavigationBar;
import com.altavio.dao.impl.GetYouxuetong;
import com.altavio.dao.impl.GetYouxuetongImpl;
import com.altavio.dao.impl.InsertYouxuetong;
import com.altavio.dao.impl.InsertYouxuetongImpl;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 身份选择界面
 * 
 */
public class RoleSelectActivity extends BaseActivity implements View.OnClickListener
{
    
    /**
     * Users whose identity is "1". They fill the teacher list view, and the teacher header and
     * dividers are hidden when this list is empty.
     */
    List<User> classifiedSchoolList = new ArrayList<User>();
    
    /**
     * Users whose identity is "2". They fill the second list view.
     */
    List<User> classifiedStudentList = new ArrayList<User>();
    
    List<User> selectUserListT = new ArrayList<User>();
    
    List<User> selectUserListS = new ArrayList<User>();
    
    /**
     * One map per teacher-group user, in list order, holding that user's name under the key "ID".
     */
    List<Map<String, Object>> mDataT;
    
    List<Map<String, Object>> mDataS;
    
    private GetYouxuetong getYouxuetong;
    
    private InsertYouxuetong insertYouxuetong;
    
    /**
     * Stored role record read in onCreate. The click handlers overwrite its role fields with the
     * tapped user's values and then pass those fields to insertCurrentRole.
     */
    private Youxuetong select;
    
    private ImageView imgType;
    
    private ListView listIDT, listIDS;
    
    private SweetAlertDialog pDialog;
    
    private TextView tb, txtStudent, txtTeacher;
    
    /**
     * Id and identity of the current role, taken from RoleServ only when the screen is opened from
     * settings. A list entry is marked selected only when both its id and its identity match
     * these.
     */
    private String selectRoleId = "";
    
    private String selectRoleType = "";
    
    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set from the IsFromSetting extra. When true, the top-bar back button is shown and the
        // current role is preselected. Otherwise the back button is made invisible.
        boolean isModefyPwd = false;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_role_select);
        new AdHelper().clearLocalCache();
        TopNavigationBar tnvBar = (TopNavigationBar) findViewById(R.id.topbar);
        ImageView btnQuit = tnvBar.getLeftButton();
        btnQuit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        Intent intent = getIntent();
        isModefyPwd = intent.getBooleanExtra("IsFromSetting", false);
        if (isModefyPwd)
        {
            btnQuit.setVisibility(View.VISIBLE);
            selectRoleId = RoleServ.getInstance().getYxt().getRoleId();
            selectRoleType = RoleServ.getInstance().getYxt().getRoleType();
        }
        else
        {
            btnQuit.setVisibility(View.INVISIBLE);
        }
        // Non-cancelable progress dialog shown when a role is tapped. Its title text is set to
        // size 14 each time it is shown, and onStop dismisses it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("正在加载身份...");
        pDialog.setOnShowListener(d -> ((TextView) pDialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).setTextSize(14));
        pDialog.setCancelable(false);
        select = new Youxuetong();
        getYouxuetong = new GetYouxuetongImpl(RoleSelectActivity.this);
        insertYouxuetong = new InsertYouxuetongImpl(RoleSelectActivity.this);
        // Replaces the blank record created just above with the stored one. If this returns null,
        // the getUserList call below throws and the catch block takes over.
        select = getYouxuetong.getYouxuetong();
        txtTeacher = (TextView) findViewById(R.id.txt_teacher);
        txtStudent = (TextView) findViewById(R.id.txt_student);
        try
        {
            // A null list makes the for-each below throw, and the catch swallows the exception.
            // Both groups then stay empty, so the zero-role check after the catch shows the toast.
            List<User> userList = select.getUserList();
            // Groups users by identity, keeping their original order. For example, users a, b and
            // c with identities "1", "2" and "1" give {"1": [a, c], "2": [b]}.
            Map<String, ArrayList<User>> classifiedMap = new HashMap<String, ArrayList<User>>();
            for (final User user : userList)
            {
                if (classifiedMap.containsKey(user.getIdentity()))
                {
                    ((ArrayList<User>)classifiedMap.get(user.getIdentity())).add(user);
                }
                else
                {
                    ArrayList<User> userRoles = new ArrayList<User>();
                    userRoles.add(user);
                    classifiedMap.put(user.getIdentity(), userRoles);
                }
            }
            // Only identities "1" and "2" are kept, and users with any other identity are dropped.
            // Assigning the map's list replaces the empty ArrayList set at field creation.
            for (Map.Entry<String, ArrayList<User>> entry : classifiedMap.entrySet())
            {
                if (entry.getKey().equals("1"))
                {
                    classifiedSchoolList = entry.getValue();
                }
                else if (entry.getKey().equals("2"))
                {
                    classifiedStudentList = entry.getValue();
                }
            }
            // Hides the header and dividers of an empty group. When the first group is empty, the
            // second group's header is left unchanged.
            if (classifiedSchoolList.size() == 0)
            {
                txtTeacher.setVisibility(View.GONE);
                findViewById(R.id.tea_divider1).setVisibility(View.GONE);
                findViewById(R.id.tea_divider).setVisibility(View.GONE);
            }
            else if (classifiedStudentList.size() == 0)
            {
                txtStudent.setVisibility(View.GONE);
                findViewById(R.id.stu_divider1).setVisibility(View.GONE);
                findViewById(R.id.stu_divider).setVisibility(View.GONE);
            }
            else
            {
                txtTeacher.setVisibility(View.VISIBLE);
                txtStudent.setVisibility(View.VISIBLE);
            }
            listIDT = (ListView) findViewById(R.id.list_view_select_id_tea);
            listIDS = (ListView) findViewById(R.id.list_view_select_id_par);
            mDataT = new ArrayList<Map<String, Object>>();
            mDataS = new ArrayList<Map<String, Object>>();
            // For each teacher-group user, record its name, mark it selected if it is the current
            // role, and store its unread count looked up by id and identity.
            for (int i = 0; i < classifiedSchoolList.size(); i++)
            {
                Map<String, Object> mapS = new HashMap<String, Object>();
                mapS.put("ID", classifiedSchoolList.get(i).getUserName());
                mDataT.add(mapS);
                if (selectRoleId.equals(classifiedSchoolList.get(i).getId())
                    && selectRoleType.equals(classifiedSchoolList.get(i).getIdentity()))
                {
                    classifiedSchoolList.get(i).setSelected(true);
                }
                int nNew = DatabaseUtil.getRoleNureadNum(classifiedSchoolList.get(i).getId(),
                    classifiedSchoolList.get(i).getIdentity());
                classifiedSchoolList.get(i).setMsgNewCount(nNew);
            }
            // Same steps for the second group, writing into mDataS.
            for (int i = 0; i < classifiedStudentList.size(); i++)
            {
                Map<String, Object> mapS = new HashMap<String, Object>();
                mapS.put("ID", classifiedStudentList.get(i).getUserName());
                mDataS.add(mapS);
                if (selectRoleId.equals(classifiedStudentList.get(i).getId())
                    && selectRoleType.equals(classifiedStudentList.get(i).getIdentity()))
                {
                    classifiedStudentList.get(i).setSelected(true);
                }
                int nNew = DatabaseUtil.getRoleNureadNum(classifiedStudentList.get(i).getId(),
                    classifiedStudentList.get(i).getIdentity());
                classifiedStudentList.get(i).setMsgNewCount(nNew);
            }
            // The adapters wrap the same list objects the click handlers index into. So the
            // position which maps directly to the tapped User.
            RoleListAdapter adapterT =
                new RoleListAdapter(RoleSelectActivity.this, R.layout.item_role_select, classifiedSchoolList);
            listIDT.setAdapter(adapterT);
            RoleListAdapter adapterS =
                new RoleListAdapter(RoleSelectActivity.this, R.layout.item_role_select, classifiedStudentList);
            listIDS.setAdapter(adapterS);
            
            // Switches to the tapped teacher-group role. It shows progress, copies the user's id,
            // identity, account id, name and admin flag into select, and persists them. The role
            // is stored before AppMainActivity is started.
            listIDT.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id)
                {
                    if (pDialog != null)
                    {
                        pDialog.show();
                    }
                    
                    Intent intent1 = new Intent(RoleSelectActivity.this, AppMainActivity.class);
                    select.setRoleId(classifiedSchoolList.get(which).getId());
                    select.setRoleType(classifiedSchoolList.get(which).getIdentity());
                    select.setAccountId(classifiedSchoolList.get(which).getAccountId());
                    select.setRoleName(classifiedSchoolList.get(which).getUserName());
                    select.setRoleAdmin(classifiedSchoolList.get(which).getAdminRole());
                    insertYouxuetong.insertCurrentRole(select.getAccountId(),
                        select.getRoleType(),
                        select.getRoleId(),
                        select.getRoleName(),
                        select.getRoleAdmin());
                    
                    // A running AppMainActivity is finished first, so the new one is not started
                    // on top of it.
                    if (AppMainActivity.instance != null)
                    {
                        AppMainActivity.instance.finish();
                    }
                    startActivity(intent1);
                    // Closing this screen leads to onStop, which dismisses the progress dialog.
                    RoleSelectActivity.this.finish();
                    
                }
            });
            
            // Does the same as the teacher-list handler, but reads the tapped user from the second
            // group.
            listIDS.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int which, long id)
                {
                    final Intent intent1 = new Intent(RoleSelectActivity.this, AppMainActivity.class);
                    if (pDialog != null)
                    {
                        pDialog.show();
                    }
                    select.setRoleId(classifiedStudentList.get(which).getId());
                    select.setRoleType(classifiedStudentList.get(which).getIdentity());
                    select.setAccountId(classifiedStudentList.get(which).getAccountId());
                    select.setRoleName(classifiedStudentList.get(which).getUserName());
                    select.setRoleAdmin(classifiedStudentList.get(which).getAdminRole());
                    insertYouxuetong.insertCurrentRole(select.getAccountId(), select.getRoleType(), select.getRoleId(),
                        select.getRoleName(),
                        select.getRoleAdmin());
                    
                    if (AppMainActivity.instance != null)
                    {
                        AppMainActivity.instance.finish();
                    }
                    startActivity(intent1);
                    RoleSelectActivity.this.finish();
                    
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs whether or not the try block threw. A total of zero means no role could be listed,
        // for example 0 + 0 when the user list was empty or failed to load.
        if ((classifiedStudentList == null ? 0 : classifiedStudentList.size())
            + (classifiedSchoolList == null ? 0 : classifiedSchoolList.size()) <= 0)
        {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            MyApplication.getInstance().tokenValid();
        }
        
    }
    
    /**
     * 点击事件监听器
     */
    public void onClick(View v)
    {
        
    }
    
    /**
     * 保存实例状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        // Closes the progress dialog opened by a role tap once this screen stops.
        if (pDialog != null)
        {
            pDialog.dismiss();
        }
    }
}
