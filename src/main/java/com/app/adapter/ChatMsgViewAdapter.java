/*
 * Adapter for one conversation's message list, with each message held as a Bundle keyed by "id",
 * "type", "text", "read", "date" and other keys. getView recycles one row layout through a Holder
 * and uses isMine to pick each row's side. It shows a time line only where the short time changes,
 * and fills exactly one content view according to the type. The sending state lives in the "read"
 * value, which setErrorid and setRecvid update, while upload percentages are kept separately by
 * message id. Taps that open other screens go through the StartActivityListener, so they do
 * nothing once destroy has cleared it.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.imageviewer.ChatTextViewActivity;
import com.app.activity.imageviewer.PhotoViewerActivity;
import com.app.bean.Youxuetong;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.listener.StartActivityListener;
import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.util.FaceConvertUtil;
import com.app.widget.ChatInputArea;
import com.app.widget.SoundButton;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.List;

/**
 * The messages of a conversation (the Bundles of DatabaseUtil): received ones on the left with
 * the other side's avatar (and the sender's name in a group), sent ones on the right with their
 * state ("0" sending, "1" delivered, "2" failed). Text shows its faces, "image" its thumbnail
 * (a tap opens the full picture), "audio" a voice button, "face" the face picture. A tap on a
 * text opens it full screen.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * This is the caller's list, not a copy, so add, deleteRow and destroy change it directly.
	 */
	private final List<Bundle> data;
	private final String avatar;
	private final String name;
	private final ChatInputArea inputArea;
	private final boolean isGroup;
	private StartActivityListener startActivityListener;
	private ListView listView;
	/**
	 * Maps a message id to its upload percent, which getView reads while the message is still
	 * sending.
	 */
	private final Bundle uploadProgress = new Bundle();

	public ChatMsgViewAdapter(Context context, List<Bundle> data, String avatar, String name,
			ChatInputArea inputArea, boolean isGroup) {
		this.context = context;
		this.data = data;
		this.avatar = avatar;
		this.name = name;
		this.inputArea = inputArea;
		this.isGroup = isGroup;
	}

	public void setStartActivityListener(StartActivityListener listener) {
		startActivityListener = listener;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not refresh the list, so the caller must call notifyDataSetChanged.
	 */
	public void add(Bundle msg) {
		data.add(msg);
	}

	/** Removes the message at the position from the list and the store. */
	public void del(int position) {
		// A position out of range is ignored, and nothing is removed from either the list or the
		// store.
		if (position < 0 || position >= data.size()) {
			return;
		}
		Bundle msg = data.remove(position);
		new DatabaseUtil().delMsg(msg.getString("id"));
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first row with that id, and only from the list. The store and the display
	 * stay as they are until the caller refreshes.
	 */
	public void deleteRow(String id) {
		Bundle msg = getMsg(id);
		if (msg != null) {
			data.remove(msg);
		}
	}

	public Bundle getMsg(String id) {
		for (Bundle msg : data) {
			if (id != null && id.equals(msg.getString("id"))) {
				return msg;
			}
		}
		return null;
	}

	private void setRead(String id, String read) {
		Bundle msg = getMsg(id);
		if (msg != null) {
			msg.putString("read", read);
		}
	}

	/** The message could not be sent. */
	public void setErrorid(String id) {
		setRead(id, "2");
	}

	/** The server has received the message. */
	public void setRecvid(String id) {
		setRead(id, "1");
	}

	/** Percent of an image message's picture uploaded so far. */
	public void onUploadImageTransferred(String id, int percent) {
		uploadProgress.putInt(id, percent);
		notifyDataSetChanged();
	}

	/**
	 * This also clears the caller's list, because it is the same object.
	 */
	public void destroy() {
		data.clear();
		uploadProgress.clear();
		listView = null;
		startActivityListener = null;
	}

	private boolean isMine(Bundle msg) {
		Youxuetong me = RoleServ.getInstance().getYxt();
		String read = msg.getString("read");
		// A message is mine when both the role id and the account id match the sender, or when
		// read holds a sending state. For example, a row with read "2" is drawn on the right even
		// if it carries another sender's ids.
		if (me.getRoleId() != null && me.getRoleId().equals(msg.getString("fromId"))
				&& me.getAccountId() != null && me.getAccountId().equals(msg.getString("from_accId"))) {
			return true;
		}
		return "0".equals(read) || "1".equals(read) || "2".equals(read);
	}

	private static class Holder {
		TextView time, name, state, text;
		ImageView avatarLeft, avatarRight, image;
		SoundButton sound;
		LinearLayout body, bubbleRow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_msg, parent, false);
			h = new Holder();
			h.time = (TextView) convertView.findViewById(R.id.chat_time);
			h.name = (TextView) convertView.findViewById(R.id.chat_name);
			h.state = (TextView) convertView.findViewById(R.id.chat_state);
			h.text = (TextView) convertView.findViewById(R.id.chat_text);
			h.avatarLeft = (ImageView) convertView.findViewById(R.id.chat_avatar_left);
			h.avatarRight = (ImageView) convertView.findViewById(R.id.chat_avatar_right);
			h.image = (ImageView) convertView.findViewById(R.id.chat_image);
			h.sound = (SoundButton) convertView.findViewById(R.id.chat_sound);
			h.body = (LinearLayout) convertView.findViewById(R.id.chat_body);
			h.bubbleRow = (LinearLayout) convertView.findViewById(R.id.chat_bubble_row);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		final Bundle msg = data.get(position);
		boolean mine = isMine(msg);
		String date = msg.getString("date");
		String previous = position > 0 ? data.get(position - 1).getString("date") : null;
		String shownTime = DateUtil.getShorTime(date);
		// The time line shows only when this row's short time is non-empty and differs from the
		// previous row's, so consecutive messages with the same short time show it once. For the
		// first row, the previous date is null.
		h.time.setVisibility(shownTime.length() > 0 && !shownTime.equals(DateUtil.getShorTime(previous)) ? View.VISIBLE : View.GONE);
		h.time.setText(shownTime);

		// INVISIBLE rather than GONE keeps the unused avatar's space, so bubbles line up on both
		// sides.
		h.avatarLeft.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
		h.avatarRight.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
		h.body.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		h.bubbleRow.setGravity((mine ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		// Only one-to-one chats load the other side's avatar. Group rows and rows with an empty
		// avatar use the default head.
		if (!mine && avatar != null && avatar.length() > 0 && !isGroup) {
			ImageLoader.getInstance().displayImage(avatar, h.avatarLeft, MyApplication.getInstance().getDefaultHeadOptions());
		} else if (!mine) {
			h.avatarLeft.setImageResource(R.drawable.defaulthead);
		}
		h.name.setVisibility(!mine && isGroup ? View.VISIBLE : View.GONE);
		// Uses the conversation name when the message has no fromName.
		h.name.setText(msg.getString("fromName", name));

		String read = msg.getString("read");
		if (mine && "2".equals(read)) {
			h.state.setText("发送失败");
		} else if (mine && "0".equals(read)) {
			int percent = uploadProgress.getInt(msg.getString("id"), -1);
			// A value from 0 to 99 shows the percent, so 45 gives "45%". No entry (-1), or 100 and
			// above, shows 发送中.
			h.state.setText(percent >= 0 && percent < 100 ? percent + "%" : "发送中");
		} else {
			h.state.setText("");
		}

		String type = msg.getString("type", "text");
		final String text = msg.getString("text", "");
		// Every content view and click listener is reset first, because a recycled row may still
		// hold another type's views and a previous message's tap handler.
		h.text.setVisibility(View.GONE);
		h.image.setVisibility(View.GONE);
		h.sound.setVisibility(View.GONE);
		h.text.setOnClickListener(null);
		h.image.setOnClickListener(null);
		if ("image".equals(type)) {
			h.image.setVisibility(View.VISIBLE);
			// For images, text holds the thumbnail as Base64, and a failed decode leaves the view
			// with no bitmap.
			h.image.setImageBitmap(decodeThumbnail(text));
			final String url = msg.getString("maximageurl");
			h.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a full-size URL or a listener, the tap does nothing.
					if (url != null && startActivityListener != null) {
						Bundle extras = new Bundle();
						extras.putString("url", url);
						startActivityListener.onStartActivity(PhotoViewerActivity.class, extras);
					}
				}
			});
		} else if ("audio".equals(type)) {
			h.sound.setVisibility(View.VISIBLE);
			h.sound.setChatInputArea(inputArea);
			h.sound.setIsComeMsg(!mine);
			// The voice button receives the message id and the Base64 sound data taken from text.
			h.sound.setVoice64(msg.getString("id"), text);
			h.sound.setSoundSec(msg.getString("duration", "0"));
		} else if ("face".equals(type)) {
			Drawable face = facePicture(text);
			if (face != null) {
				h.image.setVisibility(View.VISIBLE);
				h.image.setImageDrawable(face);
			} else {
				h.text.setVisibility(View.VISIBLE);
				h.text.setText("[动态表情]");
			}
		} else {
			h.text.setVisibility(View.VISIBLE);
			h.text.setText(FaceConvertUtil.getSpannedfromStr(text));
			h.text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (startActivityListener != null) {
						Bundle extras = new Bundle();
						extras.putString("text", text);
						startActivityListener.onStartActivity(ChatTextViewActivity.class, extras);
					}
				}
			});
		}
		return convertView;
	}

	private static Bitmap decodeThumbnail(String base64) {
		try {
			// Invalid Base64 throws IllegalArgumentException, which is caught below. Bytes that
			// are not an image make decodeByteArray return null.
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** The picture of a face message ("group:id"), from the faces/&lt;group&gt; assets. */
	private Drawable facePicture(String text) {
		int colon = text.indexOf(':');
		// With no colon, or a colon at the very start, there is no group, so there is no picture.
		if (colon <= 0) {
			return null;
		}
		String group = text.substring(0, colon);
		String id = text.substring(colon + 1);
		try {
			String[] files = context.getAssets().list("faces/" + group);
			for (String file : files == null ? new String[0] : files) {
				// Matching the id plus a dot means "1" picks "1.png" but not "12.png". The first
				// match in the listed order wins.
				if (file.startsWith(id + ".")) {
					InputStream in = context.getAssets().open("faces/" + group + "/" + file);
					try {
						return Drawable.createFromStream(in, file);
					} finally {
						// The stream is closed once the drawable is built, whether or not creating
						// it threw.
						in.close();
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends in null, so the row shows the [动态表情] placeholder.
			e.printStackTrace();
		}
		return null;
	}
}
