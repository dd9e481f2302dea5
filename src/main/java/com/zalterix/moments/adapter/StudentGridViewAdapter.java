/*
 * Feeds a grid of students, each cell showing a name and an avatar. The entry named 添加学生 is drawn
 * with an add icon instead. Cells are recycled through the convertView pattern, with a ViewHolder
 * kept in each view's tag.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.bean.Student;
import com.app.core.MyApplication;
import com.app.widget.RoundImageView;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudentGridViewAdapter extends ArrayAdapter<Student> {

    private Context context;
    private List<Student> stuList;

    public StudentGridViewAdapter(Context context, List<Student> stuList) {
        // The same list is passed to ArrayAdapter, so the grid's item count and this adapter's
        // lookups by position read one list.
        super(context, 0, stuList);
        this.context = context;
        this.stuList = stuList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the item root's layout_ attributes are not turned into
            // layout params.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ms_item_grid_view_student, null);
            viewHolder.ivChoose = (ImageView) convertView.findViewById(R.id.img_choose);
            viewHolder.ivAvatar = (RoundImageView) convertView.findViewById(R.id.img_avatar);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txtName.setText(stuList.get(position).getFullname());
        // The add entry is recognised only by its exact display name, and it gets the add icon
        // even if it has an image URL.
        if (stuList.get(position).getFullname().equals("添加学生")) {
            viewHolder.ivAvatar.setImageResource(R.drawable.ms_icon_add_stu);
        }
        else if (!StringUtils.isBlank(stuList.get(position).getImg())) {
            ImageLoader.getInstance().displayImage(stuList.get(position).getImg(),
                    viewHolder.ivAvatar,
                    MyApplication.getInstance().getDefaultHeadOptions());
        } else {
            // A blank image URL falls back to the default head, so a recycled cell does not keep
            // another student's avatar.
            viewHolder.ivAvatar.setImageResource(R.drawable.defaulthead);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivChoose;
        RoundImageView ivAvatar;
        TextView txtName;
    }
}
