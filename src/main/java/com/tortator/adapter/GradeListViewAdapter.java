/*
 * Adapts a list of mixed objects to rows built in code: a text that takes the remaining width, and
 * a tick image. Rows are recycled through a ViewHolder kept in the row's tag, and every bind
 * resets the text, colour and tick. A null list shows no rows.
 */
package com.tortator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.bean.TrainingCampGradeStage;
import com.tortator.bean.TrainingCampStage;

import java.util.List;

/** Pop-up list of grades or stages (TrainingCampGradeStage / TrainingCampStage) by name, with a hidden tick per row. */
public class GradeListViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<Object> list;

	public GradeListViewAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Padding is 12 dp converted to pixels, for example 24 px at density 2; the tick is
			// twice that, 48 px square.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.txtContent = new TextView(context);
			holder.txtContent.setTextSize(16);
			holder.imgSelect = new ImageView(context);
			holder.imgSelect.setImageResource(R.drawable.check_pressed);
			// Weight 1 with zero width lets the text fill whatever space the tick leaves.
			row.addView(holder.txtContent, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.addView(holder.imgSelect, new LinearLayout.LayoutParams(pad * 2, pad * 2));
			// The holder rides in the tag so a recycled row skips building.
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object item = list.get(position);
		// Either bean type shows its name; anything else shows String.valueOf, so a null item
		// reads "null".
		holder.txtContent.setText(item instanceof TrainingCampGradeStage ? ((TrainingCampGradeStage) item).getName()
				: item instanceof TrainingCampStage ? ((TrainingCampStage) item).getName() : String.valueOf(item));
		// Colour and tick are reset on every bind because rows are recycled.
		holder.txtContent.setTextColor(Color.rgb(0x32, 0x32, 0x32));
		// INVISIBLE, not GONE, keeps the tick's space so all texts line up.
		holder.imgSelect.setVisibility(View.INVISIBLE);
		return convertView;
	}

	/**
	 * The public getters let any code that reaches a row's tag change its text or tick.
	 */
	public static class ViewHolder {
		private TextView txtContent;
		private ImageView imgSelect;

		public TextView getTxtContent() {
			return txtContent;
		}

		public ImageView getImgSelect() {
			return imgSelect;
		}
	}
}
