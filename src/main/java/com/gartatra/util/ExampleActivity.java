/*
 * An activity skeleton that shows the word layout and takes the shared MusicPlayService from the
 * application object. Its click switch, message handler and init hooks contain no cases or
 * statements. Beyond setting the layout, it only logs lifecycle changes.
 */
package com.gartatra.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.gartatra.service.MusicPlayService;
import com.altavio.youxuetong.R;

public class ExampleActivity extends BaseActivity implements View.OnClickListener {

    private MusicPlayService mService;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);
        // Fetched before initView and initData, so both hooks can use the service.
        mService = ((MyApplication) getApplication()).getmService();
        initView();
        initData();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }






    public void initData(){

    }



    public void initView(){

    }



    /**
     * Created while the activity is constructed on the main thread, so its messages run on the UI
     * thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {



            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ClickableText:", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("ClickableText:", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("ClickableText:", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}
