/*
 * Shows a student's learning records in a list, one item_learning_record_stu row per
 * LearningRecordStu, reusing rows through a ViewHolder kept in the view's tag. Each bind writes
 * the record's create time, title, right and wrong counts and a formatted used time. It shows the
 * details text only for records with a positive exam id and wires the delete text to the
 * DeleteCombinePaper callback with that row's position. getUsedTime turns a count of seconds into
 * an hours/minutes/seconds label.
 */
package com.tortator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortator.bean.LearningRecordStu;
import com.tortator.testpaper.DeleteCombinePaper;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

public class LearningRecordStuListViewAdapter extends BaseAdapter {
    private Context context;
    private List<LearningRecordStu> recordStuList = new ArrayList<>();
    private DeleteCombinePaper deleteRecord;

    public LearningRecordStuListViewAdapter(Context context, List<LearningRecordStu> recordStuList, DeleteCombinePaper deleteRecord) {
        this.context = context;
        this.recordStuList = recordStuList;
        this.deleteRecord = deleteRecord;
    }

    @Override
    public int getCount() {
        return recordStuList.size();
    }

    /**
     * Returns the typed record instead of Object, so callers need no cast.
     */
    @Override
    public LearningRecordStu getItem(int position) {
        return recordStuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and looked up; recycled rows reuse the cached holder from
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_learning_record_stu, null);
            holder.txtRecordCreateTime = (TextView) convertView.findViewById(R.id.txt_record_createTime);
            holder.txtRecordTitle = (TextView) convertView.findViewById(R.id.txt_record_title);
            holder.txtRightCount = (TextView) convertView.findViewById(R.id.txt_right_count);
            holder.txtWrongCount = (TextView) convertView.findViewById(R.id.txt_wrong_count);
            holder.txtRecordUsedTime = (TextView) convertView.findViewById(R.id.txt_record_used_time);
            holder.txtSeeDetails = (TextView) convertView.findViewById(R.id.txt_see_details);
            holder.txtDelete = (TextView) convertView.findViewById(R.id.txt_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LearningRecordStu learningRecordStu = recordStuList.get(position);
        if (learningRecordStu != null) {
            holder.txtRecordCreateTime.setText(learningRecordStu.getCreateTime());
            holder.txtRecordTitle.setText(learningRecordStu.getTitle());
            holder.txtRightCount.setText(learningRecordStu.getT());
            holder.txtWrongCount.setText(learningRecordStu.getF());
            holder.txtRecordUsedTime.setText(getUsedTime(learningRecordStu.getUsedTime()));

            // An exam id of 0 hides the details text and a positive id shows it. The id string is
            // parsed on every bind, so a non-numeric value throws NumberFormatException.
            if (Integer.valueOf(learningRecordStu.getExamId()) == 0) {
                holder.txtSeeDetails.setVisibility(View.GONE);
            } else if (Integer.valueOf(learningRecordStu.getExamId()) > 0) {
                holder.txtSeeDetails.setVisibility(View.VISIBLE);
            }
            // A new listener is set on every bind so that the captured position belongs to this
            // row, not to the record the recycled view showed before.
            holder.txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteRecord.onDelete(position);
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        private TextView txtRecordCreateTime;
        private TextView txtRecordTitle;
        private TextView txtRightCount;
        private TextView txtWrongCount;
        private TextView txtRecordUsedTime;
        private TextView txtSeeDetails;
        private TextView txtDelete;
    }

    /**
     * Splits a number of seconds into hours, minutes and seconds. Zero hours or minutes are left
     * out, but seconds always appear. Example: "3725" gives h = 1 with 125 left, then m = 2 and s
     * = 5, so "1小时2分5秒". "3605" gives "1小时5秒", and "60" gives "1分0秒".
     */
    public String getUsedTime(String usedTime) {
        String showTime = "";
        int sumTime = Integer.valueOf(usedTime);
        int h = 0;
        int m = 0;
        int s = 0;
        // Hours are removed first, so the minute step only ever sees a remainder below 3600.
        if (sumTime >= 3600) {//大于1小时
            h = sumTime / 3600;
            sumTime = sumTime - (h * 3600);
            if (sumTime >= 60) {//大于1分钟
                m = sumTime / 60;
                sumTime = sumTime - (m * 60);
            }
        } else {
            if (sumTime >= 60) {//大于1分钟
                m = sumTime / 60;
                sumTime = sumTime - (m * 60);
            }
        }
        // What remains after hours and minutes are taken out, which is 0 to 59 for non-negative
        // input.
        s = sumTime;
        if (h > 0) {
            showTime += h + "小时";
        }
        if (m > 0) {
            showTime += m + "分";
        }
        showTime += s + "秒";
        return showTime;
    }
}
