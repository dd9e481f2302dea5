/*
 * Shows a list of moment posts, each with text, images, a voice clip, praise names and comments,
 * plus a single full-screen row when there is no data. Taps on comment, praise, delete, share and
 * comment rows become Handler messages that carry the item position, and the owner of that handler
 * acts on them. Praise names are built into clickable spans that open a fan's moments or a detail
 * screen. The methods that refresh one row find its visible child through the list given to
 * setListView, and shift child indexes by one in head mode. Voice playback shares one MediaPlay,
 * one Timer and the isPlaying/lastPlayPosition state across all rows.
 */
package com.zalterix.moments.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.app.util.DateUtil;
import com.valnolio.paragraph.Clickable;
import com.tortator.core.RequestUtil;
import com.tortator.service.MediaPlay;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xw.repo.refresh.PullListView;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.activity.moments.ClassMomentsActivity;
import com.zalterix.moments.activity.moments.PraiseDetail.PraiseActivity;
import com.zalterix.moments.baseadapter.BasePullListAdapter;
import com.zalterix.moments.entity.ItemCommunicationEntity;
import com.zalterix.moments.entity.ItemFanEntity;
import com.zalterix.moments.entity.ItemMomentsEntity;
import com.zalterix.moments.widget.LinkifyTextView;
import com.zalterix.moments.widget.MultiImageView;
import com.zalterix.moments.widget.NoScrollListView;
import com.zalterix.moments.widget.VoicePlayBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Acts as its own OnClickListener for every row widget and dispatches on the view id. Each
 * clickable view's tag holds the adapter position of its item, and that tag is rebound on every
 * getView call.
 */
public class ClassMomentsListAdapter extends BasePullListAdapter<ItemMomentsEntity> implements View.OnClickListener {
    /**
     * In expanded mode getSomePraises overwrites both FANS_LIMIT and FANS_LIMIT_SHOW with this
     * value. The new values stay for the rest of the adapter's life.
     */
    public static final int FANS_LIMIT_MOST = 50;
    /**
     * The same list handed to the base adapter. Positions everywhere index into it, and praise and
     * flag changes are written straight into its entities.
     */
    private List<ItemMomentsEntity> items;
    //是否精选
    private boolean isShowExpand;
    //是否简历详细主页
    private boolean isShowHead;
    //是否为朋友
    private boolean isFriend;
    /**
     * Index of the last tapped or long-pressed comment inside a row's comment list, copied into
     * the messages sent from ViewHolder.
     */
    private int communicationPosition;
    private boolean isReply;
    private Context mContext;
    //点赞显示限制
    private int FANS_LIMIT = 30;
    /**
     * Also decides which fan the "-1" span opens: FANS_LIMIT_SHOW - 1, which is index 9 by
     * default.
     */
    private int FANS_LIMIT_SHOW = 10;
    /**
     * Read once in the constructor. hasPraised compares against these cached values, while
     * isClickPrase and updateItem read RequestUtil again on each call.
     */
    private String roleId, roleType;
    /**
     * Owner-supplied handler. onClick and the comment-list listeners send it numbered messages
     * whose Bundle holds "ItemPosition" and, for comment actions, "CommunicationPosition".
     */
    private Handler handler;

    private ItemMomentsEntity itemEntity;
    /**
     * The one player that playAudio and stopPlay drive. A new row's URL replaces the previous one
     * on it.
     */
    private MediaPlay mediaPlayAudio;
    private MediaPlay mediaPlay;
    private int lastDurationPosition;
    /**
     * Required by updateItem, updateItemFans, updateCommunicationItem, removeView, getViewY and
     * the voice refreshers. While it is null they log an error and return without doing anything.
     */
    private PullListView mListView;
    /**
     * Frame counter for the play animation. It is incremented before every tick message, and
     * updateItem picks audioPlays[(picIndex - 1) % 3]: 1 gives frame 0, 2 gives 1, 3 gives 2, 4
     * gives 0 again.
     */
    private int picIndex;
    private ImageView imgPic;
    private VoicePlayBar voicePlayBar;
    private int count = 1;
    /**
     * Animation frames. Index 2 is also the icon shown whenever the row is not playing.
     */
    private int[] audioPlays = {R.drawable.ms_icon_voice_play0, R.drawable.ms_icon_voice_play1, R.drawable.ms_icon_voice_play};
    private int[] imgStars = {R.id.img_star_0, R.id.img_star_1, R.id.img_star_2, R.id.img_star_3, R.id.img_star_4};
    /**
     * Adapter position of the row last started. -1 means nothing has been played yet. getView
     * keeps the current play icon only on this row.
     */
    private int lastPlayPosition = -1;

    /**
     * Toggled by playAudio. Cleared by the completion listener and by stopPlay. The tick handler
     * cancels the timer once it sees false.
     */
    private boolean isPlaying;
    /**
     * Replaced by a fresh Timer on every playback start, because a cancelled Timer cannot schedule
     * again.
     */
    private Timer timer;

    public boolean isShowExpand() {
        return isShowExpand;
    }

    /**
     * Set this before rows are inflated. Each row's CommunicationAdapter copies the flag once,
     * when getView creates the row, so existing rows keep the old value until
     * updateCommunicationItem rebuilds their adapter. The flag also switches counts to the stored
     * praiseCount and commentCount fields.
     */
    public void setShowExpand(boolean showExpand) {
        isShowExpand = showExpand;
    }

    public boolean isShowHead() {
        return isShowHead;
    }

    /**
     * With head mode on, visible-row lookups add one child ahead of the rows, position 0 hides its
     * top text, avatar taps do nothing, and non-friends cannot comment, praise or share.
     */
    public void setShowHead(boolean showHead) {
        isShowHead = showHead;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }



    /**
     * Two MediaPlay instances are created up front. The role id and type are cached here, so
     * hasPraised keeps comparing against the role that was active at construction.
     */
    public ClassMomentsListAdapter(Context context, List<ItemMomentsEntity> items, Handler handler) {
        super(context, items);
        this.mContext = context;
        this.items = items;
        this.handler = handler;

        mediaPlayAudio = new MediaPlay();
        mediaPlay = new MediaPlay();
        roleId = RequestUtil.getRoleId();
        roleType = RequestUtil.getRoleType();
    }

