/*
 * A StandardGSYVideoPlayer subclass with its own layout. It turns off the base swipe gestures for
 * seeking, volume and brightness, ignores double taps, and forwards UI-toggle taps to an optional
 * listener. onTouch layers its own gestures on top: a one-finger drag shifts the view's transform
 * pivot within its bounds, and a two-finger pinch changes the scale. These gestures rely on
 * per-event fields for pointer count, last position and last finger spacing, so they need the full
 * DOWN, POINTER_DOWN, MOVE and UP sequence.
 */
package com.zalterix.moments.activity.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.altavio.youxuetong.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zalterix.moments.listener.IJkPlayerClickListener;

/**
 * 空控制的播放器
 */

public class EmptyControlVideo extends StandardGSYVideoPlayer {

    private IJkPlayerClickListener iJkPlayerClickListener ;
    public EmptyControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public EmptyControlVideo(Context context, IJkPlayerClickListener iJkPlayerClickListener) {
        super(context);
        this.iJkPlayerClickListener = iJkPlayerClickListener;
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        // Clearing the flags after the base call overrides whatever it decided for this move.
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        //不给触摸快进，如果需要，屏蔽下方代码即可
        mChangePosition = false;

        //不给触摸音量，如果需要，屏蔽下方代码即可
        mChangeVolume = false;

        //不给触摸亮度，如果需要，屏蔽下方代码即可
        mBrightness = false;
    }

    @Override
    protected void onClickUiToggle() {
        // This replaces the base toggle, so with no listener, as with the constructors that take
        // none, a tap does nothing.
        if(iJkPlayerClickListener != null){
            iJkPlayerClickListener.onClick();
        }
    }

    @Override
    protected void touchDoubleUp() {
        //不需要双击暂停
    }

    @Override
    public int getLayoutId() {
        return R.layout.ms_fragment_video_empty;
    }


    private int point_num=0;//屏幕被触点数
    private double oldDist=0;//第一个触点距离第二个触点的距离
    private double moveDist=0;//移动时两个触点之间的当前距离




    private double moveX=0.00;//move事件中记录的最新触点位置
    private double moveY=0.00;

    private double downX=0.0;//当只有一根手指放到屏幕上的时候，这个参数记录这根手指的位置
    private double downY=0.0;

    private double moveRawX=0.00;//move事件中记录的最新触点屏幕坐标
    private double moveRawY=0.00;

    private boolean isCanTouch = true;

    public void setIsCanTouch(boolean isCanTouch){
        this.isCanTouch = isCanTouch;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The base handler runs first, so its gestures still see every event when custom touch is
        // off. Its return value is ignored.
        super.onTouch(v, event);

        if(!isCanTouch){
            return false;
        }



        // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action){
            case MotionEvent.ACTION_UP:
                point_num = 0;
                downX = 0.0;
                downY = 0.0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                break;
            case MotionEvent.ACTION_DOWN:
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN://第二个点被按下
                oldDist = spacing(event);
                point_num++;
                break;
            case MotionEvent.ACTION_MOVE:
                if(point_num == 1){
                    // The offset runs from the last recorded point to the current point; it is added
                    // to the pivot on every move event and the recorded point then moves along.
                    double chaX = downX-event.getX();
                    double chaY = downY-event.getY();
                    downX = event.getX();
                    downY = event.getY();
                    moveX = event.getX();
                    moveY = event.getY();
                    moveRawX = event.getRawX();
                    moveRawY = event.getRawY();
                    // A finger moving 10 px right gives chaX -10, which shifts the pivot 10 px
                    // left. At scale 1 the pivot has no visible effect.
                    setSelfPivot((float) chaX, (float) chaY);
                }
                else if(point_num == 2){
                    moveDist = spacing(event);
                    double chaX = moveDist-oldDist;
                    // Because oldDist is updated on every move, each event adds only the latest
                    // spacing change relative to width. For example, with width 1000 and scale
                    // 1.2, spreading the fingers 100 px gives 1.3.
                    oldDist = moveDist;

                    float scale = (float) (getScaleX() + (chaX/this.getWidth()));
                    // At or above SCALE_MAX the scale stays unchanged, and below SCALE_MIN it
                    // snaps to 1.
                    if(scale > SCALE_MIN && scale < SCALE_MAX){
                        setScale(scale);
                    }else if(scale < SCALE_MIN){
                        setScale(SCALE_MIN);
                    }
                }

                break;
        }


        return true;
    }

    private static final float SCALE_MIN = 1.0f;
    public static final float SCALE_MAX = 5.0f;
    private void setSelfPivot(float offsetX,float offsetY){
        float setPivotX = getPivotX()+offsetX;
        float setPivotY = getPivotY()+offsetY;
        Log.e("lawwingLog","setPivotX:"+setPivotX+"  setPivotY:"+setPivotY+"  getWidth:"+getWidth()+"  getHeight:"+getHeight());
        // The tests are strict, so a coordinate of exactly 0 falls to the last branch, which
        // applies only the upper limits. For example, a pivot x of 500 plus -600 gives -100, which
        // is clamped to 0.
        if(setPivotX < 0 && setPivotY < 0){
            setPivotX = 0;
            setPivotY = 0;
        }else if(setPivotX > 0 && setPivotY < 0){
            setPivotX = setPivotX > getWidth() ? getWidth():setPivotX;
            setPivotY = 0;
        }else if(setPivotX < 0 && setPivotY > 0){
            setPivotX = 0;
            setPivotY = setPivotY > getHeight() ? getHeight():setPivotY;
        }else{
            setPivotX = setPivotX > getWidth() ? getWidth():setPivotX;
            setPivotY = setPivotY > getHeight() ? getHeight():setPivotY;
        }
        setPivot(setPivotX,setPivotY);
    }

    /**
     * 计算两点之间的距离
     * @param event
     * @return
     */
    private double spacing(MotionEvent event) {
         // This returns 0 unless exactly two pointers are down. Fingers at (0,0) and (30,40) give
         // 50.
         if (event.getPointerCount()==2){
             float x = event.getX(0) - event.getX(1);
             float y = event.getY(0) - event.getY(1);
             return Math.sqrt(x * x + y * y);
         }else{
             return 0;
         }
    }


    public void setPivot(float x, float y){
        setPivotX(x);
        setPivotY(y);
    }
    public void setScale(float scale){
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setInitScale(){
        setScaleX(1);
        setScaleY(1);
        // Integer division is used, so a width of 1001 px puts the pivot at 500.
        setPivot(getWidth()/2,getHeight()/2);
    }



}
