/*
 * Draws a horizontal time ruler whose center cursor marks currentTime, with recorded time areas
 * shown as bands and event and face areas overlaid on them. Dragging shifts that time and pinching
 * zooms across three scale levels. onSizeChanged builds all layout geometry and ends by calling
 * setScaleLevel, which sets the span, step and tick spacing that onDraw and the touch code read,
 * so drawing relies on a size change having happened first. Data arrives through setTimeAreaList
 * and setmEventAreaList, and clock updates through updateTime, which moves the center only while
 * no gesture is active. Drag results go to the listener or to the handler as a delayed message,
 * and startLoading animates a scan bitmap until areas arrive.
 */
package com.qihoo.jiasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.core.widget.ScrollerCompat;

import com.qihoo.jiasdk.log.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeLineView extends View {
    /**
     * Callbacks raised by this view from touch handling and from updateTime; all calls happen only
     * when a listener has been set.
     */
    public interface OnTimeLineUpdateListener {
        /**
         * Raised on each drag step that actually moves the time, with currentTime already rounded
         * to a whole minute and clamped to the last area's end.
         */
        public void onMoving(long time);

        public void onChooseComplete(long time);

        /**
         * Raised on release after a drag when the chosen time lies inside no time area.
         */
        public void onChooseInvalid();

        /**
         * Raised for every touch event while interrupted, with the reason given to setInterrupted;
         * the event is then consumed with no other effect.
         */
        public void onInterrupted(String reason);

        /**
         * Raised from updateTime once an external time has been applied to the center.
         */
        public void onUpdateTime(long time);

        // index:当前时间段的下标,type:-1为前一段, 1为后一段
        public void onCurrTimeAreaChanged(int index, int type);

        /**
         * Raised from updateTime after each applied update, and when a second finger lands far
         * enough away to start zooming while no choice is pending.
         */
        public void onGoon();
    }

    public enum MarkType {
        EVENT, FACE
    }

    /**
     * Only its length is read, as the upper bound for the zoom level.
     */
    private static final int[] scaleLevels = {0, 1, 2};
    // 每条刻度线代表的时间跨度 单位ms
    private static final long[] stepMillisByLevel = {60 * 1000, 2 * 60 * 1000, 24 * 60 * 1000};
    // 中刻度的时间跨度 单位ms
    private static final long[] mediumTickMillis = {5 * 60 * 1000, 10 * 60 * 1000, 120 * 60 * 1000};
    // 大刻度的时间跨度 单位ms
    private static final long[] largeTickMillis = {30 * 60 * 1000, 60 * 60 * 1000, 12 * 60 * 60 * 1000};

    /**
     * Time covered by the full content width at scale 1 for each level. Each level's span is 120
     * steps: 7,200,000 / 60,000, 14,400,000 / 120,000 and 172,800,000 / 1,440,000 all give 120, so
     * ticks are contentWidth / 120 px apart at every level before scaling.
     */
    private static final long[] visibleSpanMillisByLevel = {2 * 60 * 60 * 1000, 4 * 60 * 60 * 1000,
            48 * 60 * 60 * 1000};
    /**
     * Tick lengths in px for the four tick classes drawTick picks (minor, medium, large,
     * midnight). The array is static, so each instance's init rewrites it for all instances.
     */
    private static long[] tickLengths = new long[4];
    /**
     * Static, rewritten by each onSizeChanged.
     */
    private static int iconSize;
    /**
     * 刻度级别 0-2
     */
    private int scaleLevel = 1;
    /**
     * 选择时间
     */
    long currentTime;

    // 选中的时间
    long selectedTime;
    /**
     * Read as ordered by time: the first entry anchors the base band, the last entry's end bounds
     * dragging, and checkCurrentArea steps between index neighbors.
     */
    private List<TimeArea> timeAreas = new ArrayList<>();
    /**
     * Holds the caller's list itself, as set by setmEventAreaList; onDraw clips its entries in
     * place through mergeIntoExisting.
     */
    private List<TimeArea> eventAreas = new ArrayList<>();
    /**
     * Same handling as eventAreas, for face marks.
     */
    private List<TimeArea> faceAreas = new ArrayList<>();
    private ScrollerCompat scroller;
    private VelocityTracker velocityTracker = null;
    /**
     * touchMode values; updateTime only moves the center while the mode is idleMode.
     */
    private final int idleMode = 0;
    private final int zoomMode = 1;
    private final int dragMode = 2;
    private final int pointerDownMode = 3;
    private int touchMode;
    /**
     * Drag distance in ms not yet applied to currentTime; it grows on each move and is applied
     * only once its magnitude reaches one minute.
     */
    private long pendingDrag;
    /**
     * Set once a drag has moved the time; ACTION_UP reports a choice only when it is set, then
     * clears it.
     */
    private boolean dragged;
    private float lastTouchX;
    /**
     * Wall-clock time of the previous ACTION_UP; a release within 5 ms of it is not treated as a
     * choice.
     */
    private long lastTouchTime;
    private long stepMillis;
    private long visibleSpanMillis;
    /**
     * Finger distance at the last applied zoom step, so slow pinches accumulate until they pass
     * the threshold.
     */
    private float lastPinchDistance = 0f;
    private float pinchDistance = 0f;
    /**
     * End of the last time area, copied in setTimeAreaList; dragging cannot move currentTime past
     * it.
     */
    private long lastEndTime;
    /**
     * Background drawn from headerBottom to the view bottom; scanBitmap is swept across the ruler
     * while loading.
     */
    private Bitmap bgBitmap;
    private Bitmap scanBitmap;
    /**
     * Area the center is tracked in; reset to the first area by setTimeAreaList and moved one
     * neighbor at a time by checkCurrentArea.
     */
    private TimeArea currentArea;

    /**
     * Written by onDraw: the tick time one step beyond the last tick drawn on each side of the
     * center.
     */
    private long leftEdgeTime;
    private long rightEdgeTime;

    /**
     * Keeps the decoded bitmaps so onDetachedFromWindow can recycle them.
     */
    private List<Bitmap> bitmaps;

    /**
     * 刻度之间的横坐标距离
     */
    private float stepPixels;
    /**
     * 可绘制内容距离屏幕左的距离
     */
    private float contentLeft;
    /**
     * 可绘制内容距离屏幕上的距离
     */
    private float contentTop;
    /**
     * 可绘制内容距离屏幕底部的距离
     */
    private float contentBottom;
    /**
     * 可绘制内容的宽度
     */
    private int contentWidth;
    /**
     * 顶部时间横线距离屏幕顶部的纵坐标
     */
    private float headerBottom;
    /**
     * 刻度线顶部到控件顶部的距离
     */
    private float rulerTop;
    /**
     * 刻度线底部到控件顶部的距离
     */
    private float rulerBottom;
    /**
     * x轴中心点
     */
    private float centerX;
    /**
     * y轴坐标
     */
    private float arrowY;
    /**
     * <箭头绘制区域
     */
    private RectF leftButtonRect;
    /**
     * >箭头绘制区域
     */
    private RectF rightButtonRect;
    /**
     * Destination and source rectangles for the loading scan; onDraw moves the destination
     * horizontally each frame.
     */
    private Rect scanDstRect;
    private Rect scanSrcRect;
    /**
     * 顶部日期显示区域
     */
    private RectF dateRect;
    /**
     * 时间轴背景区域
     */
    private RectF bgRect;
    /**
     * Cursor triangles and the two side arrows, all built in onSizeChanged from the current size.
     */
    private Path topArrowPath;
    private Path bottomArrowPath;
    private Path rightArrowPath;
    private Path leftArrowPath;
    /**
     * 日期显示区域的高度
     */
    private float dateHeight;
    /**
     * 日期显示区域的宽度
     */
    private float dateWidth;
    /**
     * Left x of the scan bitmap; it advances 15 px per loading frame and wraps to just off the
     * left edge.
     */
    private int loadingOffset;
    private float density;
    /**
     * Color and stroke width change per tick, so drawTick sets them before every line.
     */
    private Paint tickPaint;
    private Paint hourTextPaint;
    private Paint dateTextPaint;
    private Paint arrowPaint;
    private Paint bgPaint;
    private Paint cursorPaint;
    private Paint selectionPaint;
    // 日期矩形显示区域画笔
    private Paint datePillPaint;
    /**
     * Gets message 0 500 ms after a release that chose a time inside an area; a later drag move
     * removes it, and updateTime removes message 1.
     */
    OnTimeLineUpdateListener listener;
    Handler handler;
    // 加载中
    private boolean loading;
    /**
     * While set, onTouchEvent reports interruptReason and ignores the gesture.
     */
    private boolean interrupted;
    /**
     * Taken from the view tag "land" in init; it switches off the header bar, the lower tick
     * copies and the bottom strip.
     */
    private boolean landscape;
    // 中断原因
    private String interruptReason;
    /**
     * 画布的缩放比例
     */
    private float scale = 1f;

    /**
     * Gate drawing of the event and face overlays in onDraw.
     */
    private boolean isEvent = true, isFace = true;

    /**
     * All constructors call init. With this one no tag has been set yet, so init sees a null tag
     * and the view is portrait.
     */
    public TimeLineView(Context context) {
        super(context);
        init();
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 确定两点间距离
     */
    private static float spacing(MotionEvent event) {
        float d0 = event.getX(0) - event.getX(1);
        float d1 = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(d0 * d0 + d1 * d1);
    }

    /**
     * Rounds half up for positive input: at density 2.625, 12 dp gives 31.5 + 0.5 = 32 px.
     */
    private int dpToPx(float inputValue) {
        return (int) (inputValue * density + 0.5f);
    }

    /**
     * Compares year and day of year against now in the default zone, so only a date on the current
     * local day gets the "今天" label; other dates use the month-day pattern for landscape or
     * portrait. A new formatter is built on each call.
     */
    private String formatDate(long date) {
        Calendar calendar = Calendar.getInstance();
        int currYear = calendar.get(Calendar.YEAR);
        int currDay = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        if (currYear == year && currDay == day) {
            return "今天";
        }
        return (landscape ? new SimpleDateFormat("MM-dd", Locale.getDefault())
                : new SimpleDateFormat("MM月dd日", Locale.getDefault())).format(date);
    }

    /**
     * Sets density before any dpToPx call, since the tick lengths depend on it.
     */
    private void init() {
        String s = (String) getTag();
        Logger.log("tag:" + s);
        landscape = TextUtils.equals(s, "land");

        density = getResources().getDisplayMetrics().density;
        // The center starts one hour before now until updateTime or a drag moves it.
        currentTime = System.currentTimeMillis() - 60 * 60 * 1000;

        handler = new TimeLineHandler(this);
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(0xff626363);
        tickPaint.setAntiAlias(true);

        hourTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourTextPaint.setColor(0xff908f90);
        hourTextPaint.setTextAlign(Paint.Align.LEFT);
        hourTextPaint.setTextSize(12f * density);
        hourTextPaint.setAntiAlias(true);

        dateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dateTextPaint.setColor(0xffadadad);
        dateTextPaint.setTextAlign(Paint.Align.CENTER);
        dateTextPaint.setTextSize(14.400001f * density);
        dateTextPaint.setAntiAlias(true);

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(0xffaaaaaa);
        arrowPaint.setTextAlign(Paint.Align.LEFT);
        arrowPaint.setTextSize(30);
        arrowPaint.setAntiAlias(true);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(0x7dff6b6b);
        selectionPaint.setStyle(Paint.Style.FILL);
        selectionPaint.setAntiAlias(true);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(0xff718bca);
        cursorPaint.setStrokeWidth(3);
        cursorPaint.setAntiAlias(true);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xff313232);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        datePillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        datePillPaint.setColor(0x66000000);
        datePillPaint.setStyle(Paint.Style.FILL);
        datePillPaint.setAntiAlias(true);

        tickLengths[0] = dpToPx(12);
        tickLengths[1] = dpToPx(17);
        tickLengths[2] = dpToPx(35);
        tickLengths[3] = dpToPx(45);

        scroller = ScrollerCompat.create(getContext());
        bitmaps = new ArrayList<>();
        // Bitmaps must decode here, since onSizeChanged reads scanBitmap's width and onDraw draws
        // bgBitmap.
        decodeBitmaps();
    }

    /** Decodes the asset bitmaps into bitmaps (at init, and again after a detach recycled them). */
    private void decodeBitmaps() {
        // A failed open is only printed and leaves the field as it was; the second file is not
        // tried after the first fails. Both fields go into bitmaps whatever the result, and
        // onDetachedFromWindow skips null entries.
        try {
            bgBitmap = BitmapFactory.decodeStream(getContext().getAssets().open(
                    "bg_time_line.png"));
            scanBitmap = BitmapFactory.decodeStream(getContext().getAssets().open(
                    "bg_time_line_scan.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        bitmaps.add(bgBitmap);
        bitmaps.add(scanBitmap);
    }

    /**
     * 根据时间坐标画时间刻度
     */
    private void drawTick(Canvas canvas, long timeTick, float x) {
        // Adds the zone's raw offset to the UTC millis so the modulo tests below run on local
        // standard-time clock values.
        long milliseconds = timeTick + TimeZone.getDefault().getRawOffset();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeTick);
        // This local shadows the field: it holds the tick class 0 to 3 that indexes tickLengths,
        // while this.scaleLevel is the zoom level used to pick the tick spans.
        int scaleLevel;
        //0点刻度
        boolean midnight = calendar.get(Calendar.HOUR_OF_DAY) == 0
                && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0;
        // Example at zoom level 1 (medium 10 min, large 60 min): a tick at local 14:30 fails the
        // 60 min test and passes the 10 min test, so it gets class 1; 15:00 gets class 2; 00:00
        // gets class 3.
        if (midnight) {
            scaleLevel = 3;
        } else if (milliseconds % largeTickMillis[this.scaleLevel] == 0) {
            scaleLevel = 2;
        } else if (milliseconds % mediumTickMillis[this.scaleLevel] == 0) {
            scaleLevel = 1;
        } else {
            scaleLevel = 0;
        }
        float tickLength = tickLengths[scaleLevel];
        // In landscape, large ticks run the full view height instead of their set length.
        if (landscape && scaleLevel == 2) {
            tickLength = getHeight();
        }
        // x is taken as relative to the content area and shifted by the left padding before
        // drawing.
        x += contentLeft;
        tickPaint.setColor(scaleLevel == 3 ? 0x7dff3d33 : 0xff626363);
        tickPaint.setStrokeWidth(scaleLevel == 3 ? 2 : 1);
        if (scaleLevel == 2 || scaleLevel == 3) {
            Calendar tickCalendar = Calendar.getInstance();
            tickCalendar.setTimeInMillis(timeTick);
            String text = String.format(Locale.getDefault(),
                    "%02d",
                    tickCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String
                    .format(Locale.getDefault(),
                            "%02d",
                            tickCalendar.get(Calendar.MINUTE));
            // Hour labels sit 5 px right of the tick, one text height below the medium tick
            // length.
            canvas.drawText(text, x + 5, rulerTop + tickLengths[1] + hourTextPaint.getTextSize(),
                    hourTextPaint);
            if (scaleLevel == 3) {
                // In landscape each midnight tick gets a dark pill behind its date; the same
                // dateRect is later moved back to the center for the current date.
                if (landscape) {
                    dateRect.left = x - dateWidth / 2f;
                    dateRect.right = dateRect.left + dateWidth;
                    datePillPaint.setColor(0x66000000);
                    canvas.drawRoundRect(dateRect, dateRect.height() / 2f - 3, dateRect.height() / 2f - 3, datePillPaint);
                }
                String date = formatDate(timeTick);
                dateTextPaint.setColor(0xffadadad);
                canvas.drawText(date, x, headerBottom / 2f + dpToPx(5), dateTextPaint);
            }
        }
        // Ticks hang down from rulerTop; in portrait a mirrored copy rises from rulerBottom.
        canvas.drawLine(x, rulerTop, x, rulerTop + tickLength, tickPaint);
        if (!landscape) {
            canvas.drawLine(x, rulerBottom - tickLength, x, rulerBottom, tickPaint);
        }
    }

    /**
     * Clips item in place to the first time area that contains its start or its end, and returns
     * whether such an area was found. Example: area 10:00 to 11:00 and item 10:50 to 11:20 gives
     * an item end of 11:00; item 9:40 to 10:10 gets start 10:00. An item that only covers an area
     * from outside, or touches none, returns false and is not drawn. Since the item is changed,
     * later draws see the clipped values.
     */
    private boolean mergeIntoExisting(TimeArea item) {
        for (TimeArea timeArea : timeAreas) {
            if (item.start >= timeArea.start && item.start <= timeArea.end) {
                if (item.end < timeArea.start || item.end > timeArea.end) {
                    item.end = timeArea.end;
                }
                return true;
            } else if (item.end >= timeArea.start && item.end <= timeArea.end) {
                item.start = timeArea.start;
                return true;
            }
        }
        return false;
    }

    /**
     * 时间转换为横坐标
     */
    private float timeToX(long time) {

        long milliseconds = currentTime - time;
        float x = (float) milliseconds * contentWidth * scale / visibleSpanMillis;
        return centerX - x;
    }

    /**
     * Moves currentArea at most one index per call, and only when currentTime has left it and
     * already lies inside the neighbor's range on that side; in a gap between areas it stays put.
     * A jump across several areas in one step takes several calls to catch up.
     */
    private void checkCurrentArea() {
        int index;
        if (currentArea != null)
            index = timeAreas.indexOf(currentArea);
        else
            return;
        if (currentTime < currentArea.start && index > 0) {
            TimeArea timeArea = timeAreas.get(index - 1);
            if (timeArea.end > currentTime) {
                currentArea = timeArea;
                if (listener != null)
                    listener.onCurrTimeAreaChanged(index - 1, -1);
            }
        } else if (currentTime > currentArea.end && index < timeAreas.size() - 1) {
            TimeArea timeArea = timeAreas.get(index + 1);
            if (timeArea.start < currentTime) {
                currentArea = timeArea;
                if (listener != null)
                    listener.onCurrTimeAreaChanged(index + 1, 1);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decodes the asset bitmaps again if a previous detach recycled them.
        if ((bgBitmap != null && bgBitmap.isRecycled())
                || (scanBitmap != null && scanBitmap.isRecycled())) {
            bitmaps.clear();
            decodeBitmaps();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycles the asset bitmaps. onAttachedToWindow decodes them again when the view is
        // reattached.
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order matters: background and ticks first, then the area layer, then the date pill
        // and cursor on top, so the cursor is never covered by bands.
        super.onDraw(canvas);
        if (!landscape) {
            bgPaint.setColor(0xff313232);
            canvas.drawRect(0, 0, getWidth(), headerBottom, bgPaint);
        }
        canvas.drawBitmap(bgBitmap, null, bgRect, bgPaint);
        if (!landscape) {
            // 画顶部横线
            tickPaint.setColor(0xff626363);
            canvas.drawLine(contentLeft, contentTop, contentLeft + contentWidth, contentTop + 1, tickPaint);
            canvas.drawLine(contentLeft, headerBottom, contentLeft + contentWidth, headerBottom, tickPaint);

            // 画底部横线
            tickPaint.setColor(0xff000000);
            canvas.drawLine(contentLeft, contentBottom, contentLeft + contentWidth, contentBottom, tickPaint);
        }

        // 画时间刻度
        if (stepPixels != 0) {
            // Ticks stay aligned to multiples of stepMillis. Example at level 1 with stepPixels 9
            // and scale 1: remainder 90,000 ms places the first left tick 90,000 * 9 / 120,000 =
            // 6.75 px left of center. The loop stops at x <= 0.
            float offset = stepPixels * scale;
            long remainder = currentTime % stepMillis;
            float x = centerX - (float) remainder * offset / stepMillis;
            long timeTick = currentTime - remainder;
            while (x > 0) {
                drawTick(canvas, timeTick, x);
                x -= offset;
                timeTick -= stepMillis;
            }
            leftEdgeTime = timeTick;

            // 中线右边的刻度线
            remainder = stepMillis - remainder;
            x = centerX + (float) remainder * offset / stepMillis;
            timeTick = currentTime + remainder;
            while (x <= contentWidth) {
                drawTick(canvas, timeTick, x);
                x += offset;
                timeTick += stepMillis;
            }
            rightEdgeTime = timeTick;
        }

        if (timeAreas.size() > 0) {
            // Draws the bands into an offscreen layer so the CLEAR and DST_OVER modes below act
            // only on bands, not on the background and ticks already drawn; restoreToCount
            // composites the layer back.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.ALL_SAVE_FLAG);
            for (int i = 0; i < timeAreas.size(); ++i) {
                TimeArea timeArea = timeAreas.get(i);
                float startX = timeToX(timeArea.start);
                float endX = timeToX(timeArea.end);
                if (endX > 0 && startX < getWidth()) {
                    selectionPaint.setColor(0x66718bca);
                    canvas.drawRect(startX, rulerTop, endX, rulerBottom, selectionPaint);
                }
            }
            // Faces go before events, so where both overlap the event color wins. The CLEAR pass
            // erases the blue band under each overlay, so the overlay color then shows unblended.
            if (isFace) {
                selectionPaint.setColor(0x4cffde00);
                for (TimeArea area : faceAreas) {
                    if (mergeIntoExisting(area)) {
                        selectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        float startX = timeToX(area.start);
                        float endX = timeToX(area.end);
                        if (endX > 0 && startX < getWidth()) {
                            canvas.drawRect(startX, rulerTop, endX, rulerBottom, selectionPaint);
                        }

                        selectionPaint.setXfermode(null);
                        if (endX > 0 && startX < getWidth()) {
                            canvas.drawRect(startX, rulerTop, endX, rulerBottom, selectionPaint);
                        }
                    }
                }
            }

            if (isEvent) {
                selectionPaint.setColor(0x7dff6b6b);
                for (TimeArea area : eventAreas) {
                    if (mergeIntoExisting(area)) {
                        selectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        float startX = timeToX(area.start);
                        float endX = timeToX(area.end);
                        if (!(endX < 0 || startX > getWidth())) {
                            canvas.drawRect(startX, rulerTop, endX, rulerBottom, selectionPaint);
                        }

                        selectionPaint.setXfermode(null);
                        if (!(endX < 0 || startX > getWidth())) {
                            canvas.drawRect(startX, rulerTop, endX, rulerBottom, selectionPaint);
                        }
                    }
                }
            }

            // 全部时间段的底色
            selectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            selectionPaint.setColor(0x20ffffff);
            canvas.drawRect(timeToX(timeAreas.get(0).start), rulerTop, timeToX(timeAreas.get(timeAreas.size() - 1).end), rulerBottom, selectionPaint);

            selectionPaint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        }
        // The center pill always shows the date of currentTime and is drawn last among the texts,
        // over any midnight label at the center.
        String date = formatDate(currentTime);
        dateRect.left = centerX - dateWidth / 2f;
        dateRect.right = dateRect.left + dateWidth;
        datePillPaint.setColor(0xff718bca);
        canvas.drawRoundRect(dateRect, dateRect.height() / 2f - 3, dateRect.height() / 2f - 3, datePillPaint);
        dateTextPaint.setColor(0xffffffff);
        canvas.drawText(date, centerX, headerBottom / 2f + dpToPx(5), dateTextPaint);

        // 画三角形
        canvas.drawPath(topArrowPath, cursorPaint);
        canvas.drawPath(bottomArrowPath, cursorPaint);
        canvas.drawLine(centerX, rulerTop, centerX, rulerBottom, cursorPaint);
        // The side arrows and their labels appear only once time areas exist.
        if (timeAreas.size() > 0) {
            arrowPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawPath(leftArrowPath, arrowPaint);
            canvas.drawPath(rightArrowPath, arrowPaint);
            canvas.drawText("较晚", 44, arrowY + arrowPaint.getTextSize() / 3f, arrowPaint);
            arrowPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("最新", getWidth() - 44, arrowY + arrowPaint.getTextSize() / 3f, arrowPaint);
        }
        // The scan runs only while loading with no areas. It wraps once its left edge passes
        // getWidth - width / 2, and each frame moves it 15 px; RedrawRunnable supplies the frames.
        if (loading && timeAreas.size() == 0) {
            if (loadingOffset > getWidth() - scanBitmap.getWidth() / 2) {
                loadingOffset = -scanBitmap.getWidth();
            }
            scanDstRect.left = loadingOffset;
            scanDstRect.right = scanDstRect.left + scanBitmap.getWidth();
            canvas.drawBitmap(scanBitmap, scanSrcRect, scanDstRect, bgPaint);
            loadingOffset += 15;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY and AT_MOST both take the offered size, so wrap_content fills the parent;
        // UNSPECIFIED gives 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredWidth = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = widthSize;
        }

        int measuredHeight = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = heightSize;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * View size changed event
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        /**
         * 可绘制内容距离屏幕左的距离
         */
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentLeft = getPaddingLeft();
        /**
         * 可绘制内容距离屏幕上的距离
         */
        contentTop = getPaddingTop();
        // Example at density 3 with no padding: header 43 dp is 129 px, rulerTop 134; in portrait
        // contentBottom leaves a 72 px strip at the bottom, and rulerBottom sits 5 px above it.
        headerBottom = contentTop + dpToPx(43);
        rulerTop = headerBottom + 5;
        contentBottom = landscape ? getHeight() - getPaddingBottom() : getHeight()
                - getPaddingBottom() - dpToPx(24);
        rulerBottom = contentBottom - 5;
        // Integer halving, so for an odd width the center falls half a pixel left.
        centerX = contentLeft + (contentWidth >> 1);
        dateWidth = dpToPx(80);
        dateHeight = dpToPx(25);
        iconSize = dpToPx(15);
        dateRect = new RectF();
        dateRect.left = centerX - dateWidth / 2f;
        dateRect.right = dateRect.left + dateWidth;
        dateRect.top = contentTop + (headerBottom - contentTop) / 2f - dateHeight / 2f;
        dateRect.bottom = dateRect.top + dateHeight;
        leftButtonRect = new RectF();
        leftButtonRect.left = 20;
        leftButtonRect.right = leftButtonRect.left + iconSize;
        // contentBottom / 2 + height / 2 is the midpoint between contentBottom and the view
        // bottom, so the icon is centered vertically in the bottom strip.
        leftButtonRect.top = contentBottom / 2f + getHeight() / 2 - iconSize / 2;
        leftButtonRect.bottom = leftButtonRect.top + iconSize;

        Rect textBounds = new Rect();
        // The right icon is placed after the measured width of this label in hourTextPaint plus 30
        // px.
        hourTextPaint.getTextBounds("家人活动时间", 0, 6, textBounds);
        rightButtonRect = new RectF();
        rightButtonRect.left = leftButtonRect.right + 30 + textBounds.width();
        rightButtonRect.right = rightButtonRect.left + iconSize;
        rightButtonRect.top = leftButtonRect.top;
        rightButtonRect.bottom = leftButtonRect.bottom;

        scanDstRect = new Rect();
        scanDstRect.left = 0;
        scanDstRect.right = getWidth();
        scanDstRect.top = (int) rulerTop;
        scanDstRect.bottom = (int) rulerBottom;

        scanSrcRect = new Rect();
        scanSrcRect.left = 0;
        // Needs a decoded scanBitmap. The source crop takes the top rows of the bitmap, as many as
        // the ruler band is tall.
        scanSrcRect.right = scanBitmap.getWidth();
        scanSrcRect.top = 0;
        scanSrcRect.bottom = (int) (rulerBottom - rulerTop);
        // Starts the scan fully off the left edge.
        loadingOffset = -scanBitmap.getWidth();

        bgRect = new RectF();
        bgRect.left = 0;
        bgRect.right = getWidth();
        bgRect.top = headerBottom;
        bgRect.bottom = getHeight();

        // Cursor triangles are 32 px wide and 24 px deep, pointing inward from the ruler's top and
        // bottom edges at centerX.
        topArrowPath = new Path();
        topArrowPath.moveTo(centerX, rulerTop + 24);
        topArrowPath.lineTo(centerX - 16, rulerTop);
        topArrowPath.lineTo(centerX + 16, rulerTop);
        topArrowPath.close();

        bottomArrowPath = new Path();
        bottomArrowPath.moveTo(centerX, rulerBottom - 24);
        bottomArrowPath.lineTo(centerX - 16, rulerBottom);
        bottomArrowPath.lineTo(centerX + 16, rulerBottom);
        bottomArrowPath.close();

        // In landscape the side arrows sit 24 px above the bottom; in portrait they are centered
        // in the bottom strip.
        arrowY = landscape ? getHeight() - 24 : leftButtonRect.centerY();
        leftArrowPath = new Path();
        leftArrowPath.moveTo(10, arrowY);
        leftArrowPath.lineTo(10 + 24, arrowY - 16);
        leftArrowPath.lineTo(10 + 24, arrowY + 16);
        leftArrowPath.close();

        rightArrowPath = new Path();
        rightArrowPath.moveTo(getWidth() - 10, arrowY);
        rightArrowPath.lineTo(getWidth() - 10 - 24, arrowY - 16);
        rightArrowPath.lineTo(getWidth() - 10 - 24, arrowY + 16);
        rightArrowPath.close();
        // Recomputes stepPixels for the new width; before this runs, stepPixels is 0 and onDraw
        // skips ticks.
        setScaleLevel(scaleLevel);
    }

    /**
     * 手指滑动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked first, so an interrupted view ignores gestures even when disabled.
        if (interrupted) {
            if (listener != null) {
                listener.onInterrupted(interruptReason);
            }

            return true;
        }
        if (!isEnabled()) {
            return true;
        }
        // Integer division: width 1080 gives 27, which is at least 5, so the threshold is 1080 /
        // 50 = 21 px; width 150 gives 3, so 5 px is used.
        float maxDistanceForClick = (super.getWidth() / 40) < 5 ? 5 : super.getWidth() / 50;
        switch (event.getAction() &
                MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // 按下
                if (leftButtonRect.contains(event.getX(), event.getY())) {

                }
                // Every new gesture starts as a drag, and any running scroller animation is
                // stopped.
                touchMode = dragMode;
                lastTouchX = MotionEventCompat.getX(event, MotionEventCompat.getActionIndex(event));
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);

                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            }
            // A second finger starts zoom only if it lands farther away than the threshold;
            // otherwise pointerDownMode leaves both zoom and drag inactive.
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchMode = pointerDownMode;
                lastPinchDistance = spacing(event);
                if (lastPinchDistance > maxDistanceForClick) {
                    touchMode = zoomMode;
                    if (listener != null && selectedTime == 0) {
                        listener.onGoon();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // With no time areas the release is consumed here, before the mode and timestamp
                // updates below.
                if (timeAreas.size() == 0) {
                    return true;
                }
                long time = System.currentTimeMillis();
                // A choice counts only after a drag that moved the time, with a listener set and
                // more than 5 ms since the previous release.
                if (touchMode == dragMode && listener != null &&
                        (time - lastTouchTime) > 5 && dragged) {
                    dragged = false;
                    // A nonzero selectedTime makes updateTime ignore external times more than 30 s
                    // from it.
                    selectedTime = currentTime;
                    boolean result = false;
                    // Both area bounds are inclusive.
                    for (TimeArea timeArea : timeAreas) {
                        if (selectedTime >= timeArea.start && selectedTime <= timeArea.end) {
                            result = true;
                            break;
                        }
                    }
                    if (result) {
                        // The delayed message 0 is dropped if a new drag moves the time within 500
                        // ms.
                        handler.sendEmptyMessageDelayed(0, 500);
                    } else {
                        if (listener != null) {
                            listener.onChooseInvalid();
                        }
                    }
                }
                touchMode = idleMode;
                lastTouchTime = time;
                break;
            }
            // Lifting either finger ends the zoom; the remaining finger does not drag until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP: {
                touchMode = idleMode;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves outside the ruler's vertical band are ignored for both zoom and drag.
                if (event.getY() < headerBottom || event.getY() > contentBottom) {
                    break;
                }

                if (touchMode == zoomMode) {
                    pinchDistance = spacing(event);
                    // lastPinchDistance changes only when a step is applied, so small finger
                    // changes add up until they pass the threshold.
                    if (pinchDistance > maxDistanceForClick && Math.abs(pinchDistance -
                            lastPinchDistance) > maxDistanceForClick) {
                        // Each pinch step changes scale by 0.1 within 0.4 to 2. Past either end,
                        // the level changes and scale is rescaled to keep the visible span, within
                        // 0.4 to 2; levels 0 and 2 clamp instead.
                        if (pinchDistance > lastPinchDistance) {
                            scale += 0.1f;
                            if (scale > 2f) {
                                if (scaleLevel <= 0) {
                                    scale = 2f;
                                } else {
                                    scaleLevel--;
                                    // Keeps the visible time, span / scale. Example: level 1 at
                                    // scale 2.1 shows 14,400,000 / 2.1 ms; moving to level 0 gives
                                    // 2.1 * 7,200,000 / 14,400,000 = 1.05, and 7,200,000 / 1.05 is
                                    // the same span.
                                    scale = Math.max(0.4f, Math.min(2f, scale
                                            * visibleSpanMillisByLevel[scaleLevel]
                                            / visibleSpanMillisByLevel[scaleLevel + 1]));
                                    setScaleLevel(scaleLevel);
                                }
                            }
                        } else {
                            scale -= 0.1f;
                            if (scale < 0.4f) {
                                if (scaleLevel >= scaleLevels.length - 1) {
                                    scale = 0.4f;
                                } else {
                                    scaleLevel++;
                                    // Example: level 1 at scale 0.3 becomes level 2 with 0.3 *
                                    // 172,800,000 / 14,400,000 = 3.6, clamped to 2, so the visible
                                    // span jumps from 48,000,000 ms to 86,400,000 ms.
                                    scale = Math.max(0.4f, Math.min(2f, scale
                                            * visibleSpanMillisByLevel[scaleLevel]
                                            / visibleSpanMillisByLevel[scaleLevel - 1]));
                                    setScaleLevel(scaleLevel);
                                }
                            }
                        }
                        lastPinchDistance = pinchDistance;
                        super.postInvalidate();
                    }
                }
                else if (touchMode == dragMode) {
                    float x = event.getX();
                    float distanceX = x - lastTouchX;
                    lastTouchX = x;
                    // Converts finger movement into time at the current zoom. At level 1, width
                    // 1080 and scale 1, each px is about 13,333 ms, so 6 px gives 80,000 ms and
                    // passes the one-minute gate. Moving right lowers currentTime, bringing
                    // earlier times to the center.
                    long diff = (long) ((distanceX / scale) * ((float) visibleSpanMillis /
                            contentWidth));
                    pendingDrag += diff;
                    // Below one minute accumulated, the move neither redraws nor notifies.
                    if (Math.abs(pendingDrag) < 60 * 1000) {
                        return true;
                    }
                    dragged = true;

                    handler.removeMessages(0);

                    currentTime -= pendingDrag;
                    pendingDrag = 0;
                    // 四舍五入到分钟值
                    long remainder = currentTime % 60000;
                    currentTime = currentTime / 60000 * 60000;
                    if (remainder >= 30000) {
                        currentTime += 60000;
                    }
                    // Only the later end is clamped, and only once areas exist; nothing limits
                    // moving earlier.
                    if (!timeAreas.isEmpty() && currentTime > lastEndTime) {
                        currentTime = lastEndTime;
                    }
                    if (listener != null) {
                        listener.onMoving(currentTime);
                    }
                    invalidate();
                    // Runs after the redraw request so currentArea follows the new time.
                    checkCurrentArea();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                touchMode = idleMode;
                break;
            }
        }

        return true;
    }

    /**
     * Sets state only; the next touch event reports the reason.
     */
    public void setInterrupted(boolean interrupted, String reason) {
        this.interrupted = interrupted;
        interruptReason = reason;
    }

    /**
     * scaleLevel must be 0 to 2 to index the arrays. The scale factor is left unchanged.
     */
    public void setScaleLevel(int scaleLevel) {
        this.scaleLevel = scaleLevel;
        visibleSpanMillis = visibleSpanMillisByLevel[scaleLevel];
        stepMillis = stepMillisByLevel[scaleLevel];
        // Computed in float: step 120000 ms, width 1080, span 14400000 ms gives 9 px, keeping any
        // fraction. A width of 0 gives 0, which onDraw uses to skip drawing ticks.
        stepPixels = (float) stepMillis * contentWidth / visibleSpanMillis;
        invalidate();
    }

    /**
     * An empty list is ignored, so earlier areas and the loading state stay. Entries are copied
     * into the view's own list, but the TimeArea objects are shared with the caller.
     */
    public void setTimeAreaList(List<TimeArea> list) {
        if (list.size() > 0) {
            timeAreas.clear();
            timeAreas.addAll(list);
            // 存入最后时间段的最后时间点
            lastEndTime = timeAreas.get(timeAreas.size() - 1).end;
            // Resets tracking to the first area; checkCurrentArea then walks forward one area per
            // call.
            currentArea = timeAreas.get(0);
            loading = false;
            invalidate();
        }
    }

    public void setTimeLineUpdateListener(OnTimeLineUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty list is ignored, so an overlay set cannot be cleared this way. The caller's
     * list is kept as is and its entries get clipped during drawing.
     */
    public void setmEventAreaList(List<TimeArea> eventAreaList, MarkType type) {
        if (eventAreaList != null && eventAreaList.size() > 0) {
            if (type == MarkType.EVENT)
                this.eventAreas = eventAreaList;
            else if (type == MarkType.FACE)
                this.faceAreas = eventAreaList;
            invalidate();
        }
    }

    /**
     * Sets loading before posting, so RedrawRunnable keeps reposting itself.
     */
    public void startLoading() {
        loading = true;
        post(new RedrawRunnable());
    }

    /**
     * The redraw chain stops at its next run; no redraw is requested here.
     */
    public void stopLoading() {
        loading = false;
    }

    /**
     * 时间段数据
     */
    public static class TimeArea implements Comparable<TimeArea> {
        /**
         * Epoch milliseconds. For overlay entries, mergeIntoExisting may change both values during
         * drawing.
         */
        public long start;
        public long end;
        public int type;
        public String name;

        public TimeArea(long start, long end, int type) {
            this.start = start;
            this.end = end;
            this.type = type;
        }

        @Override
        public int compareTo(TimeArea o) {
            long result = o.start - start;
            if (result == 0) {
                return 0;
            } else {
                return result > 0 ? 1 : -1;
            }
        }
    }

    /**
     * Runs on the view's thread via post; each run requests a redraw and reposts while loading, so
     * the scan advances about once per frame.
     */
    final class RedrawRunnable implements Runnable {

        @Override
        public final void run() {
            invalidate();
            if (loading) {
                post(this);
            }
        }
    }

    /**
     * While a choice is pending, only a time within 30 s of it is taken: selectedTime 14:00:00
     * with time 14:00:20 clears the choice and drops message 1, while 14:01:00 is ignored. An
     * accepted time moves the center only when no gesture is active, and checkCurrentArea runs
     * only when a listener is set.
     */
    public void updateTime(final long time) {
        if (selectedTime != 0 && Math.abs(selectedTime - time) <= 30 * 1000) {
            handler.removeMessages(1);
            selectedTime = 0;
        } else if (selectedTime != 0) {
            return;
        }
        if (touchMode == idleMode) {
            currentTime = time;
            invalidate();
            if (listener != null) {
                listener.onUpdateTime(currentTime);
                listener.onGoon();
                checkCurrentArea();
            }
        }
    }
}
