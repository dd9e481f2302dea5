/*
 * Shows a pull-to-refresh list of test papers, fetched from the server a page at a time, and
 * returns the one the user picks to the host activity. After onSelected fixes the test type and
 * category, worker threads call switchRequest. It posts a request chosen by testType, and
 * getJsonList parses the reply into tempArraysAppend before it messages mHandler. On the main
 * thread the handler copies that buffer into testPaperItemList, replacing the list on a first load
 * or refresh and appending on load-more. It then updates the adapter and enables pull-up only when
 * a full page arrived. A tapped item opens a preview, and a successful preview result is handed
 * back to the host, which is then finished.
 */
package com.tortator.homework.assgin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.RoleServ;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.tortator.service.SettingManagerService;
import com.tortator.testpaper.TestPaperItem;
import com.tortator.testpaper.TestPaperListViewAdapter;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPaperAssignFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,
						TestPaperAssignFragmentActivity.onSelectedListener
{
	private PullListView mPullListView;
	private TestPaperListViewAdapter listItemAdapter;
	/**
	 * The backing list of the adapter, changed only inside mHandler; its size is the lastCount
	 * offset sent when loading more.
	 */
	private List<TestPaperItem> testPaperItemList;
	/**
	 * Hand-off buffer that the worker thread fills in getJsonList and mHandler reads. It is nulled
	 * after a replace but kept after an append.
	 */
	private List<TestPaperItem> tempArraysAppend;
	private static final int REFRESH_COMPLETE = 7;
	/**
	 * Sent as pageSize in every request. A list holding at least this many rows after a first load
	 * or refresh keeps pull-up enabled.
	 */
	private static final int pageItemCount = 15;
	/**
	 * Chooses the endpoint and body in switchRequest; set from the selection in onSelected.
	 */
	private int testType;
	/**
	 * The selected categoryId, sent as typeId only in TEST_TYPE_TEST requests.
	 */
	private int value;
	/**
	 * While false, the next onSelected call starts loading; that call sets it to true so later
	 * selections are ignored until setFirst(false).
	 */
	private boolean isFirst;
	/**
	 * These values are the case labels in switchRequest; 3, 4 and 5 are also sent as the classify
	 * field.
	 */
	public static final int TEST_TYPE_TEST = 0;
	public static final int TEST_TYPE_UPLOAD = -5;
	public static final int TEST_TYPE_COMPOSITE = -6;
	public static final int TEST_LESSON_EXERCISE = 3;
	public static final int TEST_TYPE_HOLIDAT_WINTER = 4;
	public static final int TEST_TYPE_HOLIDAT_SUMMER = 5;
	/**
	 * Result code the preview must return, and the one this fragment passes on to its host.
	 */
	public static final int RESULT_SUCCESS = 1;

	private PullToRefreshLayout mRefreshLayout;
	/**
	 * LOAD_COMPLETE, LOAD_MORE_COMPLETE and REFRESH_COMPLETE double as the request kind given to
	 * switchRequest. All message codes must stay distinct, because mHandler switches on them.
	 */
	private final int LOAD_COMPLETE = 1;
	private final int LOAD_MORE_COMPLETE = 2;
	private final int SERVER_ERROR = 3;
	private final int SERVER_EXCEPTION = 4;
	private static final int PROGRESS_DIALOG_SHOW = 5;
	private final int DISMISS_DIALOG = 6;
	/**
	 * Created on first use in showProgressDialog and reused for later loads.
	 */
	private ProgressDialog progressDialog;
	private static final int REQUEST_CODE_FOR_TEST_PAPER_PREVIEW = 1;

	public boolean isFirst()
	{
		return isFirst;
	}

	public void setFirst(boolean isFirst)
	{
		this.isFirst = isFirst;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.ms_activity_base_pull, container, false);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		TopNavigationBar topNavigationBar = (TopNavigationBar) getView().findViewById(R.id.topNavigationBar);
		topNavigationBar.setVisibility(View.GONE);
		// initData reads views through getView(), which exists only once onCreateView has
		// returned.
		initView();
		initData();
	}

	/**
	 * The handler uses the looper of the thread that builds the fragment. Its messages therefore
	 * run there, and all list and view changes happen in this method rather than on the worker
	 * threads.
	 */
	private Handler mHandler = new Handler()
	{

		@Override public void handleMessage(Message msg)
		{
			// A request still running when the screen is left answers after the fragment is
			// detached; its message is dropped.
			if (getActivity() == null)
			{
				return;
			}
			switch (msg.what)
			{
				// First page: replace the list contents. For example, 15 rows enable pull-up and 9
				// rows disable it.
				case LOAD_COMPLETE:
					if (null != tempArraysAppend)
					{
						// Clearing and refilling keeps the same list object the adapter was built
						// with, instead of assigning a new one.
						testPaperItemList.clear();
						testPaperItemList.addAll(tempArraysAppend);
						updateListData();
						// Nulling the buffer means a later message without fresh data leaves the
						// list as it is.
						tempArraysAppend = null;
					}
					onLoad();
					if (testPaperItemList.size() >= 0)
					{
						Log.i("\u8bd5\u5377\u8bb0\u5f55\u6570\u91cf\uff1a", testPaperItemList.size() + "");

					}
					if (testPaperItemList.size() >= pageItemCount)
					{
						mPullListView.setPullUpEnable(true);
					}
					else
					{
						mPullListView.setPullUpEnable(false);
					}
					break;
				// Next page: append the rows, then scroll to the first new row. With 15 rows shown
				// and 15 arriving, the list grows to 30 and setSelection(15) is called.
				case LOAD_MORE_COMPLETE:
					if (null != tempArraysAppend)
					{
						testPaperItemList.addAll(tempArraysAppend);
						updateListData();
						mPullListView.setSelection(testPaperItemList.size() - tempArraysAppend.size());
					}
					onLoad();
					// An empty page, or no buffer, turns off pull-up and shows a toast.
					if (null != tempArraysAppend && tempArraysAppend.size() > 0)
					{
						Log.i("\u8bd5\u5377\u8bb0\u5f55\u6570\u91cf\uff1a", testPaperItemList.size() + "");
					}
					else
					{
						mPullListView.setPullUpEnable(false);
						Toast.makeText(getActivity(), "\u6ca1\u6709\u66f4\u591a\u6570\u636e", 0).show();
						Log.i("\u8bd5\u5377\u8bb0\u5f55\u6570\u91cf\uff1a", testPaperItemList.size() + "");
					}
					break;
				// onLoadFail ends both the refresh and the load-more gesture in the failed state.
				case SERVER_ERROR:
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					onLoadFail();
					Toast.makeText(getActivity(), "\u670d\u52a1\u5668\u51fa\u9519", 0).show();
					break;
				case SERVER_EXCEPTION:
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					onLoadFail();
					Toast.makeText(getActivity(), "\u670d\u52a1\u5668\u6216\u7f51\u7edc\u5f02\u5e38", 0).show();
					break;
				case PROGRESS_DIALOG_SHOW:
					showProgressDialog();
					break;
				case DISMISS_DIALOG:
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					break;
				// Handled like LOAD_COMPLETE. The only difference is that the refresh path never
				// sent PROGRESS_DIALOG_SHOW.
				case REFRESH_COMPLETE:
					if (null != tempArraysAppend)
					{
						testPaperItemList.clear();
						testPaperItemList.addAll(tempArraysAppend);
						updateListData();
						tempArraysAppend = null;
					}
					onLoad();
					if (testPaperItemList.size() >= 0)
					{
						Log.i("\u8bd5\u5377\u8bb0\u5f55\u6570\u91cf\uff1a", testPaperItemList.size() + "");

					}
					if (testPaperItemList.size() >= pageItemCount)
					{
						mPullListView.setPullUpEnable(true);
					}
					else
					{
						mPullListView.setPullUpEnable(false);
					}
					break;
			}
		}
	};

	/**
	 * Creates the adapter over an empty list before any request is made, and enables pull-up from
	 * the start.
	 */
	public void initData()
	{
		testPaperItemList = new ArrayList<TestPaperItem>();
		listItemAdapter = new TestPaperListViewAdapter(getActivity(), testPaperItemList);
		mRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.pullToRefreshLayout);
		mPullListView = (PullListView) getView().findViewById(R.id.pullListView);
		mPullListView.setAdapter(listItemAdapter);
		mPullListView.setPullUpEnable(true);
		mRefreshLayout.setOnRefreshListener(this);
		mPullListView.setDivider(null);
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.i("Position:", position + "");
				// A position at or beyond the list size does not map to an item and is ignored.
				if (null != testPaperItemList && position < testPaperItemList.size())
				{
					Intent intent = new Intent(getActivity(), TestPaperPreviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("TopicId", testPaperItemList.get(position).getId());
					bundle.putSerializable("TopicTitle", testPaperItemList.get(position).getTitle());
					intent.putExtras(bundle);
					// The preview receives the item's id and title, and its result comes back
					// through onActivityResult under this request code.
					startActivityForResult(intent, REQUEST_CODE_FOR_TEST_PAPER_PREVIEW);

				}
			}
		});
	}

	public void initView()
	{
	}

	/**
	 * Runs the request off the main thread. The dialog is shown through mHandler, because views
	 * may only be touched on the handler's thread. switchRequest reads the testType and value
	 * fields set by onSelected.
	 */
	public void initPaperListData(final int testType, final int value)
	{
		new Thread(new Runnable()
		{
			@Override public void run()
			{
				mHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
				switchRequest(LOAD_COMPLETE);
			}
		}).start();
	}

	/**
	 * A pull-down refetches the first page on a worker thread. Any exception is printed and ends
	 * that thread.
	 */
	@Override public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
	{

		new Thread(new Runnable()
		{
			@Override public void run()
			{
				try {
					switchRequest(REFRESH_COMPLETE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * A pull-up fetches the page after the rows already shown.
	 */
	@Override public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
	{
		new Thread(new Runnable()
		{
			@Override public void run()
			{
				switchRequest(LOAD_MORE_COMPLETE);
			}
		}).start();

	}

	/**
	 * Requests the paper list for the current test type; type is the handler message sent when it succeeds.
	 */
	public void switchRequest(int type)
	{
		EnglishRequestToServer server = new EnglishRequestToServer();
		// Stays 0 when no current unit can be read.
		int unitId = 0;
		try
		{
			unitId = SettingManagerService.getInstance().getCurrentUnit().getId();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String roleId = RoleServ.getInstance().getYxt().getRoleId();
		String roleType = RoleServ.getInstance().getYxt().getRoleType();
		String result;

		// Each request kind picks an endpoint by testType. The first load and a refresh send
		// lastCount 0, while load-more sends the current row count; with 30 rows shown, lastCount
		// is '30'.
		switch (type)
		{
			case LOAD_COMPLETE:

				switch (testType)
				{
					case TEST_TYPE_COMPOSITE:

						// The body is a single-quoted JSON-like string built by concatenation and
						// posted under the jsonInfo key.
						result = server.doPost("homework/findComposedTopic", "jsonInfo",
								"{'roleId':'" + roleId + "'," + "'roleType':'" + roleType + "'," + "'listKey':'testTopic',"
										+ "'pageSize':'" + pageItemCount + "','lastCount':'" + 0 + "'}");
						break;
					case TEST_TYPE_UPLOAD:

						result = server.doPost("homework/findTeaTopic", "jsonInfo",
								"{'roleId':'" + roleId + "'," + "'roleType':'" + roleType + "'," + "'listKey':'testTopic',"
										+ "'pageSize':'" + pageItemCount + "','lastCount':'" + 0 + "'}");
						break;

					case TEST_TYPE_TEST:
						result = server.doPost("homework/findTestTopic", "jsonInfo",
								"{'roleId':'" + roleId + "'," + "'roleType':'" + roleType + "'," + "'typeId':'" + value + "',"
										+ "'stage':''," + "'unitId':'" + unitId + "'," + "'pageSize':'" + pageItemCount
										+ "','lastCount':'" + 0 + "'}");

						break;
					case TEST_LESSON_EXERCISE:
					case TEST_TYPE_HOLIDAT_WINTER:
					case TEST_TYPE_HOLIDAT_SUMMER:
						// Lesson exercise and both holiday types share one endpoint. It sends
						// testType as classify and the role as operatorId and operatorType.
						result = server.doPost("ttl/paper/find", "jsonInfo",
								"{'operatorId':'" + roleId + "','operatorType':'" + roleType + "'," + "'classify':'" + testType
										+ "'," + "'unitId':'" + unitId + "'," + "'pageSize':'" + pageItemCount
										+ "','lastCount':'" + 0 + "'}");
						break;

					default:
						result = null;
						break;
				}
				// A reply that is not valid JSON and not one of the two marker strings sends no
				// message.
				if (JudgeJson.isValidJson(result))
				{
					getJsonList(result, LOAD_COMPLETE);
				}
				else if ("exception".equals(result))
				{
					mHandler.sendEmptyMessage(SERVER_EXCEPTION);
				}
				else if ("error".equals(result))
				{
					mHandler.sendEmptyMessage(SERVER_ERROR);
				}
				break;
			case LOAD_MORE_COMPLETE:
				// Request and parsing failures in this branch are printed, and no message is sent
				// for them.
				try
				{
					switch (testType)
					{
						case TEST_TYPE_COMPOSITE:
							result = server.doPost("homework/findComposedTopic", "jsonInfo",
									"{'roleId':'" + roleId + "'," + "'roleType':'" + roleType + "'," + "'listKey':'testTopic',"
											+ "'pageSize':'" + pageItemCount + "','lastCount':'" + testPaperItemList.size()
											+ "'}");
							break;
						case TEST_TYPE_UPLOAD:
							result = server.doPost("homework/findTeaTopic", "jsonInfo",
									"{'roleId':'" + roleId + "'," + "'roleType':'" + roleType + "'," + "'listKey':'testTopic',"
											+ "'pageSize':'" + pageItemCount + "','lastCount':'" + testPaperItemList.size()
											+ "'}");
							break;

						case TEST_TYPE_TEST:
							result = server.doPost("homework/findTestTopic", "jsonInfo",
									"{'roleId':'" + roleId + "'," + "'roleType':'" + roleType + "'," + "'typeId':'" + value + "',"
											+ "'stage':''," + "'unitId':'" + unitId + "'," + "'pageSize':'" + pageItemCount
											+ "','lastCount':'" + testPaperItemList.size() + "'}");

							break;
						case TEST_LESSON_EXERCISE:
						case TEST_TYPE_HOLIDAT_WINTER:
						case TEST_TYPE_HOLIDAT_SUMMER:
							result = server.doPost("ttl/paper/find", "jsonInfo",
									"{'operatorId':'" + roleId + "','operatorType':'" + roleType + "'," + "'classify':'" + testType
											+ "'," + "'unitId':'" + unitId + "'," + "'pageSize':'" + pageItemCount
											+ "','lastCount':'" + testPaperItemList.size() + "'}");
							break;
						default:
							result = null;
							break;
					}

					// Unlike the first-load branch, the marker strings are checked before JSON
					// validity.
					if (result.equals("error"))
					{
						mHandler.sendEmptyMessage(SERVER_ERROR);
					}
					else if (result.equals("exception"))
					{
						mHandler.sendEmptyMessage(SERVER_EXCEPTION);
					}
					else if (JudgeJson.isValidJson(result))
					{
						getJsonList(result, LOAD_MORE_COMPLETE);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			case REFRESH_COMPLETE:
				switch (testType)
				{
					case TEST_TYPE_COMPOSITE:
						result = server.doPost("homework/findComposedTopic", "jsonInfo",
								"{'roleId':'" + roleId + "'," + "'roleType':'" + roleType + "'," + "'listKey':'testTopic',"
										+ "'pageSize':'" + pageItemCount + "','lastCount':'" + 0 + "'}");
						break;
					case TEST_TYPE_UPLOAD:

						result = server.doPost("homework/findTeaTopic", "jsonInfo",
								"{'roleId':'" + roleId + "'," + "'roleType':'" + roleType + "'," + "'listKey':'testTopic',"
										+ "'pageSize':'" + pageItemCount + "','lastCount':'" + 0 + "'}");
						break;

					case TEST_TYPE_TEST:
						result = server.doPost("homework/findTestTopic", "jsonInfo",
								"{'roleId':'" + roleId + "'," + "'roleType':'" + roleType + "'," + "'typeId':'" + value + "',"
										+ "'stage':''," + "'unitId':'" + unitId + "'," + "'pageSize':'" + pageItemCount
										+ "','lastCount':'" + 0 + "'}");

						break;
					case TEST_LESSON_EXERCISE:
					case TEST_TYPE_HOLIDAT_WINTER:
					case TEST_TYPE_HOLIDAT_SUMMER:
						result = server.doPost("ttl/paper/find", "jsonInfo",
								"{'operatorId':'" + roleId + "','operatorType':'" + roleType + "'," + "'classify':'" + testType
										+ "'," + "'unitId':'" + unitId + "'," + "'pageSize':'" + pageItemCount
										+ "','lastCount':'" + 0 + "'}");
						break;

					default:
						result = null;
						break;
				}
				if (result.equals("error"))
				{
					mHandler.sendEmptyMessage(SERVER_ERROR);
				}
				else if (result.equals("exception"))
				{
					mHandler.sendEmptyMessage(SERVER_EXCEPTION);
				}
				else if (JudgeJson.isValidJson(result))
				{
					getJsonList(result, REFRESH_COMPLETE);
				}

				break;
		}
	}

	/**
	 * Parses a reply into a fresh tempArraysAppend. The rows are read from testTopic or topics,
	 * whichever is present, taking id, title and an optional isAssigned. If neither key exists,
	 * getJSONArray("") throws a JSONException that is caught, and no message is sent. On success,
	 * flag is sent before DISMISS_DIALOG, so the handler processes the rows first. The callers
	 * here ignore the returned list.
	 */
	public List<TestPaperItem> getJsonList(String result, int flag)
	{
		final String TEST_TOPIC = "testTopic";
		try
		{
			JSONObject json = new JSONObject(result);
			// A new buffer for each reply. A result other than success leaves it empty and sends
			// SERVER_ERROR.
			tempArraysAppend = new ArrayList<TestPaperItem>();
			if ("success".equals(json.getString("result")))
			{
				String jsonArrayStr;
				if (json.has(TEST_TOPIC))
				{
					jsonArrayStr = TEST_TOPIC;
				}
				else if (json.has("topics"))
				{
					jsonArrayStr = "topics";
				}
				else
				{
					jsonArrayStr = "";
				}
				JSONArray jsonArray = json.getJSONArray(jsonArrayStr);
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					TestPaperItem testItem = new TestPaperItem();
					testItem.setId(jsonObject.getInt("id"));
					testItem.setTitle(jsonObject.getString("title"));
					if (jsonObject.has("isAssigned"))
					{
						// Only the exact string "1" marks an item as assigned; any other value
						// gives false.
						testItem.setAssigned(jsonObject.getString("isAssigned").equals("1") ? true : false);
					}
					tempArraysAppend.add(testItem);
				}
				mHandler.sendEmptyMessage(flag);
				mHandler.sendEmptyMessage(DISMISS_DIALOG);

			}
			else
			{
				mHandler.sendEmptyMessage(SERVER_ERROR);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return tempArraysAppend;
	}

	/**
	 * Ends both refresh and load-more, since the handler does not track which gesture started the
	 * request.
	 */
	private void onLoad()
	{
		mRefreshLayout.refreshFinish(true);
		mRefreshLayout.loadMoreFinish(true);
	}

	private void onLoadFail()
	{
		mRefreshLayout.refreshFinish(false);
		mRefreshLayout.loadMoreFinish(false);
	}

	private void showProgressDialog()
	{
		// The dialog is built at most once and only while attached to an activity. It is shown
		// only if that activity is not finishing.
		if (progressDialog == null && getActivity() != null)
		{
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d,\u8bf7\u7a0d\u5019...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (progressDialog != null && !getActivity().isFinishing())
		{
			progressDialog.show();
		}
	}

	/**
	 * Rebuilds the adapter only if it is missing; otherwise it passes the same list to
	 * updateListView.
	 */
	private void updateListData()
	{
		if (listItemAdapter == null)
		{
			listItemAdapter = new TestPaperListViewAdapter(getActivity(), testPaperItemList);
			mPullListView.setAdapter(listItemAdapter);
		}
		else
		{
			listItemAdapter.updateListView(testPaperItemList);

		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Forwards the TopicId and TopicTitle chosen in the preview to the host with
		// RESULT_SUCCESS, then closes the host. Any other result is ignored.
		if (requestCode == REQUEST_CODE_FOR_TEST_PAPER_PREVIEW && resultCode == RESULT_SUCCESS)
		{

			int topicId = intent.getExtras().getInt("TopicId");
			String topicTitle = intent.getExtras().getString("TopicTitle");
			Log.e("TestPaperAssign result", topicId + "");
			Intent sendIntent = new Intent();
			sendIntent.putExtra("TopicId", topicId);
			sendIntent.putExtra("TopicTitle", topicTitle);
			getActivity().setResult(RESULT_SUCCESS, sendIntent);
			getActivity().finish();
		}
	}

	@Override public void onDestroy()
	{
		// Dismissing first keeps the dialog window from outliving the fragment.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Only the first call while isFirst is false loads anything. Example: typeId 10010 with
	 * categoryId 4 sets testType to 4, which uses the ttl/paper/find request. An unlisted typeId
	 * is kept as testType and matches a case in switchRequest only if it equals one of the
	 * TEST_TYPE constants.
	 */
	@Override public void onSelected(int typeId, int categoryId)
	{
		if (!isFirst)
		{
			isFirst = true;
			testType = typeId;
			value = categoryId;
			// Map the selected category code to the test type used for the requests
			if (typeId == 10010)
			{
				testType = categoryId;
			}
			else if (typeId == 10009)
			{
				testType = TEST_TYPE_TEST;
			}
			else if (typeId == 10008)
			{
				testType = TEST_TYPE_TEST;
			}
			else if (typeId == 10007)
			{
				testType = TEST_LESSON_EXERCISE;
			}
			else if (typeId == 10011)
			{
				testType = TEST_TYPE_HOLIDAT_WINTER;
			}
			else if (typeId == 10012)
			{
				testType = TEST_TYPE_HOLIDAT_SUMMER;
			}
			initPaperListData(typeId, categoryId);
		}
	}
}