    /**
     * Type 0 uses the no-data layout, and every other type uses the moment row layout. Holders are
     * stored in the view tag so recycled views skip the findViewById calls. Everything below the
     * inflate branch rebinds all per-item state, because a recycled row still shows its previous
     * item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Listeners are attached only when a view is first inflated. After that, only tags and
        // content change.
        if (convertView == null) {
            //有空数据
            if (getItemViewType(position) == 0) {
                // This holder fills only noDataRootLayout, and every other field stays null. Only
                // the hasNoData branch below can bind it.
                holder = new ViewHolder();
                convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);

                holder.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);

                TextView txtNoData = (TextView) convertView.findViewById(R.id.txt_no_data);
                Drawable drawableTop = mContext.getResources().getDrawable(R.drawable.ms_icon_no_data_moments);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the
                // intrinsic minimum size is applied first.
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                txtNoData.setCompoundDrawables(null, drawableTop, null, null);
                txtNoData.setText("暂时没有动态信息");
            } else {
                convertView = View.inflate(mContext, R.layout.ms_class_moments_item_list, null);
                holder = new ViewHolder(convertView);

                //设置监听
                holder.imgComment.setOnClickListener(this);
                // One listener per widget for the whole life of the row. The position comes from
                // the tag set later in this method.
                holder.imgPraise.setOnClickListener(this);
                holder.txtComment.setOnClickListener(this);
                holder.txtPraise.setOnClickListener(this);
                holder.iv_avatar.setOnClickListener(this);
                holder.tv_content.setOnClickListener(this);

                // Each row owns its comment adapter, and bindListItem reuses it on every rebind.
                holder.communicationAdapter = new CommunicationAdapter(mContext, R.layout.ms_item_communication);
                holder.communicationAdapter.setShowExpand(isShowExpand);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The empty row is sized from the full display: 1080x1920 gives a row of 1080 by 1280
        // pixels.
        if (hasNoData) {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(getScreenWidth(), getScreenHeight() * 2 / 3);
            holder.noDataRootLayout.setLayoutParams(layoutParams);
        } else {
            //是否显示头，首页
            if (isShowHead && position == 0) {
                // The top text is hidden only for the first item in head mode and shown for every
                // other row.
                holder.topText.setVisibility(View.GONE);
            } else {
                holder.topText.setVisibility(View.VISIBLE);
            }
            final ItemMomentsEntity entity = items.get(position);
            holder.tv_title.setText(entity.getName());
            holder.tvTime.setText(DateUtil.getTime(entity.getTime()));

            if (StringUtils.isBlank(entity.getContent())) {
                holder.tv_content.setVisibility(View.GONE);
            } else {
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(entity.getContent());
            }

            holder.tvTag.setText(entity.getTags());

            holder.imgShare.setOnClickListener(this);
            holder.imgShare.setTag(position);

            holder.iv_avatar.setTag(position);

            holder.imgDel.setOnClickListener(this);
            // Only posts whose isOwn value is "1" show the delete icon. INVISIBLE rather than GONE
            // keeps its space in the layout.
            if (entity.getIsOwn().equals("1")) {
                holder.imgDel.setVisibility(View.VISIBLE);
                holder.imgDel.setTag(position);
            } else {
                holder.imgDel.setVisibility(View.INVISIBLE);
            }

            // Expanded mode shows the stored praise count. Otherwise the count is the fan list
            // size. The empty case below then replaces either number with a label.
            if (isShowExpand) {
                holder.txtPraise.setText("" + entity.getPraiseCount());
            } else {
                holder.txtPraise.setText("" + entity.getFanList().size());
            }

            // The name spans receive taps only through the link movement method set on the next
            // line.
            holder.txtFans.setText(getSomePraises(entity.getFanList(), position));
            holder.txtFans.setMovementMethod(LinkMovementMethod.getInstance());
            // This check must come after the count text above, because with no fans it overwrites
            // that count with the "点赞" label.
            if (entity.getFanList().size() == 0) {
                holder.iconPraise.setVisibility(View.GONE);
                holder.txtPraise.setText("点赞");
                holder.txtFans.setVisibility(View.GONE);
            } else {
                holder.iconPraise.setVisibility(View.VISIBLE);
                holder.txtFans.setVisibility(View.VISIBLE);
            }

            //是否点赞
            if (hasPraised(entity.getFanList())) {
                // The result is written back to the entity, and isClickPrase reads that flag in
                // expanded mode to decide between removing and adding a praise.
                holder.imgPraise.setImageResource(R.drawable.ms_icon_class_fan_count_red);
                entity.setPraised(true);
            } else {
                holder.imgPraise.setImageResource(R.drawable.ms_icon_class_fan_count);
                entity.setPraised(false);
            }

            //有语音加载
            if (entity.getVoiceList() != null && entity.getVoiceList().size() > 0) {
                // The play icon and its container both reach onClick's voice case with the same
                // position tag.
                holder.voicePlayBar.getImgPlay().setOnClickListener(this);
                holder.voicePlayBar.getImgPlay().setTag(position);

                holder.voicePlayBar.getRlPlay().setOnClickListener(this);
                holder.voicePlayBar.getRlPlay().setTag(position);

                holder.voicePlayBar.setVisibility(View.INVISIBLE);
                // With no stored duration, a separate MediaPlay prepares the clip just to measure
                // it. The bar stays invisible until onPrepared stores the duration and updates the
                // visible row, and later binds then take the else branch.
                if (entity.getVoiceList().get(0).getDuration() == null) {
                    final MediaPlay mediaPlay = new MediaPlay();
                    mediaPlay.setMediaUrl(mContext, entity.getVoiceList().get(0).getName());
                    //开始加载时长
                    mediaPlay.getMediaDuration();
                    mediaPlay.setMediaId(position);
                    mediaPlay.setMyPreparedListener(new MediaPlay.onMyPreparedListener() {
                        @Override
                        public long onPrepared(int index, String duration) {
                            // The callback shows the duration on the row for this position. It
                            // also stores the duration on the item at the player's own media id,
                            // which was set to the same position.
                            updateItemVoiceDuration(position, duration);
                            if (items.get(index).getVoiceList().size() > 0)
                                items.get(index).getVoiceList().get(0).setDuration(duration);
                            mediaPlay.playStop();
                            return 0;
                        }
                    });
                    holder.voicePlayBar.setVisibility(View.INVISIBLE);
                } else {
                    //设置语音时长
                    holder.voicePlayBar.setVisibility(View.VISIBLE);
                    holder.voicePlayBar.getTvDuration().setText(entity.getVoiceList().get(0).getDuration());

                    // A recycled view may still show an animation frame from another row, so any
                    // row other than the one last played gets the idle icon.
                    if (lastPlayPosition != position) {
                        holder.voicePlayBar.getImgPlay().setImageResource(audioPlays[2]);
                    }
                }
            } else {
                holder.voicePlayBar.setVisibility(View.GONE);
            }

            //设置图片
            if (!StringUtils.isBlank(entity.getAvatar())) {
                // A blank avatar gets the default image set explicitly, because a recycled
                // ImageView would otherwise keep the previous user's picture.
                ImageLoader.getInstance().displayImage(entity.getAvatar(), holder.iv_avatar, MyApplication.getInstance().getDefaultHeadOptions());
            } else {
                holder.iv_avatar.setImageResource(R.drawable.defaulthead);
            }

            List<String> picList = entity.getImageUrls();
            if (picList != null && picList.size() != 0) {
                holder.multiImageView.setVisibility(View.VISIBLE);
                holder.multiImageView.setList(picList);
            } else {
                holder.multiImageView.setVisibility(View.GONE);
            }

            // All tags are rebound on every call, so click handlers and span callbacks resolve to
            // the item now shown.
            holder.imgComment.setTag(position);
            holder.imgPraise.setTag(position);
            holder.txtComment.setTag(position);
            holder.txtPraise.setTag(position);
            holder.txtFans.setTag(position);

            holder.tv_content.setTag(position);

            bindListItem(holder, entity, position);

            // The comment-list listeners read the item position from this tag. The image click
            // handler in ViewHolder looks for it on the tapped view's parent or grandparent.
            holder.commentList.setTag(position);
            holder.multiImageView.setTag(position);
        }
        return convertView;
    }

    /**
     * Opens the image pager with the full URL list and the tapped index, under the "image_urls"
     * and "image_index" extras.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        // 图片当前点击位置
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /**
     * System resources report the whole device display, whatever the activity's own configuration
     * is.
     */
    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Fills the comment count and comment list of a row. A null or empty list hides the list and
     * shows the "评论" label.
     */
    private void bindListItem(ViewHolder holder, final ItemMomentsEntity entity, final int position) {
        if (null == entity.getCommunicationBeanList() || entity.getCommunicationBeanList().size() == 0) {
            //评论隐藏
            holder.commentList.setVisibility(View.GONE);
            holder.txtComment.setText("评论");
        } else {
            // Expanded mode uses the stored commentCount. Otherwise the count is the size of the
            // list being shown.
            if (isShowExpand) {
                holder.txtComment.setText("" + entity.getCommentCount());
            } else {
                holder.txtComment.setText("" + getCommentCount(entity.getCommunicationBeanList()));
            }
            // The row's own adapter is reattached on each bind, which also replaces any adapter
            // updateCommunicationItem put on this view.
            holder.commentList.setAdapter(holder.communicationAdapter);
            holder.communicationAdapter.setList(entity.getCommunicationBeanList());
            holder.communicationAdapter.notifyDataSetChanged();
            holder.commentList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only called after bindListItem has checked the list for null.
     */
    public int getCommentCount(List<ItemCommunicationEntity> list) {
        return list.size();
    }

    /**
     * 是否点赞
     *
     * @param list 赞数据
     * @return true 点赞 false未点赞
     */
    public boolean isClickPrase(List<ItemFanEntity> list, int position) {
        String roleId = RequestUtil.getRoleId();
        String roleType = RequestUtil.getRoleType();

        // In expanded mode the fan list is ignored. The item's praised flag and count are toggled
        // in place, and the value returned is the state before the toggle. A praised item with
        // count 3 becomes unpraised with count 2 and returns true. A praised item with count 0
        // keeps its flag and returns true. An unpraised item with count 4 becomes praised with
        // count 5 and returns false.
        if (isShowExpand) {
            if (items.get(position).isPraised()) {
                if (items.get(position).getPraiseCount() >= 1) {
                    items.get(position).setPraised(false);
                    items.get(position).setPraiseCount(items.get(position).getPraiseCount() - 1);
                }
                return true;
            } else {
                items.get(position).setPraised(true);
                items.get(position).setPraiseCount(items.get(position).getPraiseCount() + 1);
                return false;
            }
        }

        // Default mode only reads: it returns true at the first fan whose role id and role type
        // both equal the current user's, and false for an empty list.
        boolean isPraised = false;
        for (ItemFanEntity item : list) {
            if (roleId.equals(item.getRoleId()) && roleType.equals(item.getRoleType())) {
                isPraised = true;
                break;
            }
        }
        return isPraised;
    }

    /**
     * Joins every fan name, with no limit. [Ann, Bo] becomes "Ann、Bo". An empty list gives an
     * empty string.
     */
    public SpannableString getPraises(final List<ItemFanEntity> list, final int index) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            str += list.get(i).getName() + "、";
        }
        // Removes the separator left after the last name.
        if (str.length() != 0) {
            str = str.substring(0, str.length() - 1);
        }
        return getClickableSpan(str, index);
    }

