/*
 * Hosts a lesson viewer in which a WebView loads HTML pages bundled in the app's assets. Those
 * pages call back into the Java object registered as "Android" to fetch lesson content from the
 * server, switch to other pages and play audio. The current unit's sections fill the title popup.
 * Picking a section, or returning from the unit chooser with result 5001, reloads the lesson page
 * for that section. Audio uses one reused MediaPlayer; two seconds after a clip ends,
 * musicRunnable notifies the page. Usage statistics are sent on creation and on return from Home,
 * and updated on back, finish or Home using the id stored from message 800.
 */
package com.tortator.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.core.RoleServ;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.dao.bean.EngSection;
import com.tortator.phonereceiver.PhoneReceiver;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitActivity;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.ShowPopWindowUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The AppStatistics methods statsSend and statsUpdate are implemented at the bottom of the class
 * and delegate to the HomePageHelper.
 */
public class WebActivity extends Activity implements AppStatistics{
	private Runnable runnable;
	private WebView webView;
	private Button button;
	private EnglishRequestToServer englishRequestToServer;
	private SettingManagerService settingManagerService;
	/**
	 * Section whose lesson body getLesstonContent requests. It is set to the first section by
	 * initLesson and changed by picks in the title popup.
	 */
	private int sectionId;
	/**
	 * Id of the current unit, read in initLesson and sent together with sectionId in the lesson
	 * request.
	 */
	private int unitid;
	private MediaPlayer mMediaPlayer;

	private List<EngSection> engSections;
	private Spinner mySpinnerTop;
	private List<String > navigationList;
	private ArrayAdapter<String > adapter;



	/**
	 * Handler on the main thread. Bridge methods hop through it to load pages, and it schedules
	 * musicRunnable after a clip completes.
	 */
	private Handler mHandler = new Handler();
	private Runnable musicRunnable;
	PhoneReceiver phoneReceiver;



	/**
	 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS in onCreate and unregistered in onDestroy.
	 */
	private InnerRecevier innerReceiver;


	//旋转
	private ImageView imageView; 
	private Animation operatingAnim;
	/**
	 * Set by the bridge play methods (true only for playMultiAudio). musicRunnable reads it to
	 * decide whether to ask the page for the next clip.
	 */
	private boolean isMultiPlay;

	/**
	 * Stays null until mHandler2 receives message 800. While it is null, statsUpdate sends
	 * nothing.
	 */
	private String statisticId;
	/**
	 * Set by InnerRecevier when Home is pressed, so that onResume opens a new statistics record
	 * once and then clears the flag.
	 */
	protected boolean isHome;

