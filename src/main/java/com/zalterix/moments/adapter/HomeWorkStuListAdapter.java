/*
 * Binds a student's homework items to list rows and drives in-row playback of their voice clips.
 * getView shows a placeholder row when the base adapter reports no data. Otherwise it fills a
 * homework row with avatar, texts, up to three VoicePlayBar clips, a picture grid, an answer
 * button and score stars, and tags each clickable view with its row (and clip) index. onClick
 * reads those tags back to open images, launch the answer screen or call playAudio, which plays
 * one clip at a time through the shared MediaPlay and starts a Timer whose ticks reach myHandler
 * to animate the play icon. The owner must call setListView before icon or duration updates can
 * reach visible rows, and calls stopPlay to end playback.
 */
package com.zalterix.moments.adapter;

import com.zalterix.moments.baseadapter.BasePullListAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.app.util.DateUtil;
import com.gartatra.util.Constant;
import com.tortator.service.MediaPlay;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xw.repo.refresh.PullListView;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.activity.homework.HomeWorkStuDoActivity;
import com.zalterix.moments.activity.homework.HomeWorkStuFragment;
import com.zalterix.moments.bean.HomeWork;
import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;
import com.zalterix.moments.widget.MultiImageView;
import com.zalterix.moments.widget.MyGridView;
import com.zalterix.moments.widget.VoicePlayBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 学生的作业列表
 */
public class HomeWorkStuListAdapter extends com.zalterix.moments.baseadapter.BasePullListAdapter<HomeWork> implements View.OnClickListener {

    private Context context;
    private List<HomeWork> list;
    private List<String> imageUrls;
    private List<String> audioUrls;
    /**
     * Set through setListView; updateItem and updateItemVoiceDuration find visible row views
     * through it and do nothing while it is null.
     */
    private PullListView mListView;
    private ImageView imgPic;
    /**
     * Replaced on each playAudio start; its ticks post animation frames, and it is cancelled when
     * playback stops or another clip takes over.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Incremented before every message is sent, so it is at least 1 when updateItem computes
     * (picIndex - 1) % 3, and the frame index stays in 0..2.
     */
    private int picIndex;//播放动画的帧计数
    /**
     * Toggled by playAudio, so a second tap on the same clip turns playback off; the handler
     * cancels the timer once this is false.
     */
    private boolean isPlaying; //标记是否正在播放
    /**
     * Paired with lastPlayPosition to tell whether a tap targets the clip that was tapped last.
     */
    private int lastvoicePlayPosition; // 记录上次播放音频图片的位置
    /**
     * Resource ids of the three voice bars in a row layout; index i is clip i of the row.
     */
    private int[] voice_play = {R.id.voice_bar_0, R.id.voice_bar_1, R.id.voice_bar_2};
    private int voiceBarPosition; // 语音控件的位置，可能是0,1,2
    private int lastDurationPosition;
    private HomeWorkStuFragment activity;
    //第一层ListView的position
    private int lastPlayPosition = -1; // 记录上次播放的位置
    private MyGridView gridview;
    /**
     * Ids of the five star images, shown or hidden from left to right by onShowStar.
     */
    private int[] imgStars = {R.id.img_star_0, R.id.img_star_1, R.id.img_star_2, R.id.img_star_3, R.id.img_star_4};
    /**
     * Play-icon frames; the animation cycles through all three, and index 2 is the idle icon that
     * every reset uses.
     */
    private int[] audioPlays = {R.drawable.ms_icon_voice_play0, R.drawable.ms_icon_voice_play1, R.drawable.ms_icon_voice_play};
    private List<String> audioUrlsTemp;

    // 音频播放相关类
    private MediaPlay mediaPlay;

    //handler
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Timer ticks and the completion callback both arrive here as what 1, so the icon
            // update runs on the Looper of the thread that built the adapter rather than on the
            // Timer thread.
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    int voicePlayPosition = bundle.getInt("picindex");
                    int position = bundle.getInt("position");
                    int childposition = bundle.getInt("childposition");
                    // 更新列表，显示播放的图片到对应位置
                    updateItem(position, voicePlayPosition, childposition);