    /**
     * Builds the possibly truncated praise line and passes it to getClickableSpan. In expanded
     * mode the limits become 50 here before use.
     */
    public SpannableString getSomePraises(final List<ItemFanEntity> list, final int index) {
        if (isShowExpand) {
            FANS_LIMIT = FANS_LIMIT_MOST;
            FANS_LIMIT_SHOW = FANS_LIMIT;
        }
        String str = "";
        String shortStr = "";
        // The full form, with up to FANS_LIMIT names, is built first. It is replaced below when
        // the list is over the limit.
        for (int i = 0; i < list.size() && i < FANS_LIMIT; i++) {
            shortStr += list.get(i).getName() + "、";
        }
        if (shortStr.length() != 0) {
            shortStr = shortStr.substring(0, shortStr.length() - 1);
        }
        // Over the limit, only FANS_LIMIT_SHOW names are kept, followed by the total. In default
        // mode, 35 fans give 10 names plus " 等35人觉得很赞".
        if (list.size() > FANS_LIMIT) {
            for (int i = 0; i < list.size() && i < FANS_LIMIT_SHOW; i++) {
                str += list.get(i).getName() + "、";
            }
            if (str.length() != 0) {
                str = str.substring(0, str.length() - 1);
            }
            // Expanded mode prints the stored praiseCount rather than the list size. With 60 fans
            // and a count of 80, the line shows 50 names and "等80人".
            if (isShowExpand) {
                str += " 等" + items.get(index).getPraiseCount() + "人觉得很赞";
            } else {
                str += " 等" + list.size() + "人觉得很赞";
            }
            shortStr = str;
        }
        return getClickableSpan(shortStr, index);
    }