	private TopNavigationBar topBar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		statsSend();
		initLoading();
		// initView must run before initData, because initLesson uses topBar and webView and loads
		// the first page through the bridge that initView registers.
		initView();
		initData();
		innerReceiver = new InnerRecevier();
		//动态注册广播
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(innerReceiver, intentFilter);


		
	}
	
	private final static int SERVER_ERROR = 3;
	private final static int SERVER_EXCEPTION = 5;
	/**
	 * Receives results posted by HomePageHelper. Codes 3 and 5 show toasts, 800 carries the
	 * statistics record id, and every other code is ignored.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//错误提示信息
			case SERVER_ERROR:
				Toast.makeText(WebActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
				Log.e("FragmentEng", "出错");
				break;
			case SERVER_EXCEPTION:
				Toast.makeText(WebActivity.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
				break;
				
			case 800:
				Bundle data = msg.getData();
				if(data != null){
					statisticId = data.getString("id");
				}
				break;
				
			default:
				break;
			}
		};
	};
	/**
	 * Field initializers run in declaration order, so mHandler2 already exists when it is handed
	 * to the helper here.
	 */
	private HomePageHelper helper = new HomePageHelper(mHandler2, this);
	
	/**
	 * 页面加载等待
	 */
	public void initLoading(){
		// Starts the spinner at once, before any page loads. webLoadWait's progress callback hides
		// it when loading finishes.
		imageView = (ImageView)findViewById(R.id.img_rotate); 
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		AccelerateInterpolator lin = new AccelerateInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			imageView.startAnimation(operatingAnim);
		}   
		     
	}
	
	/**
	 * Installs a chrome client that ties the spinner to page progress. At 100 the spinner is
	 * hidden and its animation cleared. Below 100 it is shown and restarted only if it was hidden.
	 * For example, if a finished page is followed by a new load reporting 10, the spinner
	 * reappears once, and later reports of 40 or 70 leave it alone.
	 */
	private void webLoadWait(){
		//页面加载等待
		webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress==100){
                    imageView.setVisibility(View.INVISIBLE);
                    imageView.clearAnimation();
                }
                else {
                    if(View.INVISIBLE==imageView.getVisibility()){
                        imageView.setVisibility(View.VISIBLE);
                        if (operatingAnim != null) {
                            imageView.startAnimation(operatingAnim);
                        }   
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
	}
	
	public void initView(){
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		
		// Walks back through the WebView history first. Only when there is no earlier page does it
		// update statistics and close the activity.
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
				     webView.goBack(); //goBack()表示返回webView的上一页面
				}else{
					statsUpdate();
					finish();
				}
			}
		});
		// 设置标题右侧的下拉箭头图片
		Drawable topArrow = getResources().getDrawable(R.drawable.ms_icon_class_arrow_down);
		// setCompoundDrawables draws with the bounds already set on the drawable, so without these
		// bounds the arrow would have zero size.
		topArrow.setBounds(0, 0, topArrow.getMinimumWidth(), topArrow.getMinimumHeight());
		topBar.getTitleTextView().setCompoundDrawables(null, null, topArrow, null);
		topBar.getTitleTextView().setCompoundDrawablePadding(DisplayUtil.dip2px(4));
		
		topBar.getRightButton().setVisibility(View.VISIBLE);
		topBar.getRightButton().setText("单元选择");
		topBar.getRightButton().setTextColor(getResources().getColor(R.color.txt_green));
		// Opens the unit chooser with request code 5000. onActivityResult reloads the lessons only
		// when the result code is 5001.
		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebActivity.this, ChooseUnitActivity.class);
				intent.putExtra("ISFROMLESSON", true);
				startActivityForResult(intent, 5000);
			}
		});
		topBar.getTitleTextView().setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				final List<String> titleList = new ArrayList<String>();
				ShowPopWindowUtil.MyItemClickListener itemClickListener = new ShowPopWindowUtil.MyItemClickListener() {

					@Override
					public void onClick(int position) {

						// The position indexes engSections directly, because initLesson builds
						// navigationList from engSections in the same order.
						topBar.getTitleTextView().setText(engSections.get(position).getSection());
						sectionId = engSections.get(position).getId();
						webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
						// The same lesson page is reloaded. When the page calls getLesstonContent
						// again, it reads the sectionId just set.
						webView.loadUrl("file:///android_asset/html/index5.html");
						webLoadWait();
					}
				};
				ShowPopWindowUtil.showPopupWindow(topBar.getTitleTextView(), WebActivity.this, navigationList, R.layout.ms_lesson_pop_item_text, itemClickListener);
			
			}
		});
		
		webView = (WebView) findViewById(R.id.webview);
		initWebSetting();
		button = (Button)findViewById(R.id.button);
		button.setOnClickListener(btnClickListener);
		// A JavaScript interface takes effect on the next page load, so it must be added before
		// initLesson loads the first lesson page.
		webView.addJavascriptInterface(new WebAppInterface(this), "Android");
		
		mySpinnerTop = (Spinner) findViewById(R.id.spinner_top);
		
	}
	
	public void initData(){
		englishRequestToServer = new EnglishRequestToServer();
		if(engSections != null && engSections.size() > 0){
			sectionId = engSections.get(0).getId();
		}
		// engSections is filled only inside initLesson, so the check above runs before any
		// sections are loaded.
		initLesson();
	}
	
	/**
	 * The first call creates the player and registers the phone-state receiver for it. Later calls
	 * reset the same player so that a new data source can be set. Playback starts from the
	 * prepared listener, and completion schedules musicRunnable after 2000 ms.
	 */
	public void getMedia(String url) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			registerReceiver(mMediaPlayer);
		} else {
			mMediaPlayer.reset();
		}

		Uri uri = Uri.parse(url);

		// If setting the source or preparing fails, the exception is only printed. The player then
		// never reaches the prepared state, so nothing plays.
		try {
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 准备完成后开始播放
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				mMediaPlayer.start();// 设置资源播放

			}
		});
		try {
			// 监听音频播放完的代码，实现续播
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					mHandler.postDelayed(musicRunnable, 2000);
				}
			});
		} catch (Exception e) {

		}

	}

	
	/**
	 * Reloads sections for the current unit, rebuilds the title popup list in the same order,
	 * selects the first section and loads the lesson page. This method also runs again after the
	 * unit chooser returns 5001.
	 */
	private void initLesson(){
		settingManagerService = new SettingManagerService();
		navigationList = new ArrayList<String>();
		// Any failure while reading the unit or its sections is printed and swallowed. The page
		// still loads below, with whatever sections were read.
		try {
			unitid = settingManagerService.getInstance().getCurrentUnit().getId();
			engSections = settingManagerService.getEngSectionByUnitId(unitid);
			if(navigationList != null){
				navigationList.clear();
			}
			for ( EngSection engSection : engSections) {
				navigationList.add(engSection.getSection());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With no sections, the title and sectionId keep their previous values.
		if(engSections != null && engSections.size() > 0){
			topBar.getTitleTextView().setText(engSections.get(0).getSection());
			sectionId = engSections.get(0).getId();
		}
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.loadUrl("file:///android_asset/html/index5.html");
		webLoadWait();

			

	}
	
	public  void initWebSetting(){
		WebSettings webSettings = webView.getSettings();
		// Remote debugging of page content is switched on only for debuggable builds on API 19 or
		// later, where the static method exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		    webView.setWebContentsDebuggingEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置设置默认编码
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置不使用缓存
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the app's own lesson pages load here with the bridge; other links open outside.
				if (url != null && url.startsWith("file:///android_asset/")) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Returning true tells the WebView that the app handled the navigation. If no app
				// can open an outside link, the tap does nothing.
				return true;
			};
		});
		
		// 根据不同DPI调整分辨率
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取分辨率
		int densityDPI = dm.densityDpi;
		Log.d("maomao", "densityDpi = "+densityDPI);
		// Picks a default zoom from the screen density. For example, 120 dpi maps to CLOSE, 240,
		// 213 and 320 map to FAR, and any unlisted density such as 480 falls through to MEDIUM.
		if (densityDPI == 240) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDPI == 160) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (densityDPI == 120) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (densityDPI == 320) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDPI == 213) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
		
		// Repeats earlier settings; the last call wins. That leaves SINGLE_COLUMN here, but
		// initLesson and the section popup set NORMAL again before each lesson load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
		// Runs two seconds after a clip completes. It first tells the page through mediaComplete,
		// then calls playNext only in multi-play mode. It is created here, during initView, before
		// any audio can play.
		musicRunnable = new Runnable() {
			@Override
			public void run() {
			    webView .loadUrl("javascript:mediaComplete()");  
			    if(isMultiPlay){
			    	 webView.loadUrl("javascript:playNext()");
			    }
				Log.e("add", "javascript:add()");
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isHome){
			statsSend();
			isHome = false;
		}
	}
	
	/**
	 * Calls three functions in the loaded page. Each call has an effect only if the current page
	 * defines that function.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener(){
         	
         	@Override  
         	 public void onClick(View v) {  
         		 webView.loadUrl("javascript:showAndroidToastwithargs('大家好')");
	   		  webView.loadUrl("javascript:javacalljs()");   //不能有空格，否则 没有该js函数 
	   	       webView.loadUrl("javascript:javacalljswithargs('hello world')");
         	}  
	};
	
	/**
	 * js调用Android方法
	 */
	public class WebAppInterface {
	    Context mContext;
	    private String cid;
	    private String tid;
	    private String fromId;
	    private String vid;

	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /** Show a toast from the web page */
	    @JavascriptInterface
	    public void showToast(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }
	    
	    @JavascriptInterface
	    public void showToast() {
	        Toast.makeText(mContext, "js调用java代码", Toast.LENGTH_SHORT).show();
	    }
	
	    
	    @JavascriptInterface
	    public void playAudio(String url1) {
	    	// Takes a path relative to the fixed audio host and plays it as a single clip, so
	    	// completion does not ask the page for the next one.
	    	isMultiPlay = false;
	    	String audioUrl = "http://audio.lessons.example/a/" + url1;
	    	getMedia(audioUrl);
	    }
	    
	    @JavascriptInterface
	    public void playAudio1(String url1) {
	    	// Takes a complete URL from the page instead of a relative path.
	    	isMultiPlay = false;
	    	getMedia(url1);
	    }
	    
	    @JavascriptInterface
	    public void playMultiAudio(String url) {
	    	// Multi-play mode: after each clip ends, musicRunnable also calls playNext, so the
	    	// page can chain clips.
	    	isMultiPlay = true;
	    	String audioUrl = "http://audio.lessons.example/a/" + url;
	    	getMedia(audioUrl);
	    }
	    
	    @JavascriptInterface
	    public void stopAudio() {
			// Cancels any pending completion callback first. Otherwise, a clip that has already
			// ended could still trigger mediaComplete or playNext after a stop.
			if (musicRunnable != null) {
				mHandler.removeCallbacks(musicRunnable);
			}

			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
	    }
	    
	    @JavascriptInterface
	    public int getAdd(int a) {
	        Log.i("sdfasdf", a + "");
	        return a;
	    }
	    
	    @JavascriptInterface
	    public void getLog(String str) {
	        Log.e("LOG", str);
	    }
	    
	    @JavascriptInterface
	    public String getLesstonContent() {
		    // Builds the user JSON with single-quoted fields from the current account id and role
		    // id, with every other field set to '0'. It then posts this with the current section
		    // and unit ids. The server reply is returned to the page synchronously.
		    String roleId = RoleServ.getInstance().getYxt().getRoleId();
	    	String jsonUser = "{'accountid':'"+RoleServ.getInstance().getYxt().getAccountId()+"'" +
	    			",'roleId':'"+roleId+"','mobile':'0','classid':'0','classname':'0','schoolid':'0'," +
	    			"'schoolname':'0','username':'0','type':'0'," +
	    			"'orderstate':'0'," +
	    			"'userid':'0','speed':'0'," +
	    			"'grade':'0','version':'0','term':'0'" +
	    "}";
	    String json = englishRequestToServer.doPost("lesson/lessonBodyContent", "sid", String.valueOf(sectionId), "uid",String.valueOf(unitid),"jsonUser", jsonUser, "mobileType", "android");
		return json;
		    
	    }

	    @JavascriptInterface
	    public void getLessonParsing(String cid) {
	    	Log.e("LOG", "getLessonParsing");
	    	// cid is stored before the page switch, because the loaded parsing page reads it back
	    	// through getLessonParsingContent.
	    	this.cid = cid;
	    	
	    	mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					webView.loadUrl("file:///android_asset/html/lesson_parsing.html");
					webLoadWait();
					 Log.e("LOG", "getLessonParsing2");
				}
			});
	    	

	    }
	    
	    @JavascriptInterface
	    public String getLessonParsingContent() {
	    	Log.e("LOG", "getLessonParsingContent");
	    	String conid = cid;
	    	// Uses the cid stored by the most recent getLessonParsing call. Before any such call
	    	// it is null.
	    	String json = englishRequestToServer.doPost("lessonManager/toShowLessonParsing", "conid", conid);
    	    return json;
		    
	    }
	    @JavascriptInterface
	    public void getLessonTarget(final String vid) {
    		// The parameter shadows the field. this.vid stores it for getLessonTargetContent,
    		// which the loaded target page calls.
    		this.vid = vid;
	    	mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					webView.loadUrl("file:///android_asset/lesson_studytarget.html");
					webLoadWait();
					Log.e("LOG", "getLessonTarget");
				}
			});
    		
	    }
	    
	    @JavascriptInterface
	    public String getLessonTargetContent() {
    		try {
				// vid is parsed as an integer section id. Any failure, such as a null or
				// non-numeric vid or a missing section, returns a fixed message instead of
				// content.
				final EngSection section = settingManagerService.getEngSectionById(Integer.valueOf(vid));
				return section.getContent();
			} catch (Exception e) {
				return "内容加载出现问题";
			}
	    }
	    
	    @JavascriptInterface
	    public void getLessonListen(String tid,String fromId) {
    		Log.e("LOG", "getLessonListenContent");

	    	// Both ids are stored before the page switch, because the loaded listen page fetches
	    	// its content with them.
	    	this.tid = tid;
	    	this.fromId = fromId;
	    	mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					webView.loadUrl("file:///android_asset/html/lesson_listencontent.html");
					webLoadWait();
					Log.e("LOG", "getLessonListenContent");
				}
			});
    		
	    }
	    
	    @JavascriptInterface
	    public String getLessonListenContent() {
    		Log.e("LOG", "getLessonListenContent");
    	    String json = englishRequestToServer.doPost("lesson/listenBodyContent", "tid",tid,"fromid",fromId);
    	    return json;
		    
	    }
	    
	    @JavascriptInterface
	    public String getBaseUrl() {
    	    // Gives page scripts the fixed base address of the mobile service.
    	    return "https://api.lessons.example/mobileservice";
    	    
	    }
	    
	    @JavascriptInterface
	    public String getJsonVoice() {
    	    // Fixed JSON array of fourteen entries that all share tid 1. Their j values run from 0
    	    // to 13.
    	    String json = "[{'v':'47cbac2b2d094fc782af418b2b4a959e','p':'null','j':'0','tid':'1'},"+
    	                              "{'v':'ae9d42e8e31e4be7afe4b414ec937844','p':'null','j':'1','tid':'1'},"+
    	                              "{'v':'7eaa7c20f738499a9cdd0ed33d236a34','p':'null','j':'2','tid':'1'},"+
    	                              "{'v':'cf50941bbc7b4648a37bf7a0e9d1df53','p':'null','j':'3','tid':'1'},"+
    	                              "{'v':'3fd4f7914d34493fb53d5b4656f3322b','p':'null','j':'4','tid':'1'},"+
    	                              "{'v':'f61aa5d29df34064ad0a97e281d58a2d','p':'null','j':'5','tid':'1'},"+
    	                              "{'v':'5492f41b1336487eb02c9190152e67d2','p':'null','j':'6','tid':'1'},"+
    	                              "{'v':'468e7eb714284ba5bc0cdca52694c16d','p':'null','j':'7','tid':'1'},"+
    	                              "{'v':'4c4bbddecefb4cb386c2a7ce812b6ca6','p':'null','j':'8','tid':'1'},"+
    	                              "{'v':'4fa292a4f6234e3aa40ae9d10c08cb4b','p':'null','j':'9','tid':'1'},"+
    	                              "{'v':'f8ef9137dec749288d3798b90df163ba','p':'null','j':'10','tid':'1'},"+
    	                              "{'v':'5b383c3bc9464a82940a789eb355fe6e','p':'null','j':'11','tid':'1'},"+
    	                              "{'v':'be4f0742373e4a99ade26a5ce4052f4b','p':'null','j':'12','tid':'1'},"+
    	                              "{'v':'75e5091a966f4e0f9d46a09e838bdb42','p':'null','j':'13','tid':'1'}]";
    	    return json;
    	    
	    }
	    
	    

	}
	 
	/** 
     * 注册拨打电话等 广播监听处理类
     */  
	    public void registerReceiver(MediaPlayer dialog) {    
	    	phoneReceiver = new PhoneReceiver(dialog);  
	        IntentFilter filter = new IntentFilter();    
	        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");    
	        filter.addAction("android.intent.action.PHONE_STATE");    
	        registerReceiver(phoneReceiver, filter);    
	    }    
	    

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		
		/**
		 * 让溢出菜单显示图标
		 */
		@Override		
		public boolean onMenuOpened(int featureId, Menu menu) {		
			// Only for the action bar's MenuBuilder, it calls a hidden method by reflection so
			// that overflow items show their icons. Any failure is ignored, and the menu opens as
			// usual.
			if(featureId == Window.FEATURE_ACTION_BAR && menu != null){		
			    if (menu.getClass().getSimpleName().equals("MenuBuilder")){
					try{		
					    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);		
					    m.setAccessible(true);		
					    m.invoke(menu, true);		
					}catch (Exception e) {		
					}		
			    }		
			}		
			return super.onMenuOpened(featureId, menu);		
		}		
		@SuppressLint("NewApi")
		private void setOverflowShowingAlways(){		
			try {		
				// Clears the cached permanent-menu-key flag by reflection, so the action bar shows
				// an overflow button even on devices with a menu key.
				ViewConfiguration config = ViewConfiguration.get(this);		
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");		
				menuKeyField.setAccessible(true);		
				menuKeyField.setBoolean(config, false);		
			} catch (Exception e) {		
				e.printStackTrace();		
			}		
		}		

		 
		@Override
		protected void onDestroy() {
			// Releases the player, drops any pending continuation so that it cannot call into the
			// destroyed WebView, and unregisters both receivers.
			super.onDestroy();
			/** * 如果注册了 广播过滤条件监听下拨电话 则 需要这么做 * */
	        if (phoneReceiver != null) {    
	            unregisterReceiver(phoneReceiver);    
	        } 
	        
	        if(mMediaPlayer != null){
	        	mMediaPlayer.release();
	        	mMediaPlayer = null;
	        }
	        
	        if(musicRunnable != null){
	        	mHandler.removeCallbacks(musicRunnable);
	        }
	        
	        if(innerReceiver != null){
	        	unregisterReceiver(innerReceiver);
	        }
	        
	        Log.e("WebActivity", "onDestroy~~~~~~~~~~~~");
	        
		}

		public boolean onOptionsItemSelected(MenuItem item) {
			// Toggles the top bar and spinner together. The item title names the action the next
			// tap will perform.
			if (item.getItemId() == R.id.action_settings) {
				Log.i("", "点击了");
				if (topBar.getVisibility() == View.VISIBLE ) {
					mySpinnerTop.setVisibility(View.GONE);
					topBar.setVisibility(View.GONE);
					item.setTitle("退出全屏");

				} else {
					mySpinnerTop.setVisibility(View.VISIBLE);
					topBar.setVisibility(View.VISIBLE);
					item.setTitle("全屏");
				}
				mHandler.removeCallbacks(runnable);
				mHandler.postDelayed(runnable, 6000);
				

			} 
			return super.onOptionsItemSelected(item);
		 }
		
	@Override  
		    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		        // The Back key moves through WebView history first, and only when there is none
		        // left does it fall through to the default handling.
		        if ((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()){  
		            webView.goBack();  
		            return true;  
		        }  
		  
		        return super.onKeyDown(keyCode, event);  
		    } 
			
			/**
			 * Maps "error" to 3 and "exception" to 5, the codes mHandler2 turns into toasts. Any
			 * other string gives 0, which mHandler2 ignores.
			 */
			public int Toast(String str)
			{
				if(str.equals("error")){
					return SERVER_ERROR;
				}else if(str.equals("exception")){
					return SERVER_EXCEPTION;
				}
				return 0;
			}
			
			@Override  
		    public void onActivityResult(int requestCode, int resultCode, Intent data) {     
		        super.onActivityResult(requestCode, resultCode, data);     
		    	// Only the unit chooser's request 5000 returning 5001 reloads lessons. Any other
		    	// result leaves the current page as it is.
		    	if (requestCode == 5000) {
					switch (resultCode) {
					case 5001:
						initLesson();
						break;

					default:
						break;
					}
				}
		    }
			
	/**
	 * Detects a Home press through the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS. Other reasons,
	 * or a missing reason, are ignored.
	 */
	class InnerRecevier extends BroadcastReceiver 
	{  
	    final String SYSTEM_DIALOG_REASON_KEY = "reason";  
	  
	    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";  
	  
	    @Override  
	    public void onReceive(Context context, Intent intent) 
	    {  
	        String action = intent.getAction();  
	        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) 
	        {  
	            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);  
	            if (reason != null) 
	            {  
	                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
	                {  
	                    // 表示按了home键,程序到了后台  
	                	isHome = true;
	                	// Closes the current statistics record and flags isHome, so that onResume
	                	// opens a new record when the user returns.
	                	statsUpdate();
	                }  
	            }  
	        }  
	    }  
	}

	@Override
	public void statsSend() {
		// mHandler2, which the helper was built with, stores the returned record id from message
		// 800. statsUpdate needs that id.
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 205);
	}

	@Override
	public void statsUpdate() {
		// Skipped until an id has arrived, so an update before the send completes has no effect.
		if(statisticId != null){
			helper.appStatisticUpdate(801, statisticId);
		}
	}
	
	@Override  
	public void onBackPressed() {
		// Updates statistics before the default back handling, which finishes the activity.
		statsUpdate();
		super.onBackPressed();
	}
	
}
