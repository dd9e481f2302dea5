/*
 * Binds each homework submission to a list row showing name, finish time, score or star rating and
 * up to two voice bars, and handles taps on those rows. A tap on a voice bar goes through onClick
 * to playAudio, which starts MediaPlay and a one-second Timer. Both timer ticks and playback
 * completion post messages to myHandler, which calls updateItem to swap that bar's animation icon.
 * The fields lastPlayPosition, lastvoicePlayPosition, isPlaying, picIndex and timer are shared by
 * these paths to track the single bar being animated. setListView must be called before playback,
 * or updateItem redraws nothing.
 */
package com.tortator.homework.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.tortator.homework.HomeWorkTestActivity;
import com.tortator.service.MediaPlay;
import com.tortator.util.VerticalImageSpan;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.widget.RoundImageView;
import com.zalterix.moments.widget.VoicePlayBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 学生作业提交列表
 */

public class HomeWorkSubmitterListAdapter extends ArrayAdapter<Submitter> implements View.OnClickListener {

    private int resId;
    List<Submitter> submitters;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * One MediaPlay instance serves every row, so starting another voice reuses it; stopPlay stops
     * it.
     */
    private MediaPlay mediaPlay;
    //记录UI中显示的当前播放动画audio
    private int lastPlayPosition = -1;
    //记录当前播放的子项下标，用来判断语音播放完成要刷新的pic
    private int lastvoicePlayPosition;
    //播放动画的图标资源
    private int[] audioPlays = {R.drawable.ms_icon_voice_play0, R.drawable.ms_icon_voice_play1,
            R.drawable.ms_icon_voice_play};

    private String homeworkId;
    /**
     * Layout ids of the two voice bars in a row; the index into this array is the child index
     * carried in click tags and handler messages.
     */
    private int[] voice_play = {R.id.voice_bar_0, R.id.voice_bar_1};
    //动画播放的顺序pic
    private int picIndex;
    private int lastDurationPosition;
    /**
     * flag for plying audio pic(动态播放的状态)
     */
    private boolean isPlaying;
    /**
     * A new Timer is made for each playback; it is cancelled on switching bars, in stopPlay, or
     * when myHandler sees isPlaying false.
     */
    private TimerTask task;
    private Timer timer;

    /**
     * updateItem uses this to map adapter positions to visible child views; it stays null until
     * setListView is called.
     */
    private ListView mListView;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    /**
     * Keeps the caller's list itself, so fragments that clear and refill that list only need
     * notifyDataSetChanged.
     */
    public HomeWorkSubmitterListAdapter(Context context, int resId, List<Submitter> submitters) {
        super(context, resId, submitters);
        this.resId = resId;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.submitters = submitters;
        mediaPlay = new MediaPlay();
    }

