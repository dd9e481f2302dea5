/*
 * Sends a suggestion, either typed text or an image picked from the gallery or taken with the
 * camera, to the server as an XMPP IQ. Either way the payload goes into the static
 * suggestionContent first, and a SendSuggestion thread then wraps it in a SuggestIQ and hands it
 * to UserServ. Image results come back through onActivityResult, with request code 1 for the
 * gallery and 2 for the camera. There the image is decoded to a Bitmap and turned into a string by
 * ImageUtils before sending.
 */
package com.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.activity.profile.NewProfileActivity;
import com.app.adapter.ChatMsgViewAdapter;
import com.app.connect.ImageUtils;
import com.app.connect.XMPPTool;
import com.app.core.BaseActivity;
import com.app.core.CommonIQ;
import com.app.core.UserServ;
import com.app.packet.SendSuggestListener;
import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.widget.ChatInputArea;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class SuggestActivity extends BaseActivity {
	/**
	 * Static and shared by every instance; each onCreate replaces it with a new adapter over an
	 * empty list.
	 */
	private static ChatMsgViewAdapter adapter;
	/**
	 * Static listener shared across instances; onCreate gives it this instance's
	 * finishSendHandler, so the most recently created screen's handler is the one it holds.
	 */
	public static SendSuggestListener suggestListener = new SendSuggestListener();
	private TopNavigationBar topBar;
	private RelativeLayout relativeLayout;
	private ChatInputArea bannerView;
	private ListView listView;
	private Handler finishSendHandler = new Handler();
	/**
	 * Written on the UI thread and read by SendSuggestion when its thread runs, not when the
	 * Runnable is created.
	 */
	private static String suggestionContent = "";
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.suggest_activity);
		bannerView = (ChatInputArea) findViewById(R.id.suggest_chatbanner);
		topBar = (TopNavigationBar) findViewById(R.id.suggest_topbar);
		relativeLayout = (RelativeLayout) findViewById(R.id.suggest_layout);
		listView = (ListView) findViewById(R.id.suggest_list);
		context = this;

		topBar.getLeftButton().setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SuggestActivity.this.finish();
					}
				});
		topBar.getRightButton().setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								NewProfileActivity.class);

						// The instance lookup comes before the static username read; its return
						// value is not used.
						UserServ.getInstance(context);
						intent.putExtra("HiNum", UserServ.getUsername());
						startActivity(intent);
					}
				});
		adapter = new ChatMsgViewAdapter(this, new ArrayList<Bundle>(), null, null, bannerView, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					int last = listView.getLastVisiblePosition();
					// True only when the last visible position is two past the adapter's final
					// index, e.g. 5 items gives position 6.
					if (last == adapter.getCount() + 1) {
						int l = adapter.getCount() - 1;
						String date = "";
						if (adapter.getCount() > 0) {
							@SuppressWarnings("unchecked")
							Map<String, String> map = (Map<String, String>) adapter
									.getItem(l);
							date = map.get("date");
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		bannerView.setRootParent(relativeLayout);
		bannerView.setOnBtnClickListener(new ChatInputArea.OnBtnClickListener() {
			@Override
			public void OnBtnBurnClick(boolean bl) {

			}

			@Override
			public void onSendButtonClick(String content,
					Map<String, Object> map) {
				suggestionContent = content;
				new Thread(new SendSuggestion()).start();
			}

			@Override
			public void OnBtnPhotoClick() {
				Intent intent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// The camera writes its full image to suggestion.jpg in external storage;
				// onActivityResult case 2 reads back that same path.
				intent.putExtra(
						"output",
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"suggestion.jpg")));
				startActivityForResult(intent, 2);
			}

			@Override
			public void OnBtnImageClick() {
				Intent intent = new Intent("android.intent.action.PICK", null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
			}

			@Override
			public void onBtnModelClick() {

			}
		});
		bannerView.setRecordListener(new ChatInputArea.RecordListener() {
			@Override
			public void onFinishedRecord(boolean arg0, String arg1, int arg2,
					Map<String, Object> arg3) {

			}

			@Override
			public void onBeginRecord() {

			}
		});
		suggestListener.setHandler(finishSendHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 相册处理
			// Only a null Intent is filtered here; resultCode is not checked for gallery picks.
			if (data != null) {
				uploadImage(data.getData());
			}
			break;
		case 2:// 拍照处理
			// Camera results are sent only on RESULT_OK, because the file is read from the fixed
			// path rather than from data.
			if (resultCode == RESULT_OK) {
				uploadImage(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/suggestion.jpg")));
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void uploadImage(Uri imageUri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
					imageUri);
			suggestionContent = ImageUtils.bitmaptoString(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If decoding throws, suggestionContent is not reassigned, so this check tests whatever
		// value it already held.
		if (!suggestionContent.equals("")) {
			new Thread(new SendSuggestion()).start();
		}
	}

	/**
	 * Runs off the UI thread so the network send does not block it; any exception is printed and
	 * the suggestion is dropped.
	 */
	private class SendSuggestion implements Runnable {

		@Override
		public void run() {
			try {
				SuggestIQ suggestIQ = new SuggestIQ(suggestionContent);
				UserServ userServ = UserServ
						.getInstance(getApplicationContext());
				userServ.sendPacket(suggestIQ);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a local message Bundle and shows it, doing nothing when text is empty. duration is
	 * stored only when positive, and maximageurl only when the map has it. The Bundle is saved as
	 * both a message and a linker before being appended, and the list then scrolls to its last
	 * row.
	 */
	private void sendSuggestion(String text, Map<String, Object> map,
			String type, int duration) {
		if (text.length() > 0) {
			Bundle b = new Bundle();
			b.putString("id", UUID.randomUUID().toString());
			b.putString("from_accId", UserServ.getUsername());
			b.putString("to_accId", "");
			b.putString("linker", "");
			b.putString("type", type);
			if (duration > 0) {
				b.putString("duration", String.valueOf(duration));
			}
			b.putString("text", text);
			b.putString("date", DateUtil.getDate());
			if (map != null) {
				String keyValue = (String) map.get("maximageurl");
				if (keyValue != null) {
					b.putString("maximageurl", keyValue);
				}
			}

			// open must precede the inserts and close follows them; both inserts use the same
			// Bundle.
			DatabaseUtil db = new DatabaseUtil();
			db.open();
			db.insertMsg(b);
			db.insertLinker(b);
			db.close();
			adapter.add(b);
			adapter.notifyDataSetChanged();
			listView.setSelection(listView.getCount() - 1);
		}
	}

	public void initData() {
	}

	// *****************子类*************************************************************
	class SuggestProvider implements IQProvider {
		/**
		 * Name of the end tag that stops parsing.
		 */
		private String elementname;
		/**
		 * Namespace passed through to the resulting CommonIQ.
		 */
		private String xmlns;

		private SuggestProvider(String elementname, String xmlns) {
			this.elementname = elementname;
			this.xmlns = xmlns;
		}

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			int m;
			StringBuffer contents = new StringBuffer();
			for (;;) {
				m = parser.next();
				switch (m) {
				case XmlPullParser.START_TAG:
					contents.append("<" + parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						contents.append(" " + parser.getAttributeName(i)
								+ "=\"" + parser.getAttributeValue(i) + "\" ");
					}
					contents.append(">");
					break;
				case XmlPullParser.TEXT:
					contents.append(StringUtils
							.escapeForXML(parser.getText()));
					break;
				case XmlPullParser.END_TAG:
					if (elementname.equals(parser.getName())) {
						return new CommonIQ(xmlns, contents.toString().trim());
					} else {
						contents.append("</" + parser.getName() + ">");
					}
					break;
				}
			}
		}
	}

	class SuggestIQ extends IQ {

		private String content;
		/**
		 * Field initializers run before the constructor body, so user is already set when setFrom
		 * builds the sender address.
		 */
		private String user = UserServ.getUsername();

		public SuggestIQ(String content) {
			this.setType(IQ.Type.SET);
			this.setFrom(user + "@learnhub.example");
			this.setTo("learnhub.example");
			// The packet id is the current value of XMPPTool.uniqueId at construction time.
			this.setPacketID(XMPPTool.uniqueId);
			this.content = content;

		}

		@Override
		public void setType(Type type) {
			super.setType(IQ.Type.SET);
		}

		@Override
		public String getChildElementXML() {
			StringBuffer bf = new StringBuffer();
			bf.append("<query xmlns=\"com:youxuetong:suggestion\">");
			bf.append("<opinion>").append(StringUtils.escapeForXML(content)).append("</opinion>");
			bf.append("</query>");
			return bf.toString();
		}
	}
}
