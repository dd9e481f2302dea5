/*
 * Shows this month's and last month's scores, with their month labels, all taken from the
 * launching intent, and opens MessageScoreDetailActivity for the month whose score or detail view
 * is tapped. The right navigation button opens MessageScoreRuleActivity and the left one closes
 * the screen. A score of 5000 or more is shown as a full-score image instead of a number. A month
 * string missing from the intent is filled in on tap from the device clock and then kept in its
 * field.
 */
package com.zalterix.moments.activity.messageScore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 本月与上月积分
 *
 */
public class MessageScoreActivity extends BaseActivity {
	private TextView txtScore,txtScorePre;
	private TextView txtDetail,txtDetailPre;
	private TextView txtDate,txtDatePre;
	/**
	 * Month labels from the intent extras "date" and "datePre"; they are null when the extras are
	 * absent until a detail tap fills them in.
	 */
	private String date,datePre;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_score);
		
		TopNavigationBar topNavigationBar=(TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageScoreActivity.this.finish();				
			}
		});
		topNavigationBar.getRightButton().setVisibility(View.VISIBLE);
		topNavigationBar.getRightButton().setText("积分规则");
		topNavigationBar.getRightButton().setTextColor(Color.parseColor("#646464"));
		topNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageScoreActivity.this,
						MessageScoreRuleActivity.class);
				MessageScoreActivity.this.startActivity(intent);					
			}
		});
		initView();
		initData();
	}

	private void initData() {
	}

	private void initView() {
		date = getIntent().getStringExtra("date");
		datePre = getIntent().getStringExtra("datePre");
		// Both scores default to 0 when the extra is missing. They are final so the click
		// listeners below can capture them.
		final int score=getIntent().getIntExtra("score", 0);//当月积分
		final int scorePre=getIntent().getIntExtra("scorePre", 0);//上月积分
		txtScore= (TextView) findViewById(R.id.txt_score);
		txtScorePre= (TextView) findViewById(R.id.txt_score_pre);
		txtDate= (TextView) findViewById(R.id.txt_date);
		txtDatePre= (TextView) findViewById(R.id.txt_date_pre);
		txtDetail= (TextView) findViewById(R.id.txt_detail);
		txtDetailPre= (TextView) findViewById(R.id.txt_detail_pre);
		txtDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent=new Intent(MessageScoreActivity.this,MessageScoreDetailActivity.class);					
					// With no month supplied, the current month is formatted with the pattern
					// yyyy-MM, that is a four-digit year, a dash and a two-digit month. The result
					// is stored back into the field, so later taps reuse it.
					if(StringUtils.isEmpty(date)){
						Calendar c = Calendar.getInstance();
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
						date = format.format(new Date());						
					}
					intent.putExtra("month", date);
					intent.putExtra("score",score );
					startActivity(intent);
			}
		});
		txtDetailPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add(MONTH, -1) also rolls the year back, so in January this yields
				// December of the year before.
				if(StringUtils.isEmpty(datePre)){
					Calendar c = Calendar.getInstance();
					c.add(Calendar.MONTH, -1);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
					datePre = format.format(c.getTime());
				}
				Intent intent=new Intent(MessageScoreActivity.this,MessageScoreDetailActivity.class);
				intent.putExtra("month", datePre);
				intent.putExtra("score",scorePre );
				startActivity(intent);
			}
		});
		// A tap on a score is forwarded to the matching detail view, so both paths build the same
		// intent with the same month and score.
		txtScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtDetail.performClick();
			}
		});
		txtScorePre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtDetailPre.performClick();
			}
		});
		// The check is inclusive: 5000 takes the image branch, while 4999 shows the text "4999".
		// Compound drawables are cleared so only the background image is shown.
		if(score>=5000){
			//满分即是5000
			txtScore.setText("");
			txtScore.setCompoundDrawables(null, null, null, null);
			txtScore.setBackgroundResource(R.drawable.icon_message_full_score);
		}else{
			txtScore.setText(score+"");
		}
		if(scorePre>=5000){
			txtScorePre.setText("");
			txtScorePre.setCompoundDrawables(null, null, null, null);
			txtScorePre.setBackgroundResource(R.drawable.icon_message_full_score);
		}else{
			txtScorePre.setText(scorePre+"");
		}
		// The labels use the intent values as they were at creation time.
		txtDate.setText(date);
		txtDatePre.setText(datePre);
	}

}
