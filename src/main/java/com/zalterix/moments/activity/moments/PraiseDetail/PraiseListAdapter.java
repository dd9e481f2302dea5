/*
 * Turns each like into a row showing an avatar and a name, or into one full-width placeholder when
 * the base adapter's hasNoData flag is set. Views are inflated according to item view type and
 * reused through a ViewHolder stored in each view's tag. The list is held by the same reference
 * passed to the base class. The check text, arrow and date are hidden on every row, and the bottom
 * divider is hidden on the last row. onClick forwards taps on a view with id txt_delete to
 * deleteListener, if one is set.
 */
package com.zalterix.moments.activity.moments.PraiseDetail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.baseadapter.BasePullListAdapter;
import com.zalterix.moments.widget.RoundImageView;

import java.util.List;

public class PraiseListAdapter extends BasePullListAdapter<PraiseBean> implements View.OnClickListener{
    private List<PraiseBean> list;
    private Context context;
    private PraiseListAdapter.onDeleteListener deleteListener;
    private String roleId, roleType;
    /**
     * The same list reference is kept here and given to the base class.
     */
    public PraiseListAdapter(Context mContext, List<PraiseBean> mList) {
        super(mContext, mList);
        context=mContext;
        list=mList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        if(convertView==null){
            holder=new ViewHolder();
            // 类型 0 为无数据视图
            if(this.getItemViewType(position) == 0){
                v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent,false);
                holder.noDataRootLayout = (LinearLayout) v.findViewById(R.id.root_layout);
            }else {
                v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_item_homework_poster, parent, false);
                // 头像
                holder.ivAvatar = (ImageView) v
                        .findViewById(R.id.iv_avatar);
                // 姓名
                holder.txtName = (TextView) v.findViewById(R.id.txt_name);
                // This looks up the same R.id.iv_avatar as ivAvatar, so both fields point to one
                // view and its image is loaded twice.
                holder.iv_avatar = (RoundImageView) v
                        .findViewById(R.id.iv_avatar);
                holder.txtCheck = (TextView) v.findViewById(R.id.txt_check);
                holder.txtDate = (TextView) v.findViewById(R.id.txt_date);
                holder.imgArrow = (ImageView) v.findViewById(R.id.img_arrow_right);
                holder.bottomDivider = (TextView) v.findViewById(R.id.bottom_divider);
            }
            // The holder is stored in the tag so that a recycled convertView can skip the
            // findViewById lookups.
            v.setTag(holder);
        }else{
            v=convertView;
            holder=(ViewHolder)v.getTag();
        }
        // The placeholder fills the screen width and two thirds of the screen height; for example,
        // a 1080x1920 screen gives 1080x1280.
        if(hasNoData){
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(getScreenWidth(),
                    getScreenHeight() * 2/3);
            holder.noDataRootLayout.setLayoutParams(param);
        }else{
            PraiseBean bean = list.get(position);
            // A blank head URL uses the default head drawable instead of starting an image load.
            if(!StringUtils.isBlank(bean.getHead())){
                ImageLoader.getInstance().displayImage(bean.getHead(), holder.ivAvatar,
                        MyApplication.getInstance().getDefaultHeadOptions());
            }else{
                holder.ivAvatar.setImageResource(
                        R.drawable.defaulthead);
            }
            holder.txtName.setText(list.get(position).getName());
            if(!StringUtils.isBlank(list.get(position).getHead())){
                ImageLoader.getInstance().displayImage(list.get(position).getHead(), holder.iv_avatar,
                        MyApplication.getInstance().getDefaultHeadOptions());
            }else{
                holder.iv_avatar.setImageResource(
                        R.drawable.defaulthead);
            }
            holder.txtCheck.setVisibility(View.INVISIBLE);
            holder.imgArrow.setVisibility(View.INVISIBLE);
            holder.txtDate.setVisibility(View.GONE);
            holder.ivAvatar.setTag(position);
            // The divider is set both ways on every call because recycled rows may carry the last
            // row's hidden state.
            if(position==list.size()-1){
                holder.bottomDivider.setVisibility(View.INVISIBLE);
            }else{
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }
    private int getScreenWidth(){
        // This uses the system display metrics rather than the activity's context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    private int getScreenHeight(){
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
    private static final class ViewHolder {
        ImageView ivAvatar;
        public 	TextView txtName,txtCheck,txtDate;
        public RoundImageView iv_avatar;
        public 	ImageView imgArrow;
        LinearLayout noDataRootLayout;
        TextView bottomDivider;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_delete) {
            // The tag must be an Integer position, or the cast will throw.
            int i = (Integer) v.getTag();
            if (deleteListener != null) {
                deleteListener.onDelete(i);
            }
        }
    }

    /**
     * Callback that receives the position taken from a tapped delete view's tag.
     */
    public interface onDeleteListener {
        void onDelete(int i);
    }
}
