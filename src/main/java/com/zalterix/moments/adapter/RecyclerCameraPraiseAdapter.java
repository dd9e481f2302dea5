/*
 * Lists who praised a camera post, with an avatar, a name and a praise count on each row. The
 * adapter itself is the click listener for each row's avatar and praise views. Binding stores the
 * row position in each view's tag, and onClick reads it back. An avatar click opens the avatar in
 * ImagePagerActivity; a praise click is handed to the registered callback. Because holders are
 * reused, the tag is rewritten on every bind, so a click refers to the row last bound to that
 * view.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.bean.PraiseItem;

import java.util.ArrayList;
import java.util.List;

public class RecyclerCameraPraiseAdapter extends RecyclerView.Adapter<RecyclerCameraPraiseAdapter.ViewHolder>
        implements View.OnClickListener {

    private Context context;
    private LayoutInflater mInflater;
    private List<PraiseItem> mDatas;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtPraise;
        TextView bottomDivider;
        TextView txtCount;
        ImageView imgHead;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    public RecyclerCameraPraiseAdapter(Context context, List<PraiseItem> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnPraiseClickLitener {
        void onPraiseClick(View view, int position);
    }

    /**
     * Optional; while it is null, praise taps do nothing.
     */
    private OnPraiseClickLitener onPraiseClickLitener;

    public void setOnPraiseClickLitener(OnPraiseClickLitener onPraiseClickLitener) {
        this.onPraiseClickLitener = onPraiseClickLitener;
    }


    @Override
    public RecyclerCameraPraiseAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.cl_recycler_item_camera_praise, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.txtName = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.txtPraise = (TextView) view.findViewById(R.id.tv_priase);
        viewHolder.txtCount = (TextView) view.findViewById(R.id.tv_count);
        viewHolder.imgHead = (ImageView) view.findViewById(R.id.iv_avatar);
        viewHolder.bottomDivider = (TextView) view.findViewById(R.id.bottom_divider);
        // Registered once per holder rather than on every bind; the row is identified by the view
        // tag, not by a captured position.
        viewHolder.imgHead.setOnClickListener(this);
        viewHolder.txtPraise.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        PraiseItem praiseItem = mDatas.get(i);
        viewHolder.txtName.setText(praiseItem.getName());
        // A zero count shows an empty label instead of 0, and any other count is shown as its
        // decimal text, e.g. 3 becomes "3".
        if (praiseItem.getPraises() == 0) {
            viewHolder.txtCount.setText("");
        } else {
            viewHolder.txtCount.setText("" + praiseItem.getPraises());
        }
        // A blank avatar URL shows the default head image, which also replaces an image left by a
        // previous row in a recycled holder.
        if (!StringUtils.isBlank(praiseItem.getAvatar())) {
            ImageLoader.getInstance().displayImage(praiseItem.getAvatar(),
                    viewHolder.imgHead,
                    MyApplication.getInstance().getDefaultHeadOptions());
        } else {
            viewHolder.imgHead.setImageResource(R.drawable.defaulthead);
        }
        viewHolder.imgHead.setTag(i);
        viewHolder.txtPraise.setTag(i);
        // Only the final row hides its divider. INVISIBLE keeps the divider's space, so the last
        // row stays the same height as the others.
        if (i == mDatas.size() - 1) {
            viewHolder.bottomDivider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id; clicks from any other view fall through the switch and do
        // nothing.
        Intent intent;
        int i;
        int id_ = view.getId();
        switch (id_) {
            case R.id.iv_avatar:
                i = (int) view.getTag();
                // A row with a blank avatar opens nothing. Otherwise the viewer gets a one-element
                // URL list under "image_urls" and the row position under "image_index".
                if (!StringUtils.isBlank(mDatas.get(i).getAvatar())) {
                    ArrayList urls = new ArrayList<String>();
                    urls.add(mDatas.get(i).getAvatar());
                    intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", i);
                    context.startActivity(intent);
                }
                break;

            case R.id.tv_priase:
                i = (int) view.getTag();
                // 调用点赞接口
                if (onPraiseClickLitener != null) {
                    onPraiseClickLitener.onPraiseClick(view, i);
                }
                break;
        }
    }
}
