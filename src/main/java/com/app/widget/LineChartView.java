/*
 * Draws a step-count line chart with three series per entry: the student's sum, the class average
 * and the grade average, each parsed from strings in BraceletChart items. On every redraw,
 * markMaxStepSum finds the largest value across all series and rounds it up to a fixed scale. That
 * scale sets both the y-axis labels and the point heights. drawCoordinate then fixes the plot
 * origin startX/startY from text metrics, and drawLine depends on those values, so it must run
 * afterwards. The x-axis splits the width into size equal slots, one per entry, and labels the
 * last slot with a period word chosen by type.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.app.activity.bracelet.BraceletUtil;
import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 折线视图 */
public class LineChartView extends View {

	//折线图上面显示的坐标点的值
	private int maxStepSum;
	//总个数
	private int size;
	
	/**
	 * Size after layout, used as the chart's right edge and bottom.
	 */
	private int mWidth;
	private int mHeight;
	
	private Paint linePaint;
	/**
	 * Plot origin: startX leaves room for the widest y label and startY for the date row; set in
	 * drawCoordinate and reused by drawLine and getPointStartY.
	 */
	private int startX;
	private int startY;

	private static final int DAY_TYPE = 1;
	private static final int WEEK_TYPE = 2;
	private static final int MONTH_TYPE = 3;
	private static final int STEP_NUM_TYPE_STU = 8;
	private static final int STEP_NUM_TYPE_CLASS = 9;
	private static final int STEP_NUM_TYPE_GRADE = 10;

	/**
	 * One of DAY_TYPE, WEEK_TYPE or MONTH_TYPE; also passed to BraceletUtil.formatDate for the
	 * other date labels.
	 */
	private int type = 1;
	/**
	 * Keeps its previous text if type matches none of the three cases.
	 */
	private String lastStr = "";
	
	private List<BraceletChart> chartList = new ArrayList<BraceletChart>();
	
	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Despite the names, these two hold the spec sizes; the modes come next.
		int widthSpecMode = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		int width = 1;
		int height = 1;

