/*
 * Activity that builds the player screen. It adds a SurfaceVideoView to the layout, creates a
 * VideoPlayer for a fixed video address and registers each object as the other's listener. It also
 * passes in any progress saved under the Progress key, which carries playback progress across
 * recreation such as a screen rotation.
 */
package com.ixvolin.mediaplayer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.surfacevideo.R;

/**
 * 自定义播放器的开始类
 */
public class MainActivity extends Activity {
    private int progress;//进度
    private Handler myHandler;//Handler机制
    private VideoPlayer videoPlayer;//播放器
    private SurfaceVideoView surfaceVideoView;//视频播放的控件，*搭载在Surface上

    //测试视频
    private String videoUrl = "http://images.apple.com/media/cn/macbook/2015/98474cad-63d2-443a-9125-a1a80bc150dc/tour/design/macbook-design-cn-20150309_1280x720h.mp4";
    private TextView txtResult;

    /** 屏幕翻转后，获取保存的数据 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features requested before setContentView, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
        setContentView(R.layout.activity_main);
        // The bundle is null on first launch, so progress stays 0 and 0 is what setProgress
        // receives.
        if (savedInstanceState != null) {
            progress = savedInstanceState.getInt("Progress");
            Log.i("onCreate-savedInstanceState", progress + "");
        }
        LinearLayout layout_surface_view = (LinearLayout) findViewById(R.id.activity_main);
        surfaceVideoView = new SurfaceVideoView(this, this);
        layout_surface_view.addView(surfaceVideoView);// 添加surfaceView到布局里
        videoPlayer = new VideoPlayer(this, videoUrl);

        //设置监听
        videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);
        //设置进度
        videoPlayer.setProgress(progress);
        //设置监听
        surfaceVideoView.setMediaOnPlayListener(videoPlayer);
        // This runs only after both listeners and the progress have been set on the two objects.
        surfaceVideoView.inintMySurface(videoPlayer);
        
        myHandler=new Handler();
    }

    /**
     * 进度保存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The player's current progress is stored under the same key that onCreate reads back.
        super.onSaveInstanceState(outState);
        //保存的进度
        outState.putInt("Progress", videoPlayer.getProgress());
        Log.i("SurfaceVideoPlayer", "onSaveInstanceState, data is  "+ outState.getInt("Progress"));
    }

    /**
     * 进度恢复
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putInt("Progress", videoPlayer.getProgress());
        Log.i("SurfaceVideoPlayer","onRestoreInstanceState, data is  "+ savedInstanceState.getInt("Progress"));
    }

}
