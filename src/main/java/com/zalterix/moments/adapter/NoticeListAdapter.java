/*
 * Binds a pull-to-refresh list of notice items to card rows, or to one empty-state row when there
 * is no data, and plays each row's voice clips from the row's own controls. getView fills a
 * ViewHolder per row and tags clickable views with the row index, or with "row,clip" for voice
 * controls, so the single onClick and onLongClick handlers can find the item. Starting a clip
 * toggles isPlaying, plays through the shared MediaPlay and starts a one-second Timer. Each tick,
 * and the completion callback, posts a message to myHandler, which swaps the playing bar's icon
 * through updateItem. Both updateItem and updateItemVoiceDuration need setListView to have been
 * called first.
 */
package com.zalterix.moments.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.widget.Toast;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.gartatra.util.Constant;
import com.tortator.service.MediaPlay;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xw.repo.refresh.PullListView;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.activity.notice.NoticeReplyActivity;
import com.zalterix.moments.baseadapter.BasePullListAdapter;
import com.zalterix.moments.entity.ItemEntity;
import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;
import com.zalterix.moments.listener.DeleteItemListener;
import com.zalterix.moments.widget.MultiImageView;
import com.zalterix.moments.widget.MyGridView;
import com.zalterix.moments.widget.VoicePlayBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NoticeListAdapter extends BasePullListAdapter<ItemEntity> implements View.OnClickListener, View.OnLongClickListener {
    private List<ItemEntity> list;
    private Context context;
    private int[] imgStars = {R.id.img_star_0, R.id.img_star_1, R.id.img_star_2, R.id.img_star_3, R.id.img_star_4};
    /**
     * Row index of the clip last started, or -1 before any clip has been played. Together with
     * lastvoicePlayPosition it names the bar whose icon must be reset when another clip starts.
     */
    private int lastPlayPosition = -1;
    private List<String> imageUrls;
    private MyGridView gridview;
    private String[] audioUrls = new String[3];
    /**
     * Shared player for user-started playback. Only one clip plays at a time, and playAudio swaps
     * its URL for each new clip.
     */
    private MediaPlay mediaPlay;
    private int[] audioPlays = new int[]{R.drawable.ms_icon_voice_play0, R.drawable.ms_icon_voice_play1, R.drawable.ms_icon_voice_play};
    //播放录音列表
    private int[] voice_play = new int[]{R.id.voice_bar_0, R.id.voice_bar_1, R.id.voice_bar_2};
    /**
     * Optional callback for the delete button. It is null-checked before use, so the adapter works
     * without it.
     */
    DeleteItemListener deleteItemListener;
    /**
     * Chooses between two reply layouts: true shows the bottom bar with delete and reply, false
     * shows only the top reply label.
     */
    private boolean isShowDelete;
    /**
     * Animation timer for the playing clip. It is replaced on every start and cancelled on stop,
     * on completion or when another clip is picked.
     */
    private Timer timer;
    private TimerTask task;
    private boolean isPlaying;
    private int lastDurationPosition;
    private PullListView mListView;
    private int lastvoicePlayPosition;
    private int voiceBarPosition;
    private Activity activity;
    private ImageView imgPic;
    /**
     * Running frame counter shared by the timer ticks and the completion callback. updateItem
     * turns it into an icon index.
     */
    private int picIndex;

    /**
     * The Handler is built without a Looper, so it runs on the thread that created the adapter.
     * That lets the Timer thread and the player callback post icon updates safely. It cancels the
     * timer once isPlaying has gone false, which stops ticks after completion.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle b = msg.getData();
                int picIndex = b.getInt("picindex");
                int position = b.getInt("position");
                int childPosition = b.getInt("childposition");
                updateItem(position, picIndex, childPosition);
                if (!isPlaying) {
                    timer.cancel();
                }
            }
        }
    };

    /**
     * The list is kept by reference, so callers that change it must also refresh the adapter for
     * rows to match.
     */
    public NoticeListAdapter(Context context, List<ItemEntity> list) {
        super(context, list);
        this.context = context;
        this.list = list;
        mediaPlay = new MediaPlay();
    }

    public DeleteItemListener getDeleteItemListener() {
        return deleteItemListener;
    }

    public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.isShowDelete = showDelete;
    }


    /**
     * View type 0 is the empty-state layout, and other types use the card layout. A recycled view
     * keeps the holder built for its type, so only the fields for that layout are non-null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        final ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                contentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);
                holder.noDataRootLayout = (LinearLayout) contentView.findViewById(R.id.root_layout);
                TextView textView = (TextView) contentView.findViewById(R.id.txt_no_data);
                // When getFunType() returns 4, the empty view shows the hint about the "+" button
                // for sending. In every other case it shows the "no notices received" text.
                if (getFunType() == 4) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.ms_icon_no_data_notice);
                    //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(null, drawable, null, null);
                    textView.setText("点击右上角“+”号，可发送新通知");
                } else {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.ms_icon_no_data_notice);
                    //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(null, drawable, null, null);
                    textView.setText("还没有收到通知信息");
                }
            } else {
                // Listeners are attached once, when the row is inflated, and they all point at
                // this adapter. Per-bind data reaches them only through the tags set further down.
                contentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_item_list_card_view, parent, false);
                holder.ivAvatar = (ImageView) contentView.findViewById(R.id.iv_avatar);
                holder.txtName = (TextView) contentView.findViewById(R.id.tv_name);
                holder.txtTime = (TextView) contentView.findViewById(R.id.tv_time);
                holder.txtTitle = (TextView) contentView.findViewById(R.id.tv_title);
                holder.txtContent = (TextView) contentView.findViewById(R.id.tv_content);
                holder.txtDelete = (TextView) contentView.findViewById(R.id.txt_delete_notice);
                holder.txtReplyTop = (TextView) contentView.findViewById(R.id.txt_reply_top);
                holder.txtReply = (TextView) contentView.findViewById(R.id.txt_reply);
                holder.rlReply = (RelativeLayout) contentView.findViewById(R.id.rl_bottom);
                holder.rlTop = (RelativeLayout) contentView.findViewById(R.id.rl_top);
                holder.txtDelete.setOnClickListener(this);
                holder.txtContent.setOnLongClickListener(this);
                holder.txtReplyTop.setOnClickListener(this);
                holder.txtReply.setOnClickListener(this);
                holder.multiImageView = (MultiImageView) contentView.findViewById(R.id.multiImagView);
                holder.txtContent.setTextColor(Color.parseColor("#323232"));
                // Exactly three voice bars exist per card, matching voice_play and the holder's
                // three-slot array.
                for (int j = 0; j < 3; j++) {
                    holder.voicePlayBars[j] = (VoicePlayBar) contentView.findViewById(voice_play[j]);
                    holder.voicePlayBars[j].getImgPlay().setOnClickListener(this);
                    holder.voicePlayBars[j].getRlPlay().setOnClickListener(this);
                }
                // The row index is read from the tag of the clicked image's parent or grandparent.
                // The grandparent wins when both are tagged, and row 0 is the fallback when
                // neither is. Every picture of that row is opened in the pager, starting at the
                // clicked image.
                holder.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        View v = (View) view.getParent();
                        View vParent = (View) view.getParent().getParent();
                        int parentPosition = 0;
                        if (v != null && v.getTag() != null) {
                            parentPosition = ((int) v.getTag());
                        }
                        if (vParent != null && vParent.getTag() != null) {
                            parentPosition = ((int) vParent.getTag());
                        }

                        List<String> urlList = new ArrayList<>();
                        for (ItemPicEntity picBean : list.get(parentPosition).getPictureList()) {
                            urlList.add(new String(Constant.getFileUrl(picBean.getName())));
                        }
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        intent.putExtra("image_urls", (ArrayList<String>) urlList);
                        intent.putExtra("image_index", position);
                        context.startActivity(intent);
                    }
                });

                holder.ivAvatar.setOnClickListener(this);
            }
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // The flag is inherited from the base adapter. The empty row is sized to the full screen
        // width and two thirds of the screen height, so a 1080x1920 screen gives a 1080x1280 row.
        if (hasNoData) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(getScreenWidth(), getScreenHeight() * 2 / 3);
            holder.noDataRootLayout.setLayoutParams(params);
        } else {
            ItemEntity bean = list.get(position);
            //展示图片为ImageView和URI相关参数
            if (!StringUtils.isBlank(bean.getAvatar())) {
                ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.ivAvatar, MyApplication.getInstance().getDefaultHeadOptions());
            } else {
                holder.ivAvatar.setImageResource(R.drawable.defaulthead);
            }

            holder.txtName.setText(bean.getName());
            holder.txtTime.setText(DateUtil.getTime(bean.getTime()));
            if (StringUtils.isBlank(bean.getTitle())) {
                holder.txtTitle.setVisibility(View.GONE);
            } else {
                holder.txtTitle.setVisibility(View.VISIBLE);
                holder.txtTitle.setText(bean.getTitle());
            }
            if (!StringUtils.isBlank(bean.getContent())) {
                holder.txtContent.setVisibility(View.VISIBLE);
                holder.txtContent.setText(bean.getContent());
            } else {
                holder.txtContent.setVisibility(View.GONE);
            }


            // Tags are reset on every bind because rows are recycled. A stale tag would send
            // clicks to the wrong item.
            holder.ivAvatar.setTag(position);
            holder.txtContent.setTag(position);
            // With the delete layout, the top reply label is INVISIBLE rather than GONE, so it
            // still takes its space. Without it, the bottom bar is removed and the top area gets
            // 10dp of bottom padding.
            if (isShowDelete) {
                holder.rlReply.setVisibility(View.VISIBLE);
                holder.txtReply.setTag(position);
                holder.txtDelete.setTag(position);
                holder.txtReplyTop.setVisibility(View.INVISIBLE);
            } else {
                holder.txtReplyTop.setTag(position);
                holder.txtReplyTop.setVisibility(View.VISIBLE);
                holder.rlReply.setVisibility(View.GONE);
                holder.rlTop.setPadding(0, 0, 0, DisplayUtil.dip2px(10));
            }

            // A reply count of zero shows the reply label. Any other count is shown as a number in
            // both reply views.
            if (bean.getReplyCount() == 0) {
                holder.txtReply.setText("回复");
                holder.txtReplyTop.setText("回复");
            } else {
                holder.txtReply.setText(bean.getReplyCount() + "");
                holder.txtReplyTop.setText(bean.getReplyCount() + "");
            }

            if (getAudioUrls(position).size() > 0) {

                // Voice index i addresses voicePlayBars[i] and voice_play[i], so at most three
                // clips of a row get a bar.
                for (int i = 0; i < getAudioUrls(position).size() && i < voice_play.length; i++) {
                    if (!StringUtils.isBlank(getAudioUrls(position).get(i))) {
                        // When no duration is cached yet, the bar stays hidden. A throwaway
                        // MediaPlay loads the clip only to read its length. Its onPrepared
                        // callback shows the duration on the row if that row is still on screen,
                        // stores it in the entity so later binds skip this step, and stops that
                        // player.
                        if (bean.getVoiceList().get(i).getDuration() == null) {
                            holder.voicePlayBars[i].setVisibility(View.INVISIBLE);
                            final MediaPlay mediaPlay = new MediaPlay();
                            mediaPlay.setMediaUrl(context, getAudioUrls(position).get(i));      //这个MediaPlay是自定义的
                            mediaPlay.getMediaDuration();                       //获取时长
                            mediaPlay.setMediaId(i);
                            mediaPlay.setMyPreparedListener(new MediaPlay.onMyPreparedListener() {

                                @Override
                                public long onPrepared(int position1, String time) {
                                    updateItemVoiceDuration(position, time, position1);
                                    list.get(position).getVoiceList().get(position1).setDuration(time);
                                    mediaPlay.playStop();
                                    return 0;                            //返回
                                }
                            });
                        } else {
                            holder.voicePlayBars[i].setVisibility(View.VISIBLE);
                            holder.voicePlayBars[i].getTvDuration().setText(bean.getVoiceList().get(i).getDuration());
                            if (lastPlayPosition != position && lastvoicePlayPosition != i) {
                                holder.voicePlayBars[i].getImgPlay().setImageResource(audioPlays[2]);
                            }
                        }
                    } else {
                        holder.voicePlayBars[i].setVisibility(View.GONE);
                    }
                }
                // Bars past the row's clip count are hidden. For example, two clips hide bar 2
                // only. With three or more clips this loop does not run.
                for (int i = getAudioUrls(position).size(); i < 3; i++) {
                    holder.voicePlayBars[i].setVisibility(View.GONE);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    holder.voicePlayBars[i].setVisibility(View.GONE);
                }
            }
            // All three bars get a "row,clip" tag that onClick splits apart, for example "5,1" for
            // the second clip of row 5. The idle icon is applied to all three here, after the
            // per-clip setup above.
            for (int voiceIndex = 0; voiceIndex < 3; voiceIndex++) {
                holder.voicePlayBars[voiceIndex].getImgPlay().setTag(position + "," + voiceIndex);
                holder.voicePlayBars[voiceIndex].getRlPlay().setTag(position + "," + voiceIndex);
                holder.voicePlayBars[voiceIndex].getImgPlay().setImageResource(audioPlays[2]);
            }
            if (getImageUrls(position).size() == 0) {
                holder.multiImageView.setVisibility(View.GONE);
            } else {
                holder.multiImageView.setVisibility(View.VISIBLE);
                holder.multiImageView.setList(getImageUrls(position));
            }
            holder.multiImageView.setTag(position);
        }
        return contentView;
    }

    /**
     * Both sizes come from the system display metrics, not from this activity's window.
     */
    private int getScreenWidth() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return screenWidth;
    }

    private int getScreenHeight() {
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        return screenHeight;
    }


    /**
     * voicePlayBars always has three slots, filled from voice_play in the same order, so slot i
     * holds the bar with id voice_play[i].
     */
    private static final class ViewHolder {
        TextView txtName, txtTitle;
        TextView txtTime, txtReplyTop;
        TextView txtContent;
        TextView txtDelete;
        TextView txtReply;
        RelativeLayout rlReply, rlTop;
        ImageView ivAvatar;
        MultiImageView multiImageView;
        LinearLayout noDataRootLayout;
        VoicePlayBar[] voicePlayBars = new VoicePlayBar[3];
    }

    /**
     * Voice clicks parse the "row,clip" tag. If a different clip than the last one is picked while
     * playing, the old timer is cancelled, the old bar is reset to the idle icon and isPlaying is
     * cleared. That makes playAudio's toggle start the new clip. Tapping the same clip again
     * toggles it off instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_voice_play:
            case R.id.rl_voice:
                String parentNameTag = (String) v.getTag();
                int position = Integer.valueOf(parentNameTag.split(",")[0]);
                final int childPosition = Integer.valueOf(parentNameTag.split(",")[1]);
                if (lastPlayPosition != -1 && (position != lastPlayPosition || childPosition != lastvoicePlayPosition)) {
                    if (isPlaying) {
                        isPlaying = !isPlaying;
                        timer.cancel();
                        updateItem(lastPlayPosition, 2, lastvoicePlayPosition);
                    }
                }
                lastPlayPosition = position;
                lastvoicePlayPosition = childPosition;
                //播放录音
                playAudio(position, childPosition);
                break;
            // Only an avatar with a non-blank URL opens the pager, as a one-image list. The row
            // index is passed as the start index.
            case R.id.iv_avatar:
                position = (Integer) v.getTag();       //list的第几行
                if (!StringUtils.isBlank(list.get(position).getAvatar())) {
                    List<String> urlList = new ArrayList<>();
                    urlList.add(list.get(position).getAvatar());
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", (ArrayList<String>) urlList);
                    intent.putExtra("image_index", position);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.txt_delete_notice:
                position = (int) v.getTag();
                if (deleteItemListener != null) {
                    deleteItemListener.onDelete(position);
                }
                break;
            // The whole item and the current delete-mode flag go to the reply screen. The item is
            // put into the Intent, so its class must be serializable or parcelable.
            case R.id.txt_reply:
            case R.id.txt_reply_top:
                position = (int) v.getTag();
                Intent intent = new Intent(mContext, NoticeReplyActivity.class);
                intent.putExtra("NoticeBean", list.get(position));
                intent.putExtra("isSendNotice", isShowDelete);
                mContext.startActivity(intent);
                break;
        }
    }


    /**
     * URLs are rebuilt from the entity's picture names on every call, so getView builds them more
     * than once per bind. An item with no pictures gives an empty list.
     */
    public List<String> getImageUrls(int position) {
        List<String> urlList = new ArrayList<>();
        for (ItemPicEntity picBean : list.get(position).getPictureList()) {
            urlList.add(new String(Constant.getFileUrl(picBean.getName())));
        }
        return urlList;
    }

    /**
     * Returns one URL per voice entity, in list order, so index i here matches
     * getVoiceList().get(i) and voice bar i.
     */
    public List<String> getAudioUrls(int position) {
        List<String> urlList = new ArrayList<>();
        for (ItemVoiceEntity picBean : list.get(position).getVoiceList()) {
            urlList.add(new String(Constant.getFileUrl(picBean.getName())));
        }
        return urlList;
    }

    /**
     * Must be called before playback or duration loading, since both look up visible rows through
     * this reference. The scroll listener it installs has empty callbacks.
     */
    public void setListView(PullListView mListView) {
        this.mListView = mListView;
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
    }

    /**
     * effect is the frame counter, and (effect - 1) % 3 cycles through the three play icons. For
     * example, 1 maps to 0, 2 to 1, 3 to 2 and 4 back to 0. When playback has stopped, the idle
     * icon replaces that frame straight away. Rows that are off screen are skipped, because
     * getChildAt only holds visible children.
     */
    private void updateItem(int playPosition, int effect, int childPosition) {
        if (mListView == null) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }
        int firstPostion = mListView.getFirstVisiblePosition();     //获取第一个可见项
        int lastPostion = mListView.getLastVisiblePosition();
        if (lastPlayPosition < firstPostion || lastDurationPosition > lastPostion)
            return;
        // The child index is relative to the first visible row. For example, row 7 with row 5
        // first visible is child 2.
        View view = mListView.getChildAt(playPosition - firstPostion);           //获取相应的子View
        if (view == null)
            return;
        VoicePlayBar voicePlayBar = (VoicePlayBar) view.findViewById(voice_play[childPosition]);
        if (voicePlayBar == null)
            return;
        voicePlayBar.getImgPlay().setImageResource(audioPlays[(effect - 1) % 3]);
        if (!isPlaying) {
            voicePlayBar.getImgPlay().setImageResource(audioPlays[2]);

        }
    }

    /**
     * Only a row that is currently visible is updated, since its child view may be recycled for
     * another item otherwise. The data model is updated separately by the caller, so a later bind
     * still shows the duration.
     */
    private void updateItemVoiceDuration(int position, String duration, int childPosition) {

        if (mListView == null) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }
        int firstPostion = mListView.getFirstVisiblePosition();     //获取第一个可见项
        int lastPostion = mListView.getLastVisiblePosition();
        if (position < firstPostion || position > lastPostion)
            return;
        View view = mListView.getChildAt(position - firstPostion);           //获取相应的子View
        if (view == null)
            return;
        VoicePlayBar voicePlayBar = (VoicePlayBar) view.findViewById(voice_play[childPosition]);
        if (voicePlayBar == null)
            return;
        voicePlayBar.getTvDuration().setText(duration);
        voicePlayBar.setVisibility(View.VISIBLE);
        // The idle icon is forced only when both the row and the clip index differ from the last
        // played clip.
        if (lastPlayPosition != position && lastvoicePlayPosition != childPosition) {
            voicePlayBar.getImgPlay().setImageResource(audioPlays[2]);
        }
    }

    /**
     * Each call flips isPlaying, so alternating calls start and stop. Starting installs a
     * completion listener that clears isPlaying and posts one last tick. The handler then shows
     * the idle icon and cancels the timer. Any earlier timer is cancelled before a new one is
     * made, because a cancelled Timer cannot be scheduled again.
     */
    public void playAudio(final int position, final int itemPositon) {
        isPlaying = !isPlaying;
        if (isPlaying) {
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
                    bundle.putInt("childposition", itemPositon);
                    message.setData(bundle);
                    myHandler.sendMessage(message);
                }
            });
            mediaPlay.setMediaUrl(context, Constant.getFileUrl(list.get(position).getVoiceList().get(itemPositon).getName()));
            mediaPlay.playMedia();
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
                    bundle.putInt("childposition", itemPositon);
                    message.setData(bundle);
                    myHandler.sendMessage(message);

                }
            };
            // The first tick comes after 10 ms and then one every second, so the icon changes
            // about once per second while playing.
            timer.schedule(task, 10, 1000);
        } else {
            mediaPlay.playStop();
        }
    }

    /**
     * Stops the player and, if a clip was marked as playing, cancels the timer and restores the
     * idle icon on that clip's bar.
     */
    public void stopPlay() {
        if (mediaPlay != null) {
            mediaPlay.playStop();
        }
        if (isPlaying) {
            isPlaying = false;
            timer.cancel();
            updateItem(lastPlayPosition, 2, lastvoicePlayPosition);
        }
    }


    /**
     * A long press on non-blank content copies it to the clipboard and shows a toast. Returning
     * false leaves the long-click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tv_content:
                int position = (int) v.getTag();
                if (!StringUtils.isBlank(list.get(position).getContent())) {
                    ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    myClipboard.setText(list.get(position).getContent());
                    Toast.makeText(mContext, "内容已复制", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