    /**
     * New rows wire both voice bars' icon and container to this adapter's onClick once; recycled
     * rows keep those listeners through ViewHolder and only rebind data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Submitter submitter = getItem(position);
        View view = null;
        ViewHolder holder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.homework_submitter_list_item, null);
            holder = new ViewHolder();
            holder.txtName = (TextView) view.findViewById(R.id.txt_name);
            holder.txtScore = (TextView) view.findViewById(R.id.txt_score);
            holder.txtFinishTime = (TextView) view.findViewById(R.id.txt_finishtime);
            holder.txtRate = (TextView) view.findViewById(R.id.txt_rate);
            holder.txtCheck = (TextView) view.findViewById(R.id.txt_check);
            holder.txtRemarks = (TextView) view.findViewById(R.id.txt_remarks);
            holder.iv_avatar = (RoundImageView) view.findViewById(R.id.iv_avatar);
            for (int i = 0; i < 2; i++) {
                holder.voicePlayBars[i] = (VoicePlayBar) view.findViewById(voice_play[i]);
                holder.voicePlayBars[i].getImgPlay().setOnClickListener(this);
                holder.voicePlayBars[i].getRlPlay().setOnClickListener(this);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.txtName.setText(submitter.getName());
        holder.txtFinishTime.setText(DateUtil.getTime(submitter.getFinishtime()));
        holder.txtRate.setText("正确率：" + submitter.getRate() + "%");

        // The submission type picks the layout: "1" (test) and "3" (dictation) show score text
        // with time used, while "2" and "4" (reading) show stars in txtRate and hide txtScore.
        if (submitter.getType().equals("1")) { // 试卷
            holder.txtScore.setText(submitter.getScores() + "分" + " 用时: " + secToTime(submitter.getUserdTime()));
            holder.txtScore.setVisibility(View.VISIBLE);
            holder.txtRate.setVisibility(View.INVISIBLE);
        } else if (submitter.getType().equals("2")) { // 朗读
            holder.txtRate.setText("");
            // Each star is a three-space SpannableString whose third character carries a 15dp star
            // image, so getStar() of 3 appends nine characters holding three stars; txtRate is
            // cleared first because a recycled row keeps its old text.
            for (int i = 0; i < submitter.getStar(); i++) {

                Drawable drawable = context.getResources().getDrawable(R.drawable.ms_icon_star);
                drawable.setBounds(0, 0, DisplayUtil.dip2px(15), DisplayUtil.dip2px(15));
                VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
                SpannableString spanString = new SpannableString("   ");
                spanString.setSpan(imageSpan, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.txtRate.append(spanString);
            }
            holder.txtRate.setVisibility(View.VISIBLE);
            holder.txtScore.setVisibility(View.GONE);

        } else if (submitter.getType().equals("3")) { // 听写
            holder.txtScore.setText(submitter.getRate() + "%" + " 用时: " + secToTime(submitter.getUserdTime()));
            holder.txtScore.setVisibility(View.VISIBLE);
            holder.txtRate.setVisibility(View.INVISIBLE);
        } else if (submitter.getType().equals("4")) {// 朗读
            holder.txtRate.setText("");
            for (int i = 0; i < submitter.getStar(); i++) {

                Drawable drawable = context.getResources().getDrawable(R.drawable.ms_icon_star);
                drawable.setBounds(0, 0, DisplayUtil.dip2px(15), DisplayUtil.dip2px(15));
                VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
                SpannableString spanString = new SpannableString("   ");
                spanString.setSpan(imageSpan, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.txtRate.append(spanString);
            }
            holder.txtRate.setVisibility(View.VISIBLE);
            holder.txtScore.setVisibility(View.GONE);

        }
        if (!StringUtils.isBlank(submitter.getHead())) {
            ImageLoader.getInstance().displayImage(submitter.getHead(), holder.iv_avatar, MyApplication.getInstance().getDefaultHeadOptions());
        } else {
            holder.iv_avatar.setImageResource(R.drawable.defaulthead);
        }
        if (!org.apache.commons.lang.StringUtils.isBlank(submitter.getFinishtime())) {
            holder.txtCheck.setOnClickListener(this);
            holder.txtRemarks.setOnClickListener(this);
        }
        holder.txtCheck.setOnClickListener(this);
        holder.txtRemarks.setOnClickListener(this);
        // The position is stored with the view's own id as the tag key, and onClick reads it back
        // under that key to pick the submitter.
        holder.txtCheck.setTag(R.id.txt_check, position);
        holder.txtRemarks.setTag(R.id.txt_remarks, position);

        // Visible bars follow getAudioUrls: a student recording alone shows bar 0, adding a check
        // recording shows bars 0 and 1, and any slots beyond the list size are hidden.
        if (getAudioUrls(position).size() > 0) {
            for (int i = 0; i < getAudioUrls(position).size(); i++) {
                if (!org.apache.commons.lang.StringUtils.isBlank(getAudioUrls(position).get(i))) {
                    holder.voicePlayBars[i].setVisibility(View.VISIBLE);
                    holder.voicePlayBars[i].getTvDuration().setText("");
                    // 非当前播放的条目显示静止图标
                    if (lastPlayPosition != position && lastvoicePlayPosition != i) {
                        holder.voicePlayBars[i].getImgPlay().setImageResource(audioPlays[2]);
                    }
                } else {
                    holder.voicePlayBars[i].setVisibility(View.GONE);
                }
            }
            for (int i = getAudioUrls(position).size(); i < 2; i++) {
                holder.voicePlayBars[i].setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < 2; i++) {
                holder.voicePlayBars[i].setVisibility(View.GONE);
            }
        }
        // Tags read "position,index", e.g. "4,1" for the second bar of row 4, and onClick splits
        // them back; every icon is reset to the still image here, and a running animation is
        // redrawn on the next timer tick.
        for (int j = 0; j < 2; j++) {
            holder.voicePlayBars[j].getImgPlay().setTag(position + "," + j);
            holder.voicePlayBars[j].getRlPlay().setTag(position + "," + j);
            //恢复为静止图标
            holder.voicePlayBars[j].getImgPlay().setImageResource(audioPlays[2]);
        }
        return view;
    }

    /**
     * Holds the row views found once per inflated row; getView fills only the first two
     * voicePlayBars slots, matching voice_play.
     */
    private class ViewHolder {
        public TextView txtName, txtScore, txtFinishTime, txtRate, txtCheck, txtRemarks;
        public boolean needInflate;
        public RoundImageView iv_avatar;
        VoicePlayBar[] voicePlayBars = new VoicePlayBar[3];
    }