                    // Once playback has stopped, updateItem has just set this clip's icon to idle,
                    // and cancelling the timer ends the ticks.
                    if (!isPlaying) {
                        timer.cancel();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The fragment is kept so the answer screen is started for result from it; getView casts
     * mContext to Activity for its inflater.
     */
    public HomeWorkStuListAdapter(Context context, List<HomeWork> list,HomeWorkStuFragment activity) {
        super(context, list);
        this.context = context;
        this.list = list;
        this.activity = activity;
        mediaPlay = new MediaPlay();
        imageUrls = new ArrayList<String>();
        audioUrls = new ArrayList<String>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Lookups and listeners are set up only when a view is inflated; a recycled view reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // View type 0 is the placeholder row shown when there is nothing to list.
            if (getItemViewType(position) == 0) {
                convertView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.ms_layout_has_no_data, parent, false);
                holder.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
                TextView txtNoData = (TextView) convertView.findViewById(R.id.txt_no_data);
                Drawable noDataIcon = mContext.getResources().getDrawable(R.drawable.ms_icon_no_data_homework);
                noDataIcon.setBounds(0, 0, noDataIcon.getMinimumWidth(), noDataIcon.getMinimumHeight());
                txtNoData.setCompoundDrawables(null, noDataIcon, null, null);
                txtNoData.setText("还没有收到作业信息");
            } else {
                convertView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.ms_item_list_homework_stu, parent, false);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.txtName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.txtTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.txtContent = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tvIsPost = (TextView) convertView.findViewById(R.id.txt_is_post);
                holder.rlNeedPost = (RelativeLayout) convertView.findViewById(R.id.rl_need_post);

                holder.multiImageView = (MultiImageView) convertView.findViewById(R.id.multiImagView);
                holder.ivAvatar.setOnClickListener(this);
                holder.tvIsPost.setOnClickListener(this);
                // 设置音频点击
                for (int i = 0; i < 3; i++) {
                    holder.voicePlayBars[i] = (VoicePlayBar) convertView.findViewById(voice_play[i]);
                    holder.voicePlayBars[i].getImgPlay().setOnClickListener(this);
                    holder.voicePlayBars[i].getRlPlay().setOnClickListener(this);
                }

                for (int i = 0; i < 5; i++) {
                    holder.imageViewStars[i] = (ImageView) convertView.findViewById(imgStars[i]);
                }
                // This listener is attached once per inflated row, so it reads the row from view
                // tags at click time instead of capturing getView's position.
                holder.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // Here position is the tapped image's index inside the grid and shadows
                        // getView's row position. The row comes from tags set on the
                        // MultiImageView: the grandparent's tag if present, otherwise the
                        // parent's, or 0 if neither is tagged.
                        View parent = (View) view.getParent(); //得到他的父元素
                        View parent2 = (View) view.getParent().getParent();
                        int firstLevelIndex = 0;
                        int secondLevelIndex = 0;
                        if (parent != null && parent.getTag() != null) {
                            firstLevelIndex = (int) parent.getTag();
                        }
                        if (parent2 != null && parent2.getTag() != null) {
                            secondLevelIndex = (int) parent2.getTag();
                        } else {
                            secondLevelIndex = firstLevelIndex;
                        }
                        List<String> remoteImageUrls = new ArrayList<String>();

                        // URLs are rebuilt from the row's picture list so the pager shows every
                        // picture of that row, opening at the tapped one.
                        List<ItemPicEntity> itemPickEntityList = list.get(secondLevelIndex).getPictureList();

                        //遍历保存的图片名字，生成对应的显示路径集合。
                        for (ItemPicEntity itemContent : itemPickEntityList) {
                            remoteImageUrls.add(new String(Constant.getFileUrl(itemContent.getName())));
                        }
                        // 查看大图
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        intent.putExtra("image_urls", (ArrayList<String>) remoteImageUrls);
                        intent.putExtra("image_index", position);
                        context.startActivity(intent);
                    }
                });
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // hasNoData comes from the base adapter; in that state the placeholder is sized to the
        // full screen width and two thirds of the screen height.
        if (hasNoData) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(getScreenWidth(), getScreenHeight() * 2 / 3);
            holder.noDataRootLayout.setLayoutParams(params);
        } else {
            //设置数据
            HomeWork homeWork = list.get(position);
            // A blank head URL shows the bundled default avatar instead of loading one.
            if (!StringUtils.isBlank(homeWork.getHead())) {
                ImageLoader.getInstance()
                        .displayImage(homeWork.getHead(), holder.ivAvatar,
                                MyApplication.getInstance().getDefaultHeadOptions());
            } else {
                holder.ivAvatar.setImageResource(R.drawable.defaulthead);
            }
            holder.txtName.setText(homeWork.getPoster());
            holder.txtTime.setText(DateUtil.getTime(homeWork.getPosttime()));
            holder.txtTitle.setText(homeWork.getTitle());
            // Blank content collapses the text view so it takes no space.
            if (!StringUtils.isBlank(homeWork.getContent())) {
                holder.txtContent.setVisibility(View.VISIBLE);
                holder.txtContent.setText(homeWork.getContent());

            } else {
                holder.txtContent.setVisibility(View.GONE);
            }

            //显示语音
            if (getAudioUrls(position).size() > 0) {
                // Voice index i addresses voicePlayBars[i] and voice_play[i], so at most three
                // clips of a row get a bar.
                for (int i = 0; i < getAudioUrls(position).size() && i < voice_play.length; i++) {
                    // A blank URL hides only that slot; getAudioUrls maps getVoiceList in order,
                    // so index i names the same clip in both lists.
                    if (!StringUtils.isBlank(getAudioUrls(position).get(i))) {
                        // With no known duration the bar stays invisible while a separate
                        // MediaPlay probes the clip; its prepared callback fills in the bar if the
                        // row is still visible and caches the duration in the item, so later binds
                        // take the else branch and skip the probe.
                        if (homeWork.getVoiceList().get(i).getDuration() == null) {
                            holder.voicePlayBars[i].setVisibility(View.INVISIBLE);
                            try {
                                // This local MediaPlay shadows the field, leaving the shared
                                // playback player untouched; the listener stops this probe once
                                // the duration is read.
                                MediaPlay mediaPlay = new MediaPlay();
                                mediaPlay.setMediaUrl(context, getAudioUrls(position).get(i));
                                mediaPlay.getMediaDuration();
                                mediaPlay.setMediaId(i);
                                mediaPlay.setMyPreparedListener(new MediaPlay.onMyPreparedListener() {
                                    @Override
                                    public long onPrepared(int in, String time) {
                                        // The callback's int argument is taken as the clip index
                                        // for both the on-screen update and the cached duration.
                                        updateItemVoiceDuration(position, time, in);
                                        list.get(position).getVoiceList().get(in).setDuration(time);
                                        mediaPlay.playStop();
                                        return 0;
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            holder.voicePlayBars[i].setVisibility(View.VISIBLE);
                            holder.voicePlayBars[i].getTvDuration().setText(homeWork.getVoiceList().get(i).getDuration());
                            if (lastPlayPosition != position && lastvoicePlayPosition != i) {
                                holder.voicePlayBars[i].getImgPlay().setImageResource(audioPlays[2]);
                            }
                        }

                    } else {
                        holder.voicePlayBars[i].setVisibility(View.GONE);
                    }
                }
                // Rows have exactly three bar slots; slots past the clip count are hidden.
                for (int i = getAudioUrls(position).size(); i < 3; i++) {
                    holder.voicePlayBars[i].setVisibility(View.GONE);
                }

            } else {
                for (int i = 0; i < 3; i++) {
                    holder.voicePlayBars[i].setVisibility(View.GONE);
                }
            }

            // 设置音频点击Tag
            for (int i = 0; i < 3; i++) {
                holder.voicePlayBars[i].getImgPlay().setTag(position + "," + i);
                holder.voicePlayBars[i].getRlPlay().setTag(position + "," + i);
                holder.voicePlayBars[i].getImgPlay().setImageResource(audioPlays[2]);
            }

            //显示图片
            if (getImageUrls(position).size() == 0) {
                holder.multiImageView.setVisibility(View.GONE);
            } else {
                holder.multiImageView.setVisibility(View.VISIBLE);
                holder.multiImageView.setList(getImageUrls(position));
            }
            //设置作业是否需要回答
            if (homeWork.getSpeaking().equals("1")) {
                holder.rlNeedPost.setVisibility(View.VISIBLE);
                if(homeWork.getFinished().equals("1")){
                    holder.tvIsPost.setText("已经提交");
                }else{
                    holder.tvIsPost.setText("点击答题");
                }
            } else {
                holder.rlNeedPost.setVisibility(View.GONE);
            }
            // Row index tags read back by onClick and by the image grid listener.
            holder.tvIsPost.setTag(position);
            holder.ivAvatar.setTag(position);
            holder.multiImageView.setTag(position);
            // Stars follow the score when one is present; otherwise all stars are hidden.
            if(!StringUtils.isBlank(homeWork.getScore())){
                // The score must parse as an int; Integer.valueOf throws NumberFormatException
                // otherwise.
                onShowStar(holder, Integer.valueOf(homeWork.getScore()));
            } else {
                for (int i = 0; i < 5; i++) {
                    holder.imageViewStars[i].setVisibility(View.GONE);
                }
            }
        }


        return convertView;
    }

    /**
     * Display metrics of the whole screen, used to size the placeholder row.
     */
    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_voice_play: // 音频播放
            case R.id.rl_voice:
                // The tag has the form "row,clip" as set in getView; e.g. "3,0" plays the first
                // clip of row 3.
                String url = (String) v.getTag();
                String[] position = url.split(",");
                int playposition = Integer.valueOf(position[0]);
                int itemposition = Integer.valueOf(position[1]);
                // 如果有音频正在播放，则关闭
                if (lastPlayPosition != -1 && (playposition != lastPlayPosition || itemposition != lastvoicePlayPosition)) {
                    if (isPlaying) {
                        isPlaying = !isPlaying;
                        timer.cancel();
                        updateItem(lastPlayPosition, 2, lastvoicePlayPosition);
                    }
                }
                // Stored before playing so later taps and stopPlay know which icon to reset.
                lastPlayPosition = playposition;
                lastvoicePlayPosition = itemposition;
                // 播放音频
                playAudio(playposition, itemposition);
                break;
            case R.id.iv_avatar:
                // Opens the avatar alone in the image pager; a blank head URL does nothing.
                int position1 = (int) v.getTag();
                if (!StringUtils.isBlank(list.get(position1).getHead())) {
                    List<String> headUrl = new ArrayList<>();
                    headUrl.add(list.get(position1).getHead());
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", (ArrayList<String>) headUrl);
                    intent.putExtra("image_index", position1);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.txt_is_post:
                 // Starts the answer screen from the fragment for result with request code 0,
                 // passing the homework's id, post time and finished flag.
                 int whichTag = (Integer) v.getTag();
                 Intent  intentHomeStuRepeat = new Intent(mContext, HomeWorkStuDoActivity.class);
                 intentHomeStuRepeat.putExtra("HomeWorkId",list.get(whichTag).getId());
                 intentHomeStuRepeat.putExtra("HomeWorkTime",list.get(whichTag).getPosttime());
                 intentHomeStuRepeat.putExtra("HomeWorkFinished",list.get(whichTag).getFinished());
                 activity.startActivityForResult(intentHomeStuRepeat,0);
                 break;

        }
    }

    //显示星数
    public void onShowStar(ViewHolder holder, int star) {
        // Stars are hidden from the left by (10 - score) / 2 and the rest are shown: a score of 10
        // shows five, 7 hides one and shows four, 0 hides all five. Indices stay in range only for
        // scores from 0 to 10.
        int hideStar = (10 - star) / 2;
       for(int i = 0; i < hideStar; i++) {
            holder.imageViewStars[i].setVisibility(View.GONE);
        }
        for(int i = hideStar; i<5; i++) {
            holder.imageViewStars[i].setVisibility(View.VISIBLE);
        }

    }


    /**
     * 获取图片url
     *
     * @param id
     * @return
     */
    public List<String> getImageUrls(int id) {
        // Builds a fresh list on each call by mapping every picture name through
        // Constant.getFileUrl; this local shadows the imageUrls field.
        List<String> imageUrls = new ArrayList<String>();

        List<ItemPicEntity> itemPickEntityList = list.get(id).getPictureList();
        //遍历保存的图片名字，生成对应的显示路径集合。
        for (ItemPicEntity itemContent : itemPickEntityList) {
            imageUrls.add(new String(Constant.getFileUrl(itemContent.getName())));
        }
        return imageUrls;
    }

    /**
     * 获取音频url
     *
     * @param id
     * @return
     */
    public List<String> getAudioUrls(int id) {
        // Re-mapped on every call, and getView calls it several times per bind; the names go
        // through the same Constant.getFileUrl mapping as pictures.
        List<String> audioUrls = new ArrayList<String>();
        List<ItemVoiceEntity> itemVoiceEntityList = list.get(id).getVoiceList();
        // 遍历保存的音频名字，生成对应的播放路径集合。
        for (ItemVoiceEntity itemVoiceEntity : itemVoiceEntityList) {
            audioUrls.add(new String(Constant.getFileUrl(itemVoiceEntity.getName())));
        }
        return audioUrls;
    }

    /**
     * set listview
     *
     * @param listView
     */
    public void setListView(PullListView listView) {
        // Must be called before playback so that icon and duration updates can find row views.
        mListView = listView;
    }

    /**
     * 更新列表图片显示
     *
     * @param position           第一层listview的位置position
     * @param voicePlayPosition  播放动画的帧序号
     * @param voiceBoxposition   音频播放控件位置0，1,2
     */
    private void updateItem(int position, int voicePlayPosition, int voiceBoxposition) {
        if (null == mListView) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }
        int first = mListView.getFirstVisiblePosition();

        int last = mListView.getLastVisiblePosition();
        if (lastPlayPosition < first || lastDurationPosition > last) {
            return;
        }

        // 获取子控件
        View view = mListView.getChildAt(position - first);
        if (null == view) {
            return;
        }
        // 获取封装音频播放控件的布局
        VoicePlayBar voiceBox = (VoicePlayBar) view.findViewById(voice_play[voiceBoxposition]);
        if (voiceBox == null) {
            return;
        }
        // 获取控件内部包含的播放图片控件
        voiceBox.getImgPlay().setImageResource(audioPlays[(voicePlayPosition - 1) % 3]);
        if (!isPlaying) {
            voiceBox.getImgPlay().setImageResource(audioPlays[2]);
        }
    }


    /**
     * Shows a probed duration on the row's bar only while that row is visible; off-screen rows get
     * it from the cached value on their next bind.
     */
    private void updateItemVoiceDuration(int position, String time, int itemposition) {
        if (null == mListView) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }

        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if (position < first || position > last) {
            return;
        }
        View view = mListView.getChildAt(position - first);
        if (null == view) {
            return;
        }

        // 获取封装音频播放控件的布局
        VoicePlayBar voiceBox = (VoicePlayBar) view.findViewById(voice_play[itemposition]);
        if (voiceBox == null) {
            return;
        }
        // 设置音频时长并显示控件
        voiceBox.getTvDuration().setText(time);
        voiceBox.setVisibility(View.VISIBLE);

        if (lastPlayPosition != position && lastvoicePlayPosition != itemposition) {
            voiceBox.getImgPlay().setImageResource(audioPlays[2]);
        }
    }


    /**
     * Toggles isPlaying. When it becomes true, the clip plays through the shared MediaPlay and the
     * tick timer restarts; otherwise playback stops, and the still-running timer resets the icon
     * and cancels itself on its next tick via the handler.
     */
    public void playAudio(int position1, int position2) {
        isPlaying = !isPlaying;
        if (isPlaying) {
            // 音乐播放完毕
            mediaPlay.setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {

                // isPlaying is cleared before the message is sent, so the handler resets this
                // clip's icon to idle and cancels the timer.
                public void onCompletion() {
                    isPlaying = false;
                    Message message = new Message();
                    message.what = 1;
                    picIndex++;
                    Bundle bundle = new Bundle();
                    bundle.putInt("picindex", picIndex);
                    bundle.putInt("position", position1);
                    bundle.putInt("childposition", position2);
                    message.setData(bundle);
                    myHandler.sendMessage(message);
                }
            });
            // 设置音频的播放
            mediaPlay.setMediaUrl(context, Constant.getFileUrl(list.get(position1).getVoiceList().get(position2).getName()));
            mediaPlay.playMedia();
            // Any earlier timer is cancelled so that only one ticker drives the icons.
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
                    bundle.putInt("position", position1);
                    bundle.putInt("childposition", position2);
                    message.setData(bundle);
                    myHandler.sendMessage(message);
                }
            };

            // The first tick comes after 10 ms, then one every second; each tick advances picIndex
            // to the next frame.
            timer.schedule(task, 10, 1000);

        } else {
            // 关闭音乐播放
            mediaPlay.playStop();
        }
    }

    /**
     * Stops the shared player in every case; the timer cancel and icon reset happen only if a clip
     * was marked as playing.
     */
    public void stopPlay() {
        if (mediaPlay != null) {
            mediaPlay.playStop();
        }
        if (isPlaying) {
            isPlaying = false;
            if (timer != null) {
                timer.cancel();
            }
            updateItem(lastPlayPosition, 2, lastvoicePlayPosition);
        }
    }

    /**
     * viewholder
     */
    private static final class ViewHolder {
        /**
         * Set only for placeholder rows; item rows leave it null.
         */
        LinearLayout noDataRootLayout;
        private ImageView ivAvatar;
        private TextView txtName;
        private TextView txtTime;
        private TextView txtTitle;
        private TextView txtContent;
        private TextView tvIsPost;
        private RelativeLayout rlNeedPost;
        private MultiImageView multiImageView;
        /**
         * Five star slots and three voice slots, matching imgStars and voice_play.
         */
        ImageView[] imageViewStars = new ImageView[5];
        VoicePlayBar[] voicePlayBars = new VoicePlayBar[3];

    }
}
