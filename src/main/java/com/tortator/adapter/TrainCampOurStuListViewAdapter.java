/*
 * Lists training camps with a title, period and picture, in one of two row designs chosen by
 * isOurTea at construction; only the first row shows its design's header section. In the isOurTea
 * design, each row has three action views that carry their row position as a tag and share this
 * adapter as click listener. onClick reads the tag back to find the camp id and opens the rank,
 * paper or error-statistic screen. getView refreshes those tags on every bind, since recycled rows
 * would otherwise point at their old position.
 */
package com.tortator.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortator.bean.TrainingCampEntity;
import com.tortator.trainingcamp.TrainingCampErrorStatisticActivity;
import com.tortator.trainingcamp.TrainingCampOurTeaPaperActivity;
import com.tortator.trainingcamp.TrainingCampRankActivity;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TrainCampOurStuListViewAdapter extends BaseAdapter implements View.OnClickListener {
    private Activity mContext;
    /**
     * Replaced by the constructor's list; positions in getView and in the click tags index into
     * it.
     */
    private List<TrainingCampEntity> entities = new ArrayList<>();
    /**
     * One option set is shared by every picture load, and RGB_565 decoding uses 2 bytes per pixel
     * instead of 4.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片的缩放类型
            .displayer(new FadeInBitmapDisplayer(150))//是否图片加载好后渐入的动画时间
            .build();
    /**
     * Picks the layout and whether the three action views exist; in the other design they stay
     * null.
     */
    private boolean isOurTea;

    public TrainCampOurStuListViewAdapter(Activity context, List<TrainingCampEntity> list, boolean isOurTea) {
        this.mContext = context;
        this.entities = list;
        this.isOurTea = isOurTea;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Listeners are attached once, at inflation, because they depend only on the view id;
            // the row position is read from the tag at click time.
            if (isOurTea) {
                convertView = View.inflate(mContext, R.layout.item_training_camp_tea_our, null);
                holder.txtTrainScore = convertView.findViewById(R.id.txt_train_score);
                holder.txtViewPaper = convertView.findViewById(R.id.txt_view_paper);
                holder.txtErrorStatistic = convertView.findViewById(R.id.txt_error_statistic);
                holder.lyTeaOur = convertView.findViewById(R.id.ly_tea_our);
                holder.txtTrainScore.setTag(index);
                holder.txtTrainScore.setOnClickListener(this);
                holder.txtViewPaper.setTag(index);
                holder.txtViewPaper.setOnClickListener(this);
                holder.txtErrorStatistic.setTag(index);
                holder.txtErrorStatistic.setOnClickListener(this);
                if (index == 0) {
                    holder.lyTeaOur.setVisibility(View.VISIBLE);
                } else {
                    holder.lyTeaOur.setVisibility(View.GONE);
                }
            } else {
                convertView = View.inflate(mContext, R.layout.item_training_camp_tea_other, null);
                holder.lyTeaOther = convertView.findViewById(R.id.ly_tea_other);
                if (index == 0) {
                    holder.lyTeaOther.setVisibility(View.VISIBLE);
                } else {
                    holder.lyTeaOther.setVisibility(View.GONE);
                }
            }
            holder.txtTitle = convertView.findViewById(R.id.txt_title);
            holder.txtPeriod = convertView.findViewById(R.id.txt_period);
            holder.imgCamp = convertView.findViewById(R.id.img_camp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 复用的条目也要更新点击所对应的位置
        if (isOurTea) {
            holder.txtTrainScore.setTag(index);
            holder.txtViewPaper.setTag(index);
            holder.txtErrorStatistic.setTag(index);
            // The header shows only at position 0. It is recomputed on each bind because a
            // recycled view may come from row 0 or land there.
            holder.lyTeaOur.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        } else {
            holder.lyTeaOther.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        }
        TrainingCampEntity trainingCampEntity = entities.get(index);
        holder.txtTitle.setText(trainingCampEntity.getTitle());
        holder.txtPeriod.setText(trainingCampEntity.getPeriod());
        // A null or empty picture URL shows the placeholder drawable instead of starting a load.
        if (trainingCampEntity.getPicture() != null && !trainingCampEntity.getPicture().equals("")) {
            ImageLoader.getInstance().displayImage(trainingCampEntity.getPicture(), holder.imgCamp, options);
        } else {
            holder.imgCamp.setImageResource(R.drawable.ms_list_item_no_data_picture);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        private TextView txtTitle;
        private TextView txtPeriod;
        private ImageView imgCamp;
        private TextView txtTrainScore;
        private TextView txtViewPaper;
        private TextView txtErrorStatistic;
        private LinearLayout lyTeaOur;
        private LinearLayout lyTeaOther;
    }

    /**
     * Dispatches on the tapped view's id. The tag holds the row position, so entities.get(tag)
     * gives the camp whose id is passed to the next screen. Taps from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_train_score://训练成绩
                int index1 = (int) v.getTag();
                //跳转到考试排名的页面
                Intent intent1 = new Intent(mContext, TrainingCampRankActivity.class);
                intent1.putExtra("isRank", true);
                intent1.putExtra("isOurTea", true);
                intent1.putExtra("campId", entities.get(index1).getCampId());
                mContext.startActivity(intent1);
                break;
            case R.id.txt_view_paper://查看试卷
                int index2 = (int) v.getTag();
                //跳转到老师试卷的页面
                Intent intent2 = new Intent(mContext, TrainingCampOurTeaPaperActivity.class);
                intent2.putExtra("campId", entities.get(index2).getCampId());
                mContext.startActivity(intent2);
                break;
            case R.id.txt_error_statistic://错误率统计
                int index3 = (int) v.getTag();
                Intent intent3 = new Intent(mContext, TrainingCampErrorStatisticActivity.class);
                intent3.putExtra("campId", entities.get(index3).getCampId());
                mContext.startActivity(intent3);
                break;
        }
    }
}