    /**
     * Dispatches by view id: voice bars start or toggle playback, txt_check opens the checking
     * screen, and txt_remarks opens the remarks sender.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_voice_play://播放语音
            case R.id.rl_voice:
                String posPlay = (String) v.getTag();
                // 控制全部语音只能1个播放
                int playP = Integer.valueOf(posPlay.split(",")[0]);//播放的父item
                int playC = Integer.valueOf(posPlay.split(",")[1]);//子item0,1
                // Switching to a different bar while one animates clears isPlaying and cancels the
                // timer, then resets the old bar (state 2 draws audioPlays[1], then isPlaying
                // false overrides it with the still icon); playAudio then flips isPlaying back to
                // true. Tapping the same bar skips this, so playAudio's toggle stops it.
                if (lastPlayPosition != -1 && (playP != lastPlayPosition || playC != lastvoicePlayPosition)) {
                    if (isPlaying) {
                        isPlaying = !isPlaying;
                        timer.cancel();
                        this.updateItem(lastPlayPosition, 2, lastvoicePlayPosition);
                    }
                }
                lastPlayPosition = playP;
                lastvoicePlayPosition = playC;
                playAudio(playP, playC);
                break;
            case R.id.txt_check://查看作业
                Submitter submitter = submitters.get((Integer) v.getTag(R.id.txt_check));
                Bundle bundle = new Bundle();
                bundle.putSerializable("HomeWorkId", homeworkId);
                bundle.putSerializable("HomeWorkStudentId", submitter.getId());
                Intent intent = null;
                // Types 1 and 3 open HomeWorkTestActivity with isteacher "1"; types 2 and 4 open
                // CheckVoiceActivity with the recording URL built from file path and name.
                if (submitter.getType().equals("1")) {// 试卷
                    intent = new Intent(context, HomeWorkTestActivity.class);
                    intent.putExtra("title", "试卷作业");
                    intent.putExtra("isteacher", "1");
                } else if (submitter.getType().equals("2")) {// 朗读
                    intent = new Intent(context, CheckVoiceActivity.class);
                    bundle.putString("type", "2");
                    bundle.putSerializable("VoiceUrl", "http://" + submitter.getFilePath() + "/" + submitter.getFileName());
                } else if (submitter.getType().equals("3")) {// 听写
                    intent = new Intent(context, HomeWorkTestActivity.class);
                    intent.putExtra("title", "听写作业");
                    intent.putExtra("isteacher", "1");
                } else if (submitter.getType().equals("4")) {// 朗读
                    intent = new Intent(context, CheckVoiceActivity.class);
                    bundle.putString("type", "4");
                    bundle.putSerializable("VoiceUrl", "http://" + submitter.getFilePath() + "/" + submitter.getFileName());
                }
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.txt_remarks: //发送评语
                submitter = submitters.get((Integer) v.getTag(R.id.txt_remarks));
                // The context is cast to Activity for startActivityForResult, so this adapter must
                // be built with an Activity context; the result comes back to that activity with
                // request code 1.
                intent = new Intent(context, RemarksMessageSendActivity.class);
                intent.putExtra("submitter", (submitter));
                ((Activity) context).startActivityForResult(intent, 1);
                break;

            default:
                break;
        }

    }

    /**
     * 播放指定条目的音频，正在播放时再次调用则停止
     *
     * @param position     提交条目的位置
     * @param itemPosition 条目中音频的下标
     */
    public void playAudio(final int position, final int itemPosition) {
        // isPlaying is toggled first, so a call while already playing stops the media instead of
        // starting it; the old timer then keeps ticking until myHandler sees isPlaying false and
        // cancels it.
        isPlaying = !isPlaying;
        if (isPlaying) {
            // isPlaying is set false before the message is posted, so the handler draws one last
            // frame, resets the still icon and cancels the timer.
            mediaPlay.setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {
                @Override
                public void onCompletion() {
                    isPlaying = false;
                    Message message = new Message();
                    message.what = 1;
                    picIndex++;
                    Bundle bundle = new Bundle();
                    bundle.putInt("picindex", picIndex);
                    bundle.putInt("position", position);
                    bundle.putInt("childposition", itemPosition);
                    message.setData(bundle);
                    myHandler.sendMessage(message);
                }
            });
            mediaPlay.setMediaUrl(context, getAudioUrls(position).get(itemPosition));
            mediaPlay.playMedia();
            // Any earlier timer is cancelled before the new one is made, so one task at a time
            // posts ticks.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    picIndex++;
                    Bundle bundle = new Bundle();
                    bundle.putInt("picindex", picIndex);
                    bundle.putInt("position", position);
                    bundle.putInt("childposition", itemPosition);
                    message.setData(bundle);
                    myHandler.sendMessage(message);
                }
            };
            // The first tick comes after 10 ms, then one every second; picIndex grows by one per
            // tick (1, 2, 3, 4…), and updateItem turns it into icon indexes 0, 1, 2, 0… through
            // (state - 1) % 3.
            timer.schedule(task, 10, 1000);
        } else {
            mediaPlay.playStop();
        }
    }

    /**
     * Clears the animation flag, timer and media whatever the current state; the submitted-list
     * fragment calls it from onDestroy.
     */
    public void stopPlay() {
        isPlaying = false;
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlay != null) {
            mediaPlay.playStop();
        }
    }

    /**
     * Built with the looper of the thread that creates the adapter, so ticks posted from the Timer
     * thread change views on that thread; it cancels the timer once isPlaying is false.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                int index = bundle.getInt("picindex");
                int position = bundle.getInt("position");
                int childposition = bundle.getInt("childposition");
                updateItem(position, index, childposition);
                if (!isPlaying) {
                    timer.cancel();
                }
            }
        }
    };

    /**
     * Builds up to two http URLs per submitter, from the student file and from the check file,
     * skipping blank names; if only the check name is set, that URL becomes index 0. A new list is
     * built on each call.
     */
    public List<String> getAudioUrls(int position) {
        List<String> imgs = new ArrayList<>();
        if (!org.apache.commons.lang.StringUtils.isBlank(submitters.get(position).getFileName())) {
            imgs.add("http://" + submitters.get(position).getFilePath() + "/" + submitters.get(position).getFileName());
        }
        if (!org.apache.commons.lang.StringUtils.isBlank(submitters.get(position).getCheckName())) {
            imgs.add("http://" + submitters.get(position).getCheckPath() + "/" + submitters.get(position).getCheckName());
        }

        return imgs;
    }

    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    /**
     * 刷新正在播放语音的条目的动画图标，只刷新可见范围内的条目
     *
     * @param position      提交条目的位置
     * @param state         播放动画的index
     * @param childPosition 条目中音频的下标
     */
    private void updateItem(int position, int state, int childPosition) {
        // Without a list view nothing is redrawn and only an error is logged.
        if (null == mListView) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }
        // 要刷新的item必须位于可见范围之内
        int visiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        // Child views exist only for visible rows: with first visible position 5, position 7 maps
        // to getChildAt(2), and a null child or bar ends the update.
        if (lastPlayPosition >= visiblePosition && lastDurationPosition <= lastVisiblePosition) {/* 刷新当前播放的item */
            // 根据当前正在播放音频的item的position，获取需要刷新的itemView
            View myView = mListView.getChildAt(position - visiblePosition);
            // 如果无法获取到itemView对象，停止刷新
            if (myView == null) {
                return;
            }
            VoicePlayBar voicePlayBar = (VoicePlayBar) myView.findViewById(voice_play[childPosition]);
            if (voicePlayBar == null) {
                return;
            }
            // 播放语音动画item，每3种资源一交替
            voicePlayBar.getImgPlay().setImageResource(audioPlays[(state - 1) % 3]);
            // 停止播放时恢复静止图标
            if (!isPlaying) {
                voicePlayBar.getImgPlay().setImageResource(audioPlays[2]);
            }
        }
    }

    /**
     * 秒数转换为x时x分x秒
     *
     * @param second 需要转换的秒数
     * @return x时x分x秒
     */
    public String secToTime(String second) {

        // Null or empty input returns an empty string, and non-numeric text makes Integer.parseInt
        // throw. For example, 75 gives "1分15秒", while 3725 gives minute 62, so hour 1, minute 2,
        // sec 3725 - 3600 - 120 = 5, giving "1时2分5秒"; zero or a negative count gives "0秒".
        String timeStr = "";
        if (second == null || second.equals("")) {
            return timeStr;
        }
        int hour = 0;
        int minute = 0;
        int sec = 0;
        int secNum = Integer.parseInt(second);
        if (secNum <= 0) {
            timeStr = "0秒";
        } else {
            minute = secNum / 60;
            if (minute < 60) {
                sec = secNum % 60;
                if (minute == 0) {
                    timeStr = unitFormat(sec) + "秒";
                } else {
                    timeStr = unitFormat(minute) + "分" + unitFormat(sec) + "秒";
                }
            } else {
                hour = minute / 60;
                minute = minute % 60;
                sec = secNum - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + "时" + unitFormat(minute) + "分" + unitFormat(sec) + "秒";
            }
        }
        return timeStr;
    }

    /**
     * Returns the plain decimal text of i: 5 becomes "5" and 12 becomes "12".
     */
    public String unitFormat(int i) {
        String unitFormat = "";
        if (i >= 0 && i < 10)
            unitFormat = "" + Integer.toString(i);
        else
            unitFormat = "" + i;
        return unitFormat;
    }
}
