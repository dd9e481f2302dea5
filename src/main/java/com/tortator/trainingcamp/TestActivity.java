/*
 * Shows a pie chart: onCreate inflates activity_test, finds the PieChart, fills mPieDatas with
 * three slices and hands the list to the chart. invalidate then asks the view to redraw with the
 * new data.
 */
package com.tortator.trainingcamp;

import android.app.Activity;
import android.os.Bundle;

import com.tortator.bean.PieData;
import com.altavio.youxuetong.R;
import com.zalterix.moments.widget.PieChart;

import java.util.ArrayList;

public class TestActivity extends Activity  {
	PieChart pieChart;
	private ArrayList<PieData> mPieDatas = new ArrayList<PieData>();
	/**
	 * Nine colours, picked by slice index; initData reads only the first three, and a loop past
	 * nine would throw ArrayIndexOutOfBoundsException.
	 */
	private int[] mColors = { 0xffccff00, 0xff6495ed, 0xffe32636, 0xff800000,
			0xff808000, 0xffff8c69, 0xff808080, 0xffe6b800, 0xff7cfc00 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		pieChart = (PieChart) findViewById(R.id.pieChart);
		// 初始化饼图数据
		initData();
		// initData has to run first, otherwise the chart receives an empty list.
		pieChart.setPieData(mPieDatas);
		pieChart.invalidate();
	}

	// 初始化饼图数据
	private void initData() {
		for (int i = 0; i < 3; i++) {
			// 创建并设置数据
			PieData pieData = new PieData();
			pieData.setName("区域"+i);
			// Every slice gets value 1 and label "1道", so the three slices are equal; names run
			// from "区域0" to "区域2".
			pieData.setValue(1);
			pieData.setColor(mColors[i]);
			pieData.setValueStr("1道");
			mPieDatas.add(pieData);
		}
	}
}