		//给自定义View设置默认的宽高
		if (widthMode == MeasureSpec.EXACTLY) { // 设置等于确切值
			width = widthSpecMode;
		}else {
			// Without an exact size the view takes half the offered space: an AT_MOST 1000 px
			// width gives 500.
			width = widthSpecMode * width / 2;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSpecMode;
		}else {
			height = heightSpecMode * height / 2;
		}
		setMeasuredDimension(width, height); // 设置view的宽高
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mWidth = getWidth();
		mHeight = getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//判断是日、周、月
		switch (type) {
		case DAY_TYPE:
			lastStr = "今天";
			break;
		case WEEK_TYPE:
			lastStr = "本周";
			break;
		case MONTH_TYPE:
			lastStr = "本月";
			break;
		}
		//标注折线上显示值
		markMaxStepSum();
		// Nothing is drawn for an empty list; drawCoordinate must come first because it sets
		// startX and startY.
		if (chartList.size() > 0) {
			drawCoordinate(canvas,lastStr,chartList);
			drawLine(canvas, R.color.green_main_new_view, size, STEP_NUM_TYPE_STU);
			drawLine(canvas, R.color.bracelet_class_avg, size, STEP_NUM_TYPE_CLASS);
			drawLine(canvas, R.color.bracelet_grade_avg, size, STEP_NUM_TYPE_GRADE);
		}
	}

	/**
	 * 标注
	 */
	private void markMaxStepSum() {
		List<Integer> stepSums = new ArrayList<Integer>();
		for (int i = 0; i < chartList.size(); i++) {
			// Values arrive as numeric strings.
			int stepSumType = Integer.valueOf(chartList.get(i).getStepSum());
			int stepsumClass = Integer.valueOf(chartList.get(i).getClassAvg());
			int stepsumGrade = Integer.valueOf(chartList.get(i).getGradeAvg());
			int finalSum = 0;
			// The nested comparison picks the largest of the three: 3200, 4100 and 3900 give 4100.
			if (stepSumType >= stepsumClass) {
				if (stepsumGrade >= stepSumType) {
					finalSum = stepsumGrade;
				}else {
					finalSum = stepSumType;
				}
			}else {
				if (stepsumGrade < stepsumClass) {
					finalSum = stepsumClass;
				}else {
					finalSum = stepsumGrade;
				}
			}
			stepSums.add(finalSum);
		}
		// maxStepSum is recomputed from the current data on every redraw.
		maxStepSum = 0;
		// Largest of the per-entry maxima across the whole list.
		for (int i = 0; i < stepSums.size(); i++) {
			if (stepSums.get(i) >= maxStepSum) {
				maxStepSum = stepSums.get(i);
			}
		}
		//计算纵坐标最大值
		if (maxStepSum <= 100) {
			// Rounds up to the next of 100, 500, 1000, 5000, 10000, 50000 or 100000, so 4100
			// becomes 5000; anything above 100000 stays as it is.
			maxStepSum = 100;
		}else if (maxStepSum <= 500) {
			maxStepSum = 500;
		}else if (maxStepSum <= 1000) {
			maxStepSum = 1000;
		}else if (maxStepSum <= 5000) {
			maxStepSum = 5000;
		}else if (maxStepSum <= 10000) {
			maxStepSum = 10000;
		}else if (maxStepSum <= 50000) {
			maxStepSum = 50000;
		}else if (maxStepSum <= 100000) {
			maxStepSum = 100000;
		}
	}

	/**
	 * 画坐标系
	 * @param canvas
	 */
	private void drawCoordinate(Canvas canvas,String time,List<BraceletChart> chart) {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(getResources().getColor(
				R.color.bracelet_date_view_unselected));
		linePaint.setStrokeWidth(DisplayUtil.dip2px(1.0f));
		linePaint.setTextSize(DisplayUtil.sp2px(9));
		// The origin sits right of the maximum's label text plus 5 dp.
		startX = (int) linePaint.measureText(String
				.valueOf(maxStepSum)) + DisplayUtil.dip2px(5);
		// Leaves 5 dp plus one 9 sp text row under the x-axis for the dates.
		startY = mHeight - DisplayUtil.dip2px(5) - DisplayUtil.sp2px(9);
		//横坐标
		canvas.drawLine(startX, startY, mWidth, startY, linePaint);
		//纵坐标
		canvas.drawLine(startX, startY, startX, 0 + DisplayUtil.sp2px((float)4.5),
				linePaint);

		//时间
		int dateStartX = startX;
		// Each slot is (mWidth - startX) / size px wide by integer division, and its label is
		// centred on the slot middle; the last slot shows the period word instead of a date.
		for (int i = 0; i < size; i++) {
			if (i == (size - 1)) {
				canvas.drawText(time,
						dateStartX + ((mWidth - startX) / (size * 2))
						- linePaint.measureText(time) / 2,  mHeight, linePaint);
			}else {
				canvas.drawText(BraceletUtil.formatDate(chart.get(i).getDate(),type),
						dateStartX + ((mWidth - startX) / (size * 2))
						- linePaint.measureText(BraceletUtil.formatDate(chart.get(i).getDate(),type)) / 2,  mHeight, linePaint);
			}
			dateStartX += (mWidth - startX) / size;
		}

		//纵坐标
		int stepSumY = startY;
		// Eleven labels from 0 up to the maximum in tenths (0, 500 … 5000), each startY / 10 px
		// higher, so they line up with the heights from getPointStartY.
		for (int i = 0; i <= maxStepSum; i+= (maxStepSum/10)) {
			canvas.drawText(i + "", startX - DisplayUtil.dip2px(5) - 
					linePaint.measureText(i + ""), stepSumY + DisplayUtil.sp2px((float)6.5), linePaint);
			stepSumY = stepSumY - (startY / 10);
		}
	}
	
	/**画脉冲点和连线
	 * 画笔画连接脉冲点的线
	 */
	private void drawLine(Canvas canvas, int lineColor, int size, int lineType) {
		Paint circlePaint1 = new Paint();
		circlePaint1.setAntiAlias(true);
		circlePaint1
				.setStrokeWidth(DisplayUtil.dip2px(1.0f));
		circlePaint1.setColor(getResources().getColor(lineColor));
		//画笔用于画点
		Paint pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setColor(getResources().getColor(lineColor));

		//画大圆淡色画笔
		Paint pointPaint1 = new Paint();
		pointPaint1.setAntiAlias(true);
		pointPaint1.setStyle(Paint.Style.FILL);
		pointPaint1.setColor(getResources().getColor(lineColor));
		pointPaint1.setAlpha(127);
		
		// The first point sits at the centre of the first slot, under its date label.
		int dateStartX = startX + ((mWidth - startX) / (size * 2));
		//某项的步数占比
		int sumStartY = getPointStartY(lineType,0);
		
		// Each point is a solid 2.5 dp dot under a half-transparent 3.5 dp halo.
		canvas.drawCircle(dateStartX, sumStartY, DisplayUtil.dip2px(2.5f), pointPaint);
		canvas.drawCircle(dateStartX, sumStartY, DisplayUtil.dip2px(3.5f), pointPaint1);
		//某项的步数占比
		for (int i = 1; i < chartList.size(); i++) {
			int dateStartX1 = dateStartX + (mWidth - startX) / size;
			int sumStartY1 = getPointStartY(lineType,i);
			// 画线
			canvas.drawLine(dateStartX, sumStartY, dateStartX1,
					sumStartY1, circlePaint1);
			// 画点
			canvas.drawCircle(dateStartX1, sumStartY1, DisplayUtil.dip2px(2.5f), pointPaint);
			canvas.drawCircle(dateStartX1, sumStartY1, DisplayUtil.dip2px(3.5f), pointPaint1);
			dateStartX = dateStartX1;
			sumStartY = sumStartY1;
		}
	}

	/**
	 * 各项开始的Y轴点
	 * 这个是折线图的比较关键的点
	 * @param lineType
	 * @return
	 */
	private int getPointStartY(int lineType,int position) {
		int per = 0;
		int typeStepSum = 0;
		switch (lineType) {
		//左边的值
		case STEP_NUM_TYPE_STU:
			typeStepSum = Integer.valueOf(chartList.get(position).getStepSum());
			break;
		case STEP_NUM_TYPE_CLASS:
			typeStepSum = Integer.valueOf(chartList.get(position).getClassAvg());
			break;
		case STEP_NUM_TYPE_GRADE:
			typeStepSum = Integer.valueOf(chartList.get(position).getGradeAvg());
			break;
		}
		// US symbols keep '.' as the decimal separator, so Float.parseFloat can read the text in
		// any device locale.
		DecimalFormat decimalFormat =new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		// Rounds the share of the axis maximum to two decimals: 3200 of 5000 gives 0.64.
		String ratioText = decimalFormat.format((float)typeStepSum / (float)maxStepSum );//format 返回的是字符串

		float ratio=Float.parseFloat(ratioText);
		int h = startY;
		// With startY 400, that example gives 256 px above the axis, so y = 144; an unlisted
		// lineType leaves 0 and the point sits on the x-axis.
		per = (int) (ratio * h);
		return startY - per;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<BraceletChart> getChartList() {
		return chartList;
	}

	public void setChartList(List<BraceletChart> chartList) {
		this.chartList = chartList;
		// size is refreshed only here, so the x slots follow the list length at the time it was
		// set.
		size = chartList.size();
	}
	
	
}
