/*
 * Turns bracketed face codes such as "[/微笑]" in chat text into pictures, and back. replaceFace2Img
 * splits a string at '[' and ']' into text and face segments held in two queues. It then
 * interleaves them, swapping each known face for an HTML img tag from mapface or a string from
 * mapStr2Emoji. getSpannedfromStr and getExpressionString instead lay an ImageSpan over each face
 * found in mapface2. The two emoji maps are filled only by initEmojiHelper, so replaceEmoji2Str
 * maps nothing until that has run; isAllFaceContent and delLastFace consult only mapface.
 */
package com.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.app.core.MyApplication;
import com.altavio.youxuetong.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConvertUtil {
	/**
	 * Filled once from EmojHelper by initEmojiHelper; mapStr2Emoji backs face lookups in
	 * replaceFace2Img, and mapEmoji2Str backs replaceEmoji2Str.
	 */
	private static Map<String, String> mapStr2Emoji = new HashMap<String, String>();
	private static Map<String, String> mapEmoji2Str = new HashMap<String, String>();

	/**
	 * Face code to an HTML img tag whose src is the decimal drawable id, followed by a space.
	 * imageGetter parses that src back into an id, so the tag format and the parse must stay in
	 * step.
	 */
	private static Map<String, String> mapface = new HashMap<String, String>();
	/**
	 * Holds the same codes mapped straight to drawable ids, for the span path. A face added to one
	 * map must also be added to the other, or the two render paths disagree.
	 */
	private static Map<String, Integer> mapface2;
	static {
		mapface.put("[/白眼]", "<img src=\"" + R.drawable.emotion00 + "\" /> ");
		mapface.put("[/拜拜]", "<img src=\"" + R.drawable.emotion01 + "\" /> ");
		mapface.put("[/鄙视]", "<img src=\"" + R.drawable.emotion02 + "\" /> ");
		mapface.put("[/闭嘴]", "<img src=\"" + R.drawable.emotion03 + "\" /> ");
		mapface.put("[/吃惊]", "<img src=\"" + R.drawable.emotion04 + "\" /> ");
		mapface.put("[/大哭]", "<img src=\"" + R.drawable.emotion05 + "\" /> ");
		mapface.put("[/大笑]", "<img src=\"" + R.drawable.emotion06 + "\" /> ");
		mapface.put("[/得意]", "<img src=\"" + R.drawable.emotion07 + "\" /> ");
		mapface.put("[/发呆]", "<img src=\"" + R.drawable.emotion08 + "\" /> ");
		mapface.put("[/发怒]", "<img src=\"" + R.drawable.emotion09 + "\" /> ");
		mapface.put("[/奋斗]", "<img src=\"" + R.drawable.emotion10 + "\" /> ");
		mapface.put("[/尴尬]", "<img src=\"" + R.drawable.emotion11 + "\" /> ");
		mapface.put("[/鼓掌]", "<img src=\"" + R.drawable.emotion12 + "\" /> ");
		mapface.put("[/哈欠]", "<img src=\"" + R.drawable.emotion13 + "\" /> ");
		mapface.put("[/害羞]", "<img src=\"" + R.drawable.emotion14 + "\" /> ");
		mapface.put("[/坏笑]", "<img src=\"" + R.drawable.emotion15 + "\" /> ");
		mapface.put("[/饥饿]", "<img src=\"" + R.drawable.emotion16 + "\" /> ");
		mapface.put("[/惊恐]", "<img src=\"" + R.drawable.emotion17 + "\" /> ");
		mapface.put("[/可爱]", "<img src=\"" + R.drawable.emotion18 + "\" /> ");
		mapface.put("[/哭]", "<img src=\"" + R.drawable.emotion19 + "\" /> ");
		mapface.put("[/酷]", "<img src=\"" + R.drawable.emotion20 + "\" /> ");
		mapface.put("[/快哭了]", "<img src=\"" + R.drawable.emotion21 + "\" /> ");
		mapface.put("[/冷汗]", "<img src=\"" + R.drawable.emotion22 + "\" /> ");
		mapface.put("[/难过]", "<img src=\"" + R.drawable.emotion23 + "\" /> ");
		mapface.put("[/敲打]", "<img src=\"" + R.drawable.emotion24 + "\" /> ");
		mapface.put("[/亲亲]", "<img src=\"" + R.drawable.emotion25 + "\" /> ");
		mapface.put("[/糗大了]", "<img src=\"" + R.drawable.emotion26 + "\" /> ");
		mapface.put("[/色]", "<img src=\"" + R.drawable.emotion27 + "\" /> ");
		mapface.put("[/衰]", "<img src=\"" + R.drawable.emotion28 + "\" /> ");
		mapface.put("[/睡]", "<img src=\"" + R.drawable.emotion29 + "\" /> ");
		mapface.put("[/偷笑]", "<img src=\"" + R.drawable.emotion30 + "\" /> ");
		mapface.put("[/吐舌]", "<img src=\"" + R.drawable.emotion31 + "\" /> ");
		mapface.put("[/挖鼻屎]", "<img src=\"" + R.drawable.emotion32 + "\" /> ");
		mapface.put("[/微笑]", "<img src=\"" + R.drawable.emotion33 + "\" /> ");
		mapface.put("[/委屈]", "<img src=\"" + R.drawable.emotion34 + "\" /> ");
		mapface.put("[/邪恶]", "<img src=\"" + R.drawable.emotion35 + "\" /> ");
		mapface.put("[/疑问]", "<img src=\"" + R.drawable.emotion36 + "\" /> ");
		mapface.put("[/右哼哼]", "<img src=\"" + R.drawable.emotion37 + "\" /> ");
		mapface.put("[/晕]", "<img src=\"" + R.drawable.emotion38 + "\" /> ");
		mapface.put("[/咒骂]", "<img src=\"" + R.drawable.emotion39 + "\" /> ");
		mapface.put("[/抓狂]", "<img src=\"" + R.drawable.emotion40 + "\" /> ");
		mapface.put("[/左哼哼]", "<img src=\"" + R.drawable.emotion41 + "\" /> ");
		mapface2 = new HashMap<String, Integer>();
		mapface2.put("[/白眼]", R.drawable.emotion00);
		mapface2.put("[/拜拜]", R.drawable.emotion01);
		mapface2.put("[/鄙视]", R.drawable.emotion02);
		mapface2.put("[/闭嘴]", R.drawable.emotion03);
		mapface2.put("[/吃惊]", R.drawable.emotion04);
		mapface2.put("[/大哭]", R.drawable.emotion05);
		mapface2.put("[/大笑]", R.drawable.emotion06);
		mapface2.put("[/得意]", R.drawable.emotion07);
		mapface2.put("[/发呆]", R.drawable.emotion08);
		mapface2.put("[/发怒]", R.drawable.emotion09);
		mapface2.put("[/奋斗]", R.drawable.emotion10);
		mapface2.put("[/尴尬]", R.drawable.emotion11);
		mapface2.put("[/鼓掌]", R.drawable.emotion12);
		mapface2.put("[/哈欠]", R.drawable.emotion13);
		mapface2.put("[/害羞]", R.drawable.emotion14);
		mapface2.put("[/坏笑]", R.drawable.emotion15);
		mapface2.put("[/饥饿]", R.drawable.emotion16);
		mapface2.put("[/惊恐]", R.drawable.emotion17);
		mapface2.put("[/可爱]", R.drawable.emotion18);
		mapface2.put("[/哭]", R.drawable.emotion19);
		mapface2.put("[/酷]", R.drawable.emotion20);
		mapface2.put("[/快哭了]", R.drawable.emotion21);
		mapface2.put("[/冷汗]", R.drawable.emotion22);
		mapface2.put("[/难过]", R.drawable.emotion23);
		mapface2.put("[/敲打]", R.drawable.emotion24);
		mapface2.put("[/亲亲]", R.drawable.emotion25);
		mapface2.put("[/糗大了]", R.drawable.emotion26);
		mapface2.put("[/色]", R.drawable.emotion27);
		mapface2.put("[/衰]", R.drawable.emotion28);
		mapface2.put("[/睡]", R.drawable.emotion29);
		mapface2.put("[/偷笑]", R.drawable.emotion30);
		mapface2.put("[/吐舌]", R.drawable.emotion31);
		mapface2.put("[/挖鼻屎]", R.drawable.emotion32);
		mapface2.put("[/微笑]", R.drawable.emotion33);
		mapface2.put("[/委屈]", R.drawable.emotion34);
		mapface2.put("[/邪恶]", R.drawable.emotion35);
		mapface2.put("[/疑问]", R.drawable.emotion36);
		mapface2.put("[/右哼哼]", R.drawable.emotion37);
		mapface2.put("[/晕]", R.drawable.emotion38);
		mapface2.put("[/咒骂]", R.drawable.emotion39);
		mapface2.put("[/抓狂]", R.drawable.emotion40);
		mapface2.put("[/左哼哼]", R.drawable.emotion41);
	}

	static final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id;
			try {
				// The src must be an integer resource id, as mapface writes it; any other src
				// prints the exception and returns null.
				id = Integer.parseInt(source);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				return null;
			}
			@SuppressWarnings("deprecation")
			Drawable d = MyApplication.getInstance().getResources()
					.getDrawable(id);
			// Bounds are 16 px smaller than the intrinsic size in each dimension, e.g. a 64x64
			// drawable is drawn at 48x48.
			d.setBounds(0, 0, d.getIntrinsicWidth() - 16,
					d.getIntrinsicHeight() - 16);
			return d;
		}
	};

	/**
	 * Null gives an empty SpannableString rather than an exception; other text goes through
	 * getExpressionString with the application context.
	 */
	public static SpannableString getSpannedfromStr(String src) {
		if (null == src) {
			return new SpannableString("");
		}
		// The text is not parsed as markup, so "<" in user text is shown as typed.
		return getExpressionString(MyApplication.getInstance()
				.getApplicationContext(), src);
	}

	/**
	 * Runs while mapStr2Emoji is empty. If EmojHelper throws, the exception is printed and the
	 * maps stay as they were, so a later call tries again. The helper is closed in finally whether
	 * loading worked or not.
	 */
	public static void initEmojiHelper() {
		if (mapStr2Emoji.size() == 0 || mapStr2Emoji.size() == 0) {
			EmojHelper helper = null;
			try {
				helper = new EmojHelper();
				mapStr2Emoji.putAll(helper.getMapstr2emoji());
				mapEmoji2Str.putAll(helper.getMapemoji2str());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (helper != null)
					helper.close();
			}
		}
	}

	/**
	 * Null input returns null. Example: "ab[/微笑]cd" splits into text "ab", face "[/微笑]" and text
	 * "cd". The first split was at '[', so iStatus is 1 and output is text first: "ab", the img
	 * tag, then "cd".
	 */
	public static String replaceFace2Img(String src) {
		initEmojiHelper();
		if (src == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		try {
			// Each queue keeps at most 50 segments; offer on a full ArrayBlockingQueue returns
			// false, so later segments are not kept.
			Queue<String> queue = new ArrayBlockingQueue<String>(50);
			Queue<String> face_queue = new ArrayBlockingQueue<String>(50);
			char[] chars = src.toCharArray();
			StringBuffer substr = new StringBuffer();
			int iStatus = -1;// -1:decode not begin;0:decode start with face;1:decode start with text
			boolean lastIsFace = false;// last bracket is face end ?
			boolean needSplit = false;// a bracket was read, close the current segment
			// A '[' is not appended when read: it becomes the first char of the next segment once
			// the split is done. A ']' stays at the end of the segment it closes.
			for (char c : chars) {
				if (needSplit) {
					if (lastIsFace) {
						// A face segment not starting with '[' follows a face segment; an empty
						// text keeps the two queues alternating.
						if (iStatus != -1 && !substr.toString().startsWith("[")) {
							queue.offer("");
						}
						face_queue.offer(substr.toString());
						substr = new StringBuffer();
						if (iStatus == -1) {
							needSplit = false;
							iStatus = 0;
						} else {
							needSplit = false;
						}
					} else {
						// A segment starting with '[' follows a text segment; an empty face keeps
						// the two queues alternating.
						if (substr.toString().startsWith("[")) {
							face_queue.offer("");
						}
						queue.offer(substr.toString());
						substr = new StringBuffer();
						substr.append('[');
						if (iStatus == -1) {
							needSplit = false;
							iStatus = 1;
						} else {
							needSplit = false;
						}
					}
				}
				if (c == '[') {
					lastIsFace = false;
					needSplit = true;
				} else if (c == ']') {
					lastIsFace = true;
					needSplit = true;
					substr.append(c);
				} else {
					substr.append(c);
				}
			}
			// The last segment counts as a face only if it is fully bracketed; otherwise it is
			// text, so a trailing "[/微笑" stays plain.
			if (substr.toString().startsWith("[")
					&& substr.toString().endsWith("]")) {
				face_queue.offer(substr.toString());
			} else {
				queue.offer(substr.toString());
			}
			Set<String> faces = new HashSet<String>();
			if (!face_queue.isEmpty()) {
				Iterator<String> it = face_queue.iterator();
				while (it.hasNext()) {
					faces.add(it.next());
				}
			}
			// No split happened, so the whole input is one text segment and is returned as is; an
			// empty input yields "".
			if (iStatus == -1) {
				return queue.poll();
			} else if (iStatus == 0) {
				// The first split came from ']', so output starts with a face segment and then
				// alternates with text; leftovers of either queue are appended at the end.
				while (!face_queue.isEmpty()) {
					String face = face_queue.poll();
					// mapface is checked first, then mapStr2Emoji; a segment found in neither,
					// like "[abc]", is emitted unchanged.
					String temp = mapface.get(face);
					if (temp == null) {
						temp = mapStr2Emoji.get(face);
					}
					if (temp != null) {
						face = temp;
					}
					sb.append(face);
					if (!queue.isEmpty()) {
						sb.append(queue.poll());
					}
				}
				while (!queue.isEmpty()) {
					sb.append(queue.poll());
				}
			} else if (iStatus == 1) {
				// Output starts with text. Input beginning with '[' also lands here, because the
				// split before its first face queued an empty text; "[/微笑]" alone gives "" and
				// then the img tag.
				while (!queue.isEmpty()) {
					sb.append(queue.poll());
					if (!face_queue.isEmpty()) {
						String face = face_queue.poll();
						String temp = mapface.get(face);
						if (temp == null) {
							temp = mapStr2Emoji.get(face);
						}
						if (temp != null) {
							face = temp;
						}
						sb.append(face);
					}
				}
				while (!face_queue.isEmpty()) {
					String face = face_queue.poll();
					String temp = mapface.get(face);
					if (temp == null) {
						temp = mapStr2Emoji.get(face);
					}
					if (temp != null) {
						face = temp;
					}
					sb.append(face);
				}
			}
		} catch (Exception e) {

		}
		return sb.toString();
	}

	/**
	 * Looks up each single char in mapEmoji2Str. On a hit it appends the mapped text and skips the
	 * following char. If that skipped char is the second to last, the last char is appended as is
	 * and the loop stops. Example, length 4: a hit at index 1 appends its value and then char 3,
	 * and char 2 is not appended. Input that StringUtils.isEmpty accepts gives "".
	 */
	public static String replaceEmoji2Str(String src) {
		if (StringUtils.isEmpty(src)) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		int end = src.length() - 1, start = end - 1;
		for (int i = 0; i <= end; i++) {
			String temp = src.substring(i, i + 1);
			String value = mapEmoji2Str.get(temp);
			if (!StringUtils.isEmpty(value)) {
				sb.append(value);
				if ((i + 1) == start) {
					sb.append(src.charAt(end));
					break;
				}
				i += 1;
			} else {
				sb.append(temp.charAt(0));
			}
		}
		return sb.toString();
	}

	/**
	 * Checks prefixes only. "[/微笑]" gives true, and "[/微笑]abc" recurses on "abc" and gives false.
	 * An unknown "[/xyz]abc" gives true, because only a known face with more text after it leads
	 * to recursion.
	 */
	public static boolean isAllFaceContent(String str) {
		if (str == null) {
			return false;
		}
		if (str.startsWith("[/")) {
			if (str.indexOf("]") > 0) {
				String face = str.substring(0, str.indexOf("]") + 1);
				if (mapface.get(face) != null && face.length() < str.length()) {
					return isAllFaceContent(str.substring(str.indexOf("]") + 1));
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Backspace behaviour: a trailing known face is removed whole, and otherwise one char is
	 * removed.
	 */
	public static String delLastFace(String str) {
		// Null and "" are returned unchanged.
		if (str == null || "".equals(str)) {
			return str;
		}
		// Only the part from the last '[' is tested: "ab[/哭]" becomes "ab", while "ab[x]" loses
		// just the ']' and becomes "ab[x".
		if (str.endsWith("]") && str.lastIndexOf("[") >= 0) {
			String temp = str.substring(str.lastIndexOf("["), str.length());
			if (mapface.get(temp) != null) {
				str = str.substring(0, str.lastIndexOf("["));
			} else {
				str = str.substring(0, str.length() - 1);
			}
		} else {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * 分析表情。
	 * 
	 * @param context
	 */
	public static SpannableString getExpressionString(Context context,
			String str) {
		SpannableString spannableString = new SpannableString(str);
		// Matches '[', then one or more non-']' chars, then ']', so "[]" never matches; each match
		// is then checked by exact lookup in mapface2.
		String regex = "\\[[^\\]]+\\]";
		Pattern sinaPatten = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		try {
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

	/**
	 * Spans one face per call. A fresh matcher scans from the start and skips matches before start
	 * and unknown keys. It spans the first known face, recurses from that face's end and breaks,
	 * so recursion depth equals the number of known faces. Example: in "a[/微笑]b" the face starts
	 * at 1 with length 5, so end is 6 and the next call skips matches before index 6.
	 */
	private static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			int resId = 0;
			if (mapface2.containsKey(key)) {
				resId = mapface2.get(key);
			}
			if (resId == 0) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					resId);
			// Every face is drawn as a 50x50 bitmap, whatever its decoded size.
			bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);

			ImageSpan imageSpan = new ImageSpan(MyApplication.getInstance()
					.getApplicationContext(), bitmap);
			int end = matcher.start() + key.length();
			spannableString.setSpan(imageSpan, matcher.start(), end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// No recursion when the face ends the string, since nothing can follow it.
			if (end < spannableString.length()) {
				dealExpression(context, spannableString, patten, end);
			}
			break;
		}
	}
}
