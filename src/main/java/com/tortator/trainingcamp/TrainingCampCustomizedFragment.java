/*
 * Shows the training-camp menu: six tiles that each open their own activity, and a scrolling
 * ticker of the latest camp news. onCreateView binds the tiles by slot from parallel id arrays,
 * attaches MyLimitScrollAdapter to the scroller and starts the news request. The parse callback
 * fills the shared mList field from the reply, and handlerRequestResult then passes that list to
 * the adapter, which restarts scrolling. Tapping a tile highlights it through changeImgTxt before
 * its activity starts.
 */
package com.tortator.trainingcamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.tortator.bean.TrainingCampLatestNews;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.widget.LimitScrollerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 训练营定制
 */
public class TrainingCampCustomizedFragment extends BaseFragment
{
  /**
   * Used both as the request code sent by initData and as the message code that
   * handlerRequestResult acts on.
   */
  private final int LOAD_COMPLETE = 1;
  private MyLimitScrollAdapter mAdapter;
  private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
  private View view;
  private LimitScrollerView limitScrollerViewLatestNews;
  private List<TrainingCampLatestNews> mList;
  /**
   * Tile views by slot 0 to 5. Every array below that is indexed by slot describes the same tile,
   * so each must keep length 6 and the same order, because onCreateView and changeImgTxt loop
   * exactly six times.
   */
  private ImageView imgTypes[] = new ImageView[6];
  private TextView txtTypes[] = new TextView[6];
  private RelativeLayout relativeLayoutTypes[] = new RelativeLayout[6];
  private int[] imgTypeIds =
  { R.id.img_test, R.id.img_test_record, R.id.img_new_plan, R.id.img_my_plan, R.id.img_training_history, R.id.img_training_rank };
  private int[] txtTypeIds =
  { R.id.txt_test, R.id.txt_test_record, R.id.txt_new_plan, R.id.txt_my_plan, R.id.txt_train_history, R.id.txt_train_rank };
  private int[] lyTypeIds =
  { R.id.rl_test, R.id.rl_test_record, R.id.rl_new_plan, R.id.rl_my_plan, R.id.rl_train_history, R.id.rl_train_rank };

  /**
   * Target activity per slot. Slots 3 and 4 both open TrainingCampMyPlanActivity and differ only
   * in the isMyPlan extra set by the click handler.
   */
  private Class[] activityTypes =
  { TrainingCampTestActivity.class, TrainingCampTestRecordActivity.class, TrainingCampNewPlanActivity.class,
      TrainingCampMyPlanActivity.class, TrainingCampMyPlanActivity.class, TrainingCampTrainRankActivity.class };

  /**
   * Each icon pair holds the normal drawable at [0] and the highlighted one at [1], as
   * changeImgTxt reads them.
   */
  private int imgResTest[] =
  { R.drawable.en_icon_training_camp_test, R.drawable.en_icon_training_camp_test_on };
  private int imgResTestRecord[] =
  { R.drawable.en_icon_training_camp_test_record, R.drawable.en_icon_training_camp_test_record_on };
  private int imgResNewPlan[] =
  { R.drawable.en_icon_training_camp_new_plan, R.drawable.en_icon_training_camp_new_plan_on };
  private int imgResMyPlan[] =
  { R.drawable.en_icon_training_camp_my_plan, R.drawable.en_icon_training_camp_my_plan_on };
  private int[] imgResTrainHistory =
  { R.drawable.en_icon_training_camp_train_history, R.drawable.en_icon_training_camp_train_history_on };
  private int[] imgResTrainank =
  { R.drawable.en_icon_training_camp_train_rank, R.drawable.en_icon_training_camp_train_rank_on };

  /**
   * Icon pairs in slot order, so imgResTypes[i] belongs to imgTypes[i].
   */
  private int[][] imgResTypes =
  { imgResTest, imgResTestRecord, imgResNewPlan, imgResMyPlan, imgResTrainHistory, imgResTrainank };