    /**
     * Splits the text on "、". Each piece is one tappable, green-colored span whose index is the
     * name's position in the fan list. The span callback receives that index as the view tag.
     */
    private SpannableString getClickableSpan(String str, final int index) {
        String[] names = Pattern.compile("[、]").split(str);
        // The shared listener branches on the tag: -2 is the trailing "等N人觉得很赞" text, -1 is the
        // last shown name in the truncated form, and any other value is a fan index.
        final View.OnClickListener l = new View.OnClickListener() {

            public void onClick(View v) {
                int position = (int) v.getTag();
                // In expanded mode the praise detail screen opens with the post id and the stored
                // count. Otherwise the moment detail screen opens with funType 1.
                if (position == -2) {
                    if (isShowExpand) {
                        Intent intent = new Intent(mContext, PraiseActivity.class);
                        intent.putExtra("PostId", items.get(index).getId());
                        intent.putExtra("PraiseCount", items.get(index).getPraiseCount());
                        mContext.startActivity(intent);

                        return;
                    }

                    Intent intent = new Intent(mContext, ClassMomentsActivity.class);
                    intent.putExtra("is_detail_more", true);
                    if (isShowHead) {
                        intent.putExtra("isFriend", isFriend);
                    } else {
                        intent.putExtra("isFriend", true);
                    }

                    //清除评论查看更多状态
                    if (items.get(index).getCommunicationBeanList() != null) {
                        // getNew shares these comment entities with its copy, so clearing showMore
                        // here also clears it in the detail payload below.
                        for (ItemCommunicationEntity entity : items.get(index).getCommunicationBeanList()) {
                            entity.setShowMore(false);
                        }
                    }

                    // The detail screen receives a trimmed copy from getNew plus the original
                    // position.
                    Bundle bun = new Bundle();
                    bun.putSerializable("ItemMomentsEntity", getNew(items.get(index)));
                    bun.putInt("position", index);
                    bun.putInt("funType", 1);
                    intent.putExtras(bun);

                    mContext.startActivity(intent);
                } else {
                    // The last visible name in truncated form maps to FANS_LIMIT_SHOW - 1, which
                    // is index 9 by default and 49 in expanded mode.
                    if (position == -1) {
                        //查看更多的长度
                        position = FANS_LIMIT_SHOW - 1;
                    }
                    items.get(index).getFanList().get(position).getName();
                    // Opens that fan's own moments, identified by role id, role type and name.
                    Intent intent = new Intent(mContext, ClassMomentsActivity.class);
                    intent.putExtra("is_other_moments", true);
                    intent.putExtra("posterRoleId", items.get(index).getFanList().get(position).getRoleId());
                    intent.putExtra("posterRoleType", items.get(index).getFanList().get(position).getRoleType());
                    intent.putExtra("posterRoleName", items.get(index).getFanList().get(position).getName());
                    mContext.startActivity(intent);
                }
            }
        };
        SpannableString spannableString = new SpannableString(str);
        // location[i] is the end offset of the i-th span, and location[0] is 0. Every span but the
        // last covers its name and the separator after it. "Ann、Bo" gives [0,4) for "Ann、" and
        // [4,6) for "Bo".
        int[] location = new int[names.length + 1];
        // In the truncated form, the last piece holds the last name and the whole suffix, because
        // the suffix contains no "、".
        for (int i = 1; i <= names.length; i++) {
            String name = names[i - 1];
            if (i == names.length) {
                location[i] = location[i - 1] + name.length();
            } else {
                location[i] = location[i - 1] + name.length() + 1;
            }
            spannableString.setSpan(new Clickable(l, i - 1), location[i - 1], location[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_green)), location[i - 1], location[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (str.contains("觉得很赞")) {
                //查看更多跳转
                int start1 = str.lastIndexOf("、");
                // With "…、Jo 等35人觉得很赞": start1 is the last "、", start2 is the space before "等",
                // and start3 is "人". The spans below use these three offsets.
                int start2 = str.lastIndexOf(" 等");
                int start3 = str.lastIndexOf("人");

                // Tag -1 covers only the last name, from start1 + 1 up to the space.
                Clickable clickable = new Clickable(l, -1);
                spannableString.setSpan(clickable, start1 + 1, start2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                Clickable clickMore = new Clickable(l, -2);
                spannableString.setSpan(clickMore, start2 + 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.msg_sml_black)),
                        start2 + 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //查看更多显示颜色
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_green)), start1 + 1, start2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The suffix is colored black as a whole. The last name and the "35人" part, from
                // start2 + 2 to start3 + 1, are then colored green over it.
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_green)), start2 + 2, start3 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Uses the cached roleId and roleType. The role id must be equal, and the fan's role type only
     * has to end with the cached role type. An empty list gives false.
     */
    public boolean hasPraised(List<ItemFanEntity> list) {
        boolean isPraised = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getRoleId().equals(roleId) && list.get(i).getRoleType().endsWith(roleType)) {
                isPraised = true;
                break;
            }
        }
        return isPraised;
    }

    /**
     * Every case reads the item position from the view tag set in getView. Comment taps send what
     * 11, delete sends 14, praise sends 13 and share sends 15, each with "ItemPosition".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_comment:
            case R.id.txt_comment:
                // In head or expanded mode, a user who is not a friend cannot comment. The praise
                // and share cases use the same guard.
                if ((isShowHead || isShowExpand) && !isFriend) {
                    return;
                }

                isReply = false;
                int itemPosition = (int) view.getTag();
                Message msg = new Message();
                msg.what = 11;
                Bundle bun = new Bundle();
                bun.putInt("ItemPosition", itemPosition);
                msg.setData(bun);

                handler.sendMessage(msg);
                break;
            // Delete has no friend guard. Only the post owner sees the delete icon.
            case R.id.img_del_moments:
                int itemPosition3 = (int) view.getTag();
                Message msg3 = new Message();
                msg3.what = 14;
                Bundle bun3 = new Bundle();
                bun3.putInt("ItemPosition", itemPosition3);
                msg3.setData(bun3);

                handler.sendMessage(msg3);
                break;
            case R.id.img_praise:
            case R.id.txt_praise:
                if ((isShowHead || isShowExpand) && !isFriend) {
                    return;
                }

                int itemPosition2 = (int) view.getTag();
                Message msg2 = new Message();
                msg2.what = 13;
                Bundle bun2 = new Bundle();
                bun2.putInt("ItemPosition", itemPosition2);
                msg2.setData(bun2);

                handler.sendMessage(msg2);
                break;
            case R.id.img_share:
                //未加入班级 评论隐藏
                if ((isShowHead || isShowExpand) && !isFriend) {
                    return;
                }

                int itemPosition4 = (int) view.getTag();
                Message msg4 = new Message();
                msg4.what = 15;
                Bundle bun4 = new Bundle();
                bun4.putInt("ItemPosition", itemPosition4);
                msg4.setData(bun4);

                handler.sendMessage(msg4);
                break;
            // Tapping another row while audio plays first stops the old row's ticks and resets its
            // icon. playAudio then toggles the state, so tapping the playing row again stops it.
            case R.id.img_voice_play:
            case R.id.rl_voice:
                int itemPosition6 = (int) view.getTag();
                items.get(itemPosition6).getVoiceList().get(0).getName();

                // updateItem tests visibility with lastPlayPosition, so it must run before that
                // field is reassigned below. Example: row 3 is playing and row 5 is tapped.
                // isPlaying goes false, row 3 gets the idle icon, then playAudio(5) sets isPlaying
                // true and starts.
                if (lastPlayPosition != -1 && itemPosition6 != lastPlayPosition)
                    if (isPlaying) {//停止上一个播放
                        isPlaying = !isPlaying;

                        timer.cancel();
                        updateItem(lastPlayPosition, 2);
                    }

                // Marks the new row as current before playback, so getView and
                // updateItemVoiceDuration keep its icon.
                lastPlayPosition = itemPosition6;
                playAudio(itemPosition6);
                break;
            case R.id.iv_avatar:
                int itemPosition7 = (int) view.getTag();
                // Outside head mode, the avatar opens that poster's moments. In head mode the tap
                // does nothing.
                if (!isShowHead) {
                    Intent intent = new Intent(mContext, ClassMomentsActivity.class);
                    intent.putExtra("is_other_moments", true);
                    intent.putExtra("posterRoleId", items.get(itemPosition7).getRoleId());
                    intent.putExtra("posterRoleType", items.get(itemPosition7).getRoleType());
                    intent.putExtra("posterRoleName", items.get(itemPosition7).getName());
                    mContext.startActivity(intent);
                }
                break;
            case R.id.tv_content: {
                // Ignored in expanded mode. Otherwise the moment detail screen opens with funType
                // 0.
                if (isShowExpand) {
                    return;
                }

                Intent intent = new Intent(mContext, ClassMomentsActivity.class);
                intent.putExtra("is_detail_more", true);
                if (isShowHead) {
                    intent.putExtra("isFriend", isFriend);
                } else {
                    intent.putExtra("isFriend", true);
                }
                int position = (int) view.getTag();
                Bundle bunDetail = new Bundle();
                bunDetail.putSerializable("ItemMomentsEntity", getNew(items.get(position)));
                bunDetail.putInt("position", position);
                bunDetail.putInt("funType", 0);
                intent.putExtras(bunDetail);

                mContext.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Call this before any row refresh method. Without it, each of them logs an error and returns.
     */
    public void setListView(PullListView mListView) {
        this.mListView = mListView;
    }

    /**
     * Toggles the current user's praise on a visible row and repaints only that row's praise
     * widgets, without notifyDataSetChanged. The data change comes after the visibility checks, so
     * for an off-screen position neither the fan list nor the counts change.
     */
    public void updateItem(final int position) {
        if (mListView == null) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }

        //第一个可见的位置
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        // Head mode shifts everything by one child. With first visible 2 and last visible 6,
        // position 1 is tested as 2 and passes, and its child index is 1 - 2 + 1 = 0.
        if (isShowHead) {
            //如果不在可视区域内则不刷新，返回
            if (((position + 1) < firstVisiblePosition) || ((position + 1) > mListView.getLastVisiblePosition()))
                return;
        } else {
            //如果不在可视区域内则不刷新，返回
            if ((position < firstVisiblePosition) || (position > mListView.getLastVisiblePosition()))
                return;
        }

        //获得在屏幕中的view,刷新状态
        View view;
        // getChildAt counts only attached children, so the index is relative to the first visible
        // position.
        if (isShowHead) {
            view = mListView.getChildAt(position - firstVisiblePosition + 1);//加上一个头
        } else {
            view = mListView.getChildAt(position - firstVisiblePosition);
        }
        if (view == null) {
            return;
        }

        long start = System.currentTimeMillis();
        // true removes every fan entry matching the current user's role id and type, keeping all
        // other fans in order. false adds a new entry. In expanded mode isClickPrase has already
        // adjusted praiseCount by one.
        if (isClickPrase(items.get(position).getFanList(), position)) {//删除
            String roleId = RequestUtil.getRoleId();
            String roleType = RequestUtil.getRoleType();
            List<ItemFanEntity> fans = new ArrayList<>();
            for (int i = 0; i < items.get(position).getFanList().size(); i++) {
                ItemFanEntity entity = items.get(position).getFanList().get(i);
                if (!roleId.equals(entity.getRoleId()) || !roleType.equals(entity.getRoleType())) {
                    fans.add(entity);
                }
            }
            items.get(position).getFanList().clear();
            items.get(position).getFanList().addAll(fans);
        } else {//添加
            ItemFanEntity fan = new ItemFanEntity();
            fan.setRoleId(RequestUtil.getRoleId());
            fan.setRoleType(RequestUtil.getRoleType());
            // A role type of "1" adds the "(师)" suffix to the displayed name.
            String name = "1".equals(RequestUtil.getRoleType()) ? RequestUtil.getRoleName() + "(师)" : RequestUtil.getRoleName();
            fan.setName(name);
            // Inserting at index 0 puts the current user first, inside the visible names even when
            // the line is truncated.
            items.get(position).getFanList().add(0, fan);
        }

        TextView txtPraise = ((TextView) view.findViewById(R.id.txt_praise));
        TextView txtPraises = ((TextView) view.findViewById(R.id.txt_praises));
        ImageView imgPraise = ((ImageView) view.findViewById(R.id.img_praise));
        ImageView iconPraise = ((ImageView) view.findViewById(R.id.icon_praise));

        // The count rule matches getView: the stored praiseCount in expanded mode, the fan list
        // size otherwise.
        if (isShowExpand) {
            txtPraise.setText("" + items.get(position).getPraiseCount());
        } else {
            txtPraise.setText("" + items.get(position).getFanList().size());
        }

        Log.e("耗时1", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");
        // Rebuilds the spans from the updated list. An empty list is handled just below by hiding
        // the line.
        txtPraises.setText(getSomePraises(items.get(position).getFanList(), position));
        txtPraises.setMovementMethod(LinkMovementMethod.getInstance());

        Log.e("耗时2", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");

        if (items.get(position).getFanList().size() == 0) {
            iconPraise.setVisibility(View.GONE);
            txtPraises.setVisibility(View.GONE);
            txtPraise.setText("点赞");
        } else {
            txtPraises.setVisibility(View.VISIBLE);
            iconPraise.setVisibility(View.VISIBLE);
        }

        if (hasPraised(items.get(position).getFanList())) {
            imgPraise.setImageResource(R.drawable.ms_icon_class_fan_count_red);
        } else {
            imgPraise.setImageResource(R.drawable.ms_icon_class_fan_count);
        }
    }

    /**
     * Re-renders only the praise names of a visible row. If the line currently shows the truncated
     * suffix, it switches to the full list from getPraises. Otherwise getSomePraises rebuilds it
     * with the current limits.
     */
    public void updateItemFans(final int position) {

        if (mListView == null) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }

        //第一个可见的位置
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        if (isShowHead) {
            //如果不在可视区域内则不刷新，返回
            if (((position + 1) < firstVisiblePosition) || ((position + 1) > mListView.getLastVisiblePosition()))
                return;
        } else {
            //如果不在可视区域内则不刷新，返回
            if ((position < firstVisiblePosition) || (position > mListView.getLastVisiblePosition()))
                return;
        }

        //获得在屏幕中的view,刷新状态
        View view;
        if (isShowHead) {
            view = mListView.getChildAt(position - firstVisiblePosition + 1);//加上一个头
        } else {
            view = mListView.getChildAt(position - firstVisiblePosition);
        }
        if (view == null) {
            return;
        }
        LinkifyTextView txtPraises = ((LinkifyTextView) view.findViewById(R.id.txt_praises));
        // The displayed text decides the form: the "觉得很赞" marker exists only in the truncated
        // form.
        if (txtPraises.getText().toString().contains("觉得很赞")) {
            txtPraises.setText(getPraises(items.get(position).getFanList(), position));
        } else {
            txtPraises.setText(getSomePraises(items.get(position).getFanList(), position));
        }
    }

    /**
     * Repaints the comment count and list of a visible row after its comment list has changed in
     * items.
     */
    public void updateCommunicationItem(final int position) {

        if (mListView == null) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }

        //第一个可见的位置
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        if (isShowHead) {
            //如果不在可视区域内则不刷新，返回
            if (((position + 1) < firstVisiblePosition) || ((position + 1) > mListView.getLastVisiblePosition()))
                return;
        } else {
            //如果不在可视区域内则不刷新，返回
            if ((position < firstVisiblePosition) || (position > mListView.getLastVisiblePosition()))
                return;
        }

        //获得在屏幕中的view,刷新状态
        View view;
        if (isShowHead) {
            view = mListView.getChildAt(position - firstVisiblePosition + 1);//加上一个头
        } else {
            view = mListView.getChildAt(position - firstVisiblePosition);
        }
        if (view == null) {
            return;
        }

        ItemMomentsEntity comment = items.get(position);
        TextView txtComment = ((TextView) view.findViewById(R.id.txt_comment));
        NoScrollListView commentList = ((NoScrollListView) view.findViewById(R.id.commentList));
        //评论处理
        if (null == comment.getCommunicationBeanList() ||
                comment.getCommunicationBeanList().size() == 0) {
            commentList.setVisibility(View.GONE);
            txtComment.setText("评论");
        } else {
            if (isShowExpand) {
                txtComment.setText("" + comment.getCommentCount());
            } else {
                txtComment.setText("" + items.get(position).getCommunicationBeanList().size());
            }

            // A fresh adapter picks up the current isShowExpand. The holder's own adapter is put
            // back on this view at its next bind.
            CommunicationAdapter communicationAdapter = new CommunicationAdapter(mContext, R.layout.ms_item_communication);
            communicationAdapter.setShowExpand(isShowExpand);
            commentList.setAdapter(communicationAdapter);

            communicationAdapter.setList(comment.getCommunicationBeanList());
            communicationAdapter.notifyDataSetChanged();
            commentList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches the visible child from the list layout only. items is not changed here.
     */
    public void removeView(final int position) {
        if (mListView == null) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }

        //第一个可见的位置
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        if (isShowHead) {
            //如果不在可视区域内则不刷新，返回
            if (((position + 1) < firstVisiblePosition) || ((position + 1) > mListView.getLastVisiblePosition()))
                return;
        } else {
            //如果不在可视区域内则不刷新，返回
            if ((position < firstVisiblePosition) || (position > mListView.getLastVisiblePosition()))
                return;
        }

        //获得在屏幕中的view,刷新状态
        View view;
        if (isShowHead) {
            view = mListView.getChildAt(position - firstVisiblePosition + 1);//加上一个头
        } else {
            view = mListView.getChildAt(position - firstVisiblePosition);
        }
        if (view == null) {
            return;
        }

        // removeViewInLayout skips the layout request, so the list is not laid out again by this
        // call.
        mListView.removeViewInLayout(view);
    }

    /**
     * Returns the vertical offset of a visible row's praise line (type 1) or comment list (type
     * 2). Any other type, a missing view or an off-screen row gives 0.
     */
    public int getViewY(int type, int position) {
        if (mListView == null) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return 0;
        }

        //第一个可见的位置
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        if (isShowHead) {
            //如果不在可视区域内则不刷新，返回
            if (((position + 1) < firstVisiblePosition) || ((position + 1) > mListView.getLastVisiblePosition()))
                return 0;
        } else {
            //如果不在可视区域内则不刷新，返回
            if ((position < firstVisiblePosition) || (position > mListView.getLastVisiblePosition()))
                return 0;
        }

        //获得在屏幕中的view,刷新状态
        View view;
        if (isShowHead) {
            view = mListView.getChildAt(position - firstVisiblePosition + 1);//加上一个头
        } else {
            view = mListView.getChildAt(position - firstVisiblePosition);
        }
        if (view == null) {
            return 0;
        }
        // getY is measured from the found view's direct parent, not from the list.
        float y = 0;
        if (type == 1) {
            TextView txtPraises = ((TextView) view.findViewById(R.id.txt_praises));
            if (txtPraises == null) {
                return 0;
            }
            y = txtPraises.getY();
        } else if (type == 2) {
            ListView commentList = ((ListView) view.findViewById(R.id.commentList));
            if (commentList == null) {
                return 0;
            }
            y = commentList.getY();
        } else {
            return 0;
        }
        return (int) y;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter. Timer ticks and audio completion post here, so the play icon is changed on that
     * thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries the row position in obj. When a tick arrives after playback has
            // stopped, the icon is reset and the timer cancelled, and this is how ticks end after
            // completion or a second tap.
            if (msg.what == 1) {
                int itemPositon = (int) msg.obj;
                updateItem(itemPositon, picIndex);
                if (!isPlaying) {
                    timer.cancel();
                }
            }
        }
    };
    TimerTask task;

    /**
     * Draws one animation frame on the playing row. i is normally picIndex, and onClick passes 2
     * when it stops a row.
     */
    private void updateItem(int itemPositon, int i) {
        if (mListView == null) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }

        //第一个可见的位置
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        //最后一个可见的位置
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        // Visibility is judged by lastPlayPosition, while the child is taken from itemPositon. The
        // two are equal for ticks, and onClick calls this before changing lastPlayPosition.
        if (isShowHead) {
            //如果不在可视区域内则不刷新，返回
            if (((lastPlayPosition + 1) < firstVisiblePosition) || ((lastPlayPosition + 1) > lastVisiblePosition))
                return;
        } else {
            //如果不在可视区域内则不刷新，返回
            if ((lastPlayPosition < firstVisiblePosition) || (lastPlayPosition > lastVisiblePosition))
                return;
        }

        //获得在屏幕中的view,刷新状态
        View v;
        if (isShowHead) {
            v = mListView.getChildAt(itemPositon - firstVisiblePosition + 1);//加上一个头
        } else {
            v = mListView.getChildAt(itemPositon - firstVisiblePosition);
        }
        if (v == null) {
            return;
        }
        VoicePlayBar voicePlayBar = ((VoicePlayBar) v.findViewById(R.id.voiceBar));
        if (voicePlayBar == null) {
            return;
        }

        // (i - 1) % 3 keeps the index in 0..2 for any positive i. When isPlaying is false, the
        // idle frame replaces it right after.
        voicePlayBar.getImgPlay().setImageResource(audioPlays[(i - 1) % 3]);
        if (!isPlaying) {
            voicePlayBar.getImgPlay().setImageResource(audioPlays[2]);
        }
    }

    /**
     * Called from the duration-measuring player's onPrepared. It writes the duration into the
     * visible row and reveals its voice bar.
     */
    private void updateItemVoiceDuration(int itemPositon, String s) {
        if (mListView == null) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }

        //第一个可见的位置
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        //最后一个可见的位置
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        if (isShowHead) {
            //如果不在可视区域内则不刷新，返回
            if ((itemPositon < firstVisiblePosition) || (itemPositon > lastVisiblePosition))
                return;
        } else {
            //如果不在可视区域内则不刷新，返回
            if ((itemPositon + 1 < firstVisiblePosition) || (itemPositon + 1 > lastVisiblePosition))
                return;
        }

        //获得在屏幕中的view,刷新状态
        View v;
        if (isShowHead) {
            v = mListView.getChildAt(itemPositon - firstVisiblePosition + 1);//加上一个头
        } else {
            v = mListView.getChildAt(itemPositon - firstVisiblePosition);
        }
        if (v == null) {
            return;
        }
        VoicePlayBar voicePlayBar = ((VoicePlayBar) v.findViewById(R.id.voiceBar));
        if (voicePlayBar == null) {
            return;
        }

        // The idle icon is reset for every row except the last-played one, so the current row
        // keeps its animation frame.
        voicePlayBar.getTvDuration().setText(s);
        voicePlayBar.setVisibility(View.VISIBLE);
        if (lastPlayPosition != itemPositon) {
            voicePlayBar.getImgPlay().setImageResource(audioPlays[2]);
        }
    }


    /**
     * Each call flips isPlaying. Starting sets a completion listener and the URL, then plays and
     * begins ticking. Stopping only halts the media, and the next tick's handler sees the cleared
     * flag and cancels the timer.
     */
    public void playAudio(final  int itemPositon) {
        isPlaying = !isPlaying;
        if (isPlaying) {
            // On completion the flag is cleared before the message is sent, so the handler draws
            // the idle icon and cancels the timer.
            mediaPlayAudio.setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {
                @Override
                public void onCompletion() {
                    isPlaying = false;
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = itemPositon;
                    picIndex++;
                    myHandler.sendMessage(msg);
                }
            });
            mediaPlayAudio.setMediaUrl(mContext, items.get(itemPositon).getVoiceList().get(0).getName());
            mediaPlayAudio.playMedia();

            // A previous timer still waiting for its last tick is cancelled before the field is
            // overwritten.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = itemPositon;
                    picIndex++;
                    myHandler.sendMessage(msg);
                }
            };
            // First tick after 10 ms, then one per second, so the icon advances one frame each
            // second while audio plays.
            timer.schedule(task, 10, 1000);
        } else {
            // The timer keeps running until its next tick reaches myHandler.
            mediaPlayAudio.playStop();
        }
    }

    /**
     * Stops audio and ticking directly. Unlike playAudio's stop path, it does not wait for a tick
     * to cancel the timer.
     */
    public void stopPlay() {
        if (mediaPlayAudio != null) {
            mediaPlayAudio.playStop();
        }
        isPlaying = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Inner class, so its listeners read the adapter's items, mode flags and handler directly. All
     * listeners are registered once per inflated row.
     */
    class ViewHolder {
        private TextView topText;
        private ImageView iv_avatar;
        private ImageView imgDel, imgShare;
        private ImageView iconPraise;
        private TextView tv_title, tvTag, tvTime;
        private TextView tv_content;
        private MultiImageView multiImageView;
        //评论 点赞
        private TextView txtComment, txtPraise;
        private ImageView imgComment, imgPraise;
        private CommunicationAdapter communicationAdapter;
        private NoScrollListView commentList;
        //赞数据
        private LinkifyTextView txtFans;
        private VoicePlayBar voicePlayBar;

        LinearLayout noDataRootLayout;

        public ViewHolder() {
        }

        public ViewHolder(View convertView) {
            topText = (TextView) convertView.findViewById(R.id.top_txt);
            iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            imgDel = (ImageView) convertView.findViewById(R.id.img_del_moments);
            imgShare = (ImageView) convertView.findViewById(R.id.img_share);

            iconPraise = (ImageView) convertView.findViewById(R.id.icon_praise);

            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            multiImageView = (MultiImageView) convertView.findViewById(R.id.multiImagView);

            txtComment = (TextView) convertView.findViewById(R.id.txt_comment);
            txtPraise = (TextView) convertView.findViewById(R.id.txt_praise);
            imgComment = (ImageView) convertView.findViewById(R.id.img_comment);
            imgPraise = (ImageView) convertView.findViewById(R.id.img_praise);
            commentList = ((NoScrollListView) convertView.findViewById(R.id.commentList));
            txtFans = ((LinkifyTextView) convertView.findViewById(R.id.txt_praises));
            voicePlayBar = ((VoicePlayBar) convertView.findViewById(R.id.voiceBar));

            // Image taps resolve the item from the tag of the tapped view's parent, then of its
            // grandparent. A grandparent tag wins, and position 0 is used when neither has a tag.
            multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    View itemView = (View) view.getParent();
                    View itemView2 = (View) view.getParent().getParent();

                    int itemPosition = 0;
                    if (itemView != null && itemView.getTag() != null) {
                        itemPosition = (int) itemView.getTag();
                    }

                    // The image index from MultiImageView becomes the pager's start index.
                    if (itemView2 != null && itemView2.getTag() != null) {
                        itemPosition = (int) itemView2.getTag();
                    }

                    imageBrower(position, (ArrayList<String>) items.get(itemPosition).getImageUrls());
                }
            });

            // Comment-row taps take the item position from the comment list's tag, which getView
            // sets.
            commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int itemPosition = (int) parent.getTag();
                    communicationPosition = position;

                    // A comment marked showMore opens the detail screen with funType 2 and clears
                    // the mark. This check comes before the friend guard, so non-friends can still
                    // open it.
                    if (items.get(itemPosition).getCommunicationBeanList().get(communicationPosition).isShowMore()) {//查看更多
                        items.get(itemPosition).getCommunicationBeanList().get(communicationPosition).setShowMore(false);
                        Intent intent = new Intent(mContext, ClassMomentsActivity.class);
                        intent.putExtra("is_detail_more", true);
                        if (isShowHead) {
                            intent.putExtra("isFriend", isFriend);
                        } else {
                            intent.putExtra("isFriend", true);
                        }

                        Bundle bun = new Bundle();
                        bun.putSerializable("ItemMomentsEntity", getNew(items.get(itemPosition)));
                        bun.putInt("position", itemPosition);
                        bun.putInt("funType", 2);
                        intent.putExtras(bun);

                        mContext.startActivity(intent);
                        return;
                    }

                    //未加入班级 评论隐藏
                    if ((isShowHead || isShowExpand) && !isFriend) {
                        return;
                    }

                    // Otherwise a friend's tap sends what 10 with both the item and comment
                    // positions.
                    Message msg = new Message();
                    msg.what = 10;
                    Bundle bun = new Bundle();
                    bun.putInt("ItemPosition", itemPosition);
                    bun.putInt("CommunicationPosition", communicationPosition);
                    msg.setData(bun);

                    handler.sendMessage(msg);
                }
            });

            // Long-press on a comment sends what 16 with both positions. It returns true in both
            // paths, so the long press is consumed even when the guard blocks it.
            commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    //未加入班级 评论隐藏
                    if ((isShowHead || isShowExpand) && !isFriend) {
                        return true;
                    }

                    int itemPosition = (int) parent.getTag();
                    communicationPosition = position;

                    Message msg = new Message();
                    msg.what = 16;
                    Bundle bun = new Bundle();
                    bun.putInt("ItemPosition", itemPosition);
                    bun.putInt("CommunicationPosition", communicationPosition);
                    msg.setData(bun);

                    handler.sendMessage(msg);

                    return true;
                }
            });

            // Copies non-blank post text to the system clipboard and shows a toast.
            tv_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!StringUtils.isBlank(items.get((int) v.getTag()).getContent())) {
                        ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        copy.setText(items.get((int) v.getTag()).getContent());
                        Toast.makeText(mContext, "内容已复制", Toast.LENGTH_SHORT).show();
                    }
                    // Returning false leaves the long press unconsumed, so the framework can still
                    // deliver tv_content's ordinary click on release.
                    return false;
                }
            });
        }

    }

    /**
     * Copies at most the first 20 comment entities into a new list. The entities themselves are
     * the same objects, and null gives an empty list.
     */
    private List<ItemCommunicationEntity> subCommentlist(List<ItemCommunicationEntity> lis) {
        List<ItemCommunicationEntity> list = new ArrayList();
        int i = 0;

        if (lis != null) {
            for (ItemCommunicationEntity entity : lis) {
                if (i >= 20) {//子列表最多显示20条
                    return list;
                }
                list.add(entity);
                i = i + 1;
            }
        }
        return list;
    }

    /**
     * Same as subCommentlist but keeps up to 52 fans. 80 fans give 52, and null gives an empty
     * list.
     */
    private List<ItemFanEntity> subFanslist(List<ItemFanEntity> lis) {
        List<ItemFanEntity> list = new ArrayList();
        int i = 0;

        if (lis != null) {
            for (ItemFanEntity entity : lis) {
                if (i >= 52) {//子列表最多保留52条
                    return list;
                }
                list.add(entity);
                i = i + 1;
            }
        }
        return list;
    }

    /**
     * A detached copy that is passed to the detail screen. The fan and comment lists are truncated
     * copies, while the other lists are shared references. The counts come from the full lists,
     * and getNew throws if the fan list is null.
     */
    private ItemMomentsEntity getNew(ItemMomentsEntity itemEntity) {
        ItemMomentsEntity newEntity = new ItemMomentsEntity();
        newEntity.setId(itemEntity.getId());
        newEntity.setAvatar(itemEntity.getAvatar());
        newEntity.setContent(itemEntity.getContent());
        newEntity.setIsOwn(itemEntity.getIsOwn());
        newEntity.setName(itemEntity.getName());
        newEntity.setCommentTip(itemEntity.getCommentTip());
        newEntity.setTags(itemEntity.getTags());
        newEntity.setFanList(subFanslist(itemEntity.getFanList()));
        newEntity.setPicList(itemEntity.getPicList());
        newEntity.setImageUrls(itemEntity.getImageUrls());
        newEntity.setCommunicationBeanList(subCommentlist(itemEntity.getCommunicationBeanList()));
        newEntity.setVoiceList(itemEntity.getVoiceList());
        newEntity.setRoleType(itemEntity.getRoleType());
        newEntity.setRoleId(itemEntity.getRoleId());
        newEntity.setTitle(itemEntity.getTitle());
        newEntity.setTime(itemEntity.getTime());
        // With 80 fans the copy holds 52 fan entries but a praiseCount of 80, the full count.
        newEntity.setPraiseCount(itemEntity.getFanList().size());
        newEntity.setCommentCount(itemEntity.getCommunicationBeanList() == null ? 0 : itemEntity.getCommunicationBeanList().size());

        return newEntity;
    }
}
