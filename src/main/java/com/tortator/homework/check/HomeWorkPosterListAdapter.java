/*
 * Binds student rows inflated from the ms_item_homework_poster layout, showing each student's name
 * and avatar plus a check label. The label and arrow are visible only when getFinished is "1", and
 * the label text follows getChecked. The adapter itself listens to every check label. Each bind
 * stores the row position in the label's tag, and onClick reads it back to open
 * HomeWorkCheckActivity for that student.
 */
package com.tortator.homework.check;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.homework.HomeWorkCheckActivity;
import com.zalterix.moments.bean.ItemStu;
import com.zalterix.moments.widget.RoundImageView;

import java.util.List;

public class HomeWorkPosterListAdapter extends BaseAdapter implements View.OnClickListener {

	private List<ItemStu> list;
	private Context context;

	public HomeWorkPosterListAdapter(Context context, List<ItemStu> list) {
		this.list = list;
		this.context = context;
	}

	/**
	 * A null list counts as empty here, but getItem and getView still index the list directly.
	 */
	public int getCount() {
		if (null != list) {
			return list.size();
		} else {
			return 0;
		}

	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ItemStu stu = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.ms_item_homework_poster,
					null);

			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.iv_avatar = (RoundImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.txtCheck = (TextView) convertView.findViewById(R.id.txt_check);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow_right);
			// The listener is attached once per created view; the row it acts on comes from the
			// tag refreshed below.
			holder.txtCheck.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Refreshed on every bind because a recycled view would otherwise still point at its old
		// position.
		holder.txtCheck.setTag(position);
		holder.txtName.setText(list.get(position).getStudentName());

		// A blank head URL falls back to the bundled default image, which also replaces an avatar
		// left on a recycled view.
		if (!StringUtils.isBlank(stu.getHead())) {
			ImageLoader.getInstance().displayImage(stu.getHead(),
					holder.iv_avatar, MyApplication.getInstance().getDefaultHeadOptions());
		} else {
			holder.iv_avatar
					.setImageResource(R.drawable.defaulthead);
		}

		// Both flags are compared as strings, so a null value throws NullPointerException;
		// INVISIBLE keeps the hidden views' space in the layout.
		if (stu.getFinished().equals("1")) {
			holder.txtCheck.setVisibility(View.VISIBLE);
			holder.imgArrow.setVisibility(View.VISIBLE);
		} else {
			holder.txtCheck.setVisibility(View.INVISIBLE);
			holder.imgArrow.setVisibility(View.INVISIBLE);
		}
		if (stu.getChecked().equals("1")) {
			holder.txtCheck.setText("已检查");
		} else {
			holder.txtCheck.setText("检查");
		}

		return convertView;
	}

	private final class ViewHolder {
		public TextView txtName;
		public TextView txtCheck;
		public RoundImageView iv_avatar;
		public ImageView imgArrow;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_check:
			// The tag holds the Integer set in getView and unboxes to the list index of the tapped
			// row.
			int position=(Integer) v.getTag();
			int HomeWorkStuId= list.get(position).getId();
			Intent intent=new Intent(context, HomeWorkCheckActivity.class);
			intent.putExtra("HomeWorkStuId", HomeWorkStuId);
			intent.putExtra("Head", list.get(position).getHead());
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

}