  /**
   * Runs the base handling first. For LOAD_COMPLETE it then hands the list built by the parse
   * callback to the adapter; every other code is ignored here.
   */
  @Override
  protected void handlerRequestResult(Message msg)
  {
    super.handlerRequestResult(msg);
    switch (msg.what)
    {
      case LOAD_COMPLETE:
        mAdapter.setDatas(mList);
        break;

      default:
        break;
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view = inflater.inflate(R.layout.en_fragment_training_camp_customized, container, false);
    limitScrollerViewLatestNews = (LimitScrollerView) view.findViewById(R.id.limit_scroller_view_latest_news);
    // Each pass binds one slot's container, icon and label, and attaches a click handler for that
    // slot.
    for (int i = 0; i < 6; i++)
    {
      relativeLayoutTypes[i] = (RelativeLayout) view.findViewById(lyTypeIds[i]);
      imgTypes[i] = (ImageView) view.findViewById(imgTypeIds[i]);
      txtTypes[i] = (TextView) view.findViewById(txtTypeIds[i]);
      // Final copy of the slot so the anonymous listener can capture it; the loop variable itself
      // can't be captured.
      final int index=i;
      relativeLayoutTypes[i].setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent(getActivity(), activityTypes[index]);
          // Slot 3 sends isMyPlan true and slot 4 sends false; the other slots send no extra.
          if (index == 3)
          {
            intent.putExtra("isMyPlan", true);
          }
          else if (index == 4)
          {
            intent.putExtra("isMyPlan", false);
          }
          // Highlights the tapped tile before the new screen opens. For example, tapping slot 2
          // turns its label green and shows its [1] icon, while the other five revert.
          changeImgTxt(index);
          startActivity(intent);
        }
      });
    }
    // The adapter is attached before initData starts the request, so the reply has a target; until
    // then getCount reports 0.
    mAdapter = new MyLimitScrollAdapter();
    limitScrollerViewLatestNews.setDataAdapter(mAdapter);

    initData();
    return view;
  }

  public void initData()
  {
    initListDataRequest(LOAD_COMPLETE);
  }

  /**
   * The request body carries the operator id and type. The parse callback builds a fresh mList on
   * every reply, so a new reply replaces the previous news instead of appending to it.
   */
  public void initListDataRequest(int REQUEST_CODE)
  {
    String strInfo = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "'}";
    RequestUtil.ParseJsonInterfaceListener parseInterface = new RequestUtil.ParseJsonInterfaceListener()
    {
      @Override
      public Bundle onParse(JSONObject json) throws Exception
      {
        mList = new ArrayList<TrainingCampLatestNews>();
        // A reply without a news array leaves the list empty. An entry missing campName, point or
        // studentName makes the getter throw out of onParse.
        if (json.has("news"))
        {
          JSONArray news = json.getJSONArray("news");
          for (int i = 0; i < news.length(); i++)
          {
            JSONObject news_s = news.getJSONObject(i);
            TrainingCampLatestNews info = new TrainingCampLatestNews();
            info.setCampName(news_s.getString("campName"));
            info.setPoint(news_s.getInt("point"));
            info.setStudentName(news_s.getString("studentName"));
            mList.add(info);
          }
        }
        // The returned bundle is empty; the result reaches handlerRequestResult only through the
        // mList field.
        return null;
      }
    };
    RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/news", strInfo, REQUEST_CODE, parseInterface);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // onStart runs after onCreateView, so the scroller field is already bound here.
    limitScrollerViewLatestNews.startScroll();
  };

  /**
   * Highlights only the slot equal to index and resets the other five. An index outside 0 to 5
   * resets all six.
   */
  public void changeImgTxt(int index)
  {
    for (int i = 0; i < 6; i++)
    {
      if (i == index)
      {
        txtTypes[i].setTextColor(getResources().getColor(R.color.txt_green));
        imgTypes[i].setImageResource(imgResTypes[i][1]);
      }
      else
      {
        txtTypes[i].setTextColor(getResources().getColor(R.color.eng_txt_black));
        imgTypes[i].setImageResource(imgResTypes[i][0]);
      }
    }
  }

  public LimitScrollerView getLimitScrollerViewLatestNews()
  {
    return limitScrollerViewLatestNews;
  }

  /**
   * Replacing the scroller also changes which view the adapter restarts and whose context it
   * inflates rows from.
   */
  public void setLimitScrollerViewLatestNews(LimitScrollerView limitScrollerViewLatestNews)
  {
    this.limitScrollerViewLatestNews = limitScrollerViewLatestNews;
  }

  /**
   * Supplies news rows to the scroller from its own list reference, which only setDatas sets.
   */
  class MyLimitScrollAdapter implements LimitScrollerView.LimitScrollAdapter
  {

    private List<TrainingCampLatestNews> datas;

    /**
     * Each new list restarts the scroller so it picks up the new count.
     */
    public void setDatas(List<TrainingCampLatestNews> datas)
    {
      this.datas = datas;
      limitScrollerViewLatestNews.startScroll();
    }

    @Override
    public int getCount()
    {
      // A null list counts as empty, so the scroller shows no rows before the first reply arrives.
      return datas == null ? 0 : datas.size();
    }

    @Override
    public View getView(int position)
    {
      View view = null;
      ViewHolder holder = null;
      // A new row is inflated from the activity while attached, otherwise from the scroller's own context.
      if (getActivity() != null)
      {
        holder = new ViewHolder();
        view = View.inflate(getActivity(), R.layout.item_limit_scroller, null);
        holder.txtPlan = (TextView) view.findViewById(R.id.txt_plan);
        holder.txtScoreAdded = (TextView) view.findViewById(R.id.txt_score_added);
        view.setTag(holder);
      }
      else
      {
        holder = new ViewHolder();
        view = View.inflate(limitScrollerViewLatestNews.getContext(), R.layout.item_limit_scroller, null);
        holder.txtPlan = (TextView) view.findViewById(R.id.txt_plan);
        holder.txtScoreAdded = (TextView) view.findViewById(R.id.txt_score_added);
        view.setTag(holder);
      }

      // position is expected to be below getCount, so it indexes datas directly.
      TrainingCampLatestNews info = datas.get(position);
      view.setTag(info);

      // The student name and camp name are joined with no separator, and the second label shows
      // the point count.
      holder.txtPlan.setText(info.getStudentName() + info.getCampName());
      holder.txtScoreAdded.setText("新增积分：" + info.getPoint() + "分");

      return view;
    }

    /**
     * Holds the two labels of one inflated row.
     */
    class ViewHolder
    {
      private TextView txtPlan;
      private TextView txtScoreAdded;
    }
  }

}
