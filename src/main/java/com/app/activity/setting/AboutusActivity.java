/*
 * Shows the app's version name and handles taps on the version, feedback, protocol and exit rows
 * in one switch. A CheckUpdate is created and its check runs when the screen opens and again
 * whenever the version row is tapped; onDestroy calls destory only when its update flag is set.
 * Exit asks for confirmation, sends a logout IQ for the current user, and 800 ms later logs out
 * locally, sets two preference flags and finishes both the main activity and this one.
 */
package com.app.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.AppMainActivity;
import com.app.activity.OpinionActivity;
import com.app.core.BaseActivity;
import com.app.core.CommonIQ;
import com.app.core.GlobalSharedPreferences;
import com.app.core.UserServ;
import com.app.util.CheckUpdate;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

import org.jivesoftware.smack.packet.IQ;

public class AboutusActivity extends BaseActivity implements View.OnClickListener {
    private TopNavigationBar topBar;
    private ImageView back;
    private RelativeLayout version, opinion, xieyi;
    private TextView versionText;
    /**
     * Reused by both navigation cases; it only holds the last intent built.
     */
    private Intent intent;
    CheckUpdate checkUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        topBar = (TopNavigationBar) findViewById(R.id.abouttopbar);
        version = (RelativeLayout) findViewById(R.id.aboutversion);
        opinion = (RelativeLayout) findViewById(R.id.aboutopinion);
        xieyi = (RelativeLayout) findViewById(R.id.aboutxieyi);
        versionText = (TextView) findViewById(R.id.version);
        // If the version lookup fails the field shows empty text.
        versionText.setText(getVerName(getApplicationContext()));
        back = topBar.getLeftButton();
        RelativeLayout setExit = (RelativeLayout) findViewById(R.id.set_exit);

        checkUpdate = new CheckUpdate(this);
        // An update check runs on every open, before any tap.
        checkUpdate.checkUpdate();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutusActivity.this.finish();
            }
        });

        version.setOnClickListener(this);
        opinion.setOnClickListener(this);
        xieyi.setOnClickListener(this);
        setExit.setOnClickListener(this);
    }

    /**
     * Static and needs only a Context; flag 0 asks for no extra package details, only versionName
     * is read.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            // Reads this app's versionName; on any failure the empty string is returned and shown.
            verName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    @Override
    protected void onDestroy() {
        // checkUpdate is always built in onCreate; destory is called only when its update flag is
        // true.
        if (checkUpdate.update)
            checkUpdate.destory();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ids not matched by any case are ignored.
        switch (v.getId()) {
            case R.id.aboutversion:
                // Runs the same update check again on demand.
                checkUpdate.checkUpdate();
                break;
            case R.id.aboutopinion:
                intent = new Intent(getApplicationContext(), OpinionActivity.class);
                startActivity(intent);
                break;
            case R.id.aboutxieyi:
                intent = new Intent(getApplicationContext(), ProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.set_exit:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.about_exit);
                builder.setTitle(R.string.setting_exit);
                builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The current username is placed directly into the uid element of the
                        // logout query.
                        IQ logoutIq = new CommonIQ("<query xmlns=\"com:youxuetong:logout\"><uid>" + UserServ.getUsername() + "</uid></query>");
                        // Addressed like the feedback packet: to the server domain, from
                        // username@server domain, with type GET.
                        logoutIq.setType(IQ.Type.GET);
                        logoutIq.setTo("server.example");
                        logoutIq.setFrom(UserServ.getUsername() + "@server.example");
                        // The logout packet is sent at once; the local teardown is delayed below.
                        UserServ.getInstance(AboutusActivity.this).sendPacket(logoutIq);

                        // Posted through the top bar's view queue, so the teardown runs on the UI
                        // thread 800 ms after the send.
                        topBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UserServ.getInstance(getApplicationContext()).logout();
                                // Sets the appisLogout and refresh flags to true in the global
                                // preferences.
                                GlobalSharedPreferences.getInstance().setBoolPreferences("appisLogout", true);
                                GlobalSharedPreferences.getInstance().setBoolPreferences("refresh", true);
                                // Relies on AppMainActivity.instance being non-null at this point;
                                // both screens are closed.
                                AppMainActivity.instance.finish();
                               AboutusActivity.this.finish();

                            }
                        }, 800);
                    }
                });
                // Cancel has an empty listener; the dialog simply closes.
                builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
                break;
        }
    }
}
