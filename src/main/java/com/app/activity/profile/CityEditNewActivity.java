/*
 * Lets the user pick a province and city from a picker shown in a popup under the top bar, in one
 * of two modes. When started with a "ProfileEditNewActivity" extra, it edits the stored profile
 * and sends an area update only if the choice differs from the stored values. Otherwise it hands
 * the choice back to the caller in the result intent. The picker only exists after showPopWindow
 * has run, which onCreate calls last, so both save paths depend on that call.
 */
package com.app.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.core.UserServ;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.DatabaseUtil;
import com.app.widget.ProvinceCityPicker;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

public class CityEditNewActivity extends Activity {

    ProvinceCityPicker provinceCityPicker;
    TopNavigationBar topbar;
    private  String oldProvince;
    private  String oldCity;
    private PopupWindow popWindow = null;
    private Handler mHandler = new Handler();
    /**
     * True unless onCreate finds the edit-mode extra; it decides whether saving updates the server
     * or just returns the choice to the caller.
     */
    Boolean goRegister = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getStringExtra("ProfileEditNewActivity")!=null) {
            goRegister = false;
            Bundle tempData = DatabaseUtil.getUserInfo(UserServ.getUsername());
            if (tempData != null) {
                oldProvince = tempData.getString("province");
                oldCity = tempData.getString("city");
            }
        }

        setContentView(R.layout.activity_city_edit);

        topbar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topbar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!goRegister){//非注册阶段,编辑资料修改住址
                    // Compares against the values loaded in onCreate; if they were not found they
                    // stay null and any choice counts as a change. When nothing changed no result
                    // is set, so the caller gets the default cancelled result.
                    if(!provinceCityPicker.getProvince().equals(oldProvince) || !provinceCityPicker.getCity().equals(oldCity)){
                        ProfilePacketAccesser.updateArea(UserServ.getUsername(), provinceCityPicker.getProvince(),
                                provinceCityPicker.getCity());
                        setResult(RESULT_OK);
                    }
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("province", provinceCityPicker.getProvince());
                    intent.putExtra("city", provinceCityPicker.getCity());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        topbar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        showPopWindow(topbar);
    }

    public void showPopWindow(final View v) {
        // Builds the popup only once, so later calls do nothing.
        if(popWindow == null) {
            View viewPopWindow = getLayoutInflater().inflate(R.layout.item_city_select,null, true);
            popWindow = new PopupWindow(viewPopWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            provinceCityPicker = (ProvinceCityPicker) viewPopWindow.findViewById(R.id.provinceCityPicker);

            //这样PopupWindow的大小才是准确的。
            final Runnable showPopWindowTask = new Runnable() {
                @Override
                public void run() {
                    View vv = findViewById(R.id.linear);
                    // Polls every 500 ms until the layout's linear view has a nonzero width and
                    // height, then shows the popup once and stops posting itself.
                    if (vv != null && vv.getWidth() > 0 && vv.getHeight() > 0) {
                        popWindow.showAsDropDown(v, 0, 0);
                        mHandler.removeCallbacks(this);
                    } else {
                        mHandler.postDelayed(this, 500);
                    }
                }
            };
            mHandler.post(showPopWindowTask);
        }
    }

}
