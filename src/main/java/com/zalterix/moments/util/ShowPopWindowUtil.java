/*
 * Shows a pick list in a PopupWindow half the screen wide, as a drop-down under an anchor view.
 * The plain variants wrap strings in an ArrayAdapter on a ListView. The grouped variant turns
 * groups and children into the single-key maps that SimpleExpandableListAdapter needs. Picks are
 * reported by index through the two listener interfaces.
 */
package com.zalterix.moments.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Drop-down pick lists under a title or button: a plain list, or groups with sub-items. */
public class ShowPopWindowUtil {
	public interface MyItemClickListener {
		void onClick(int position);
	}

	/**
	 * Group taps report the group index; child taps report both indices, counted within the lists
	 * passed to showPopupWindowOnline.
	 */
	public interface MyOnlineItemClickListener {
		void onGroupClick(int positionGroup);

		void onChildClick(int positionGroup, int positionChild);
	}

	/**
	 * The shorter overloads fill in zero offsets, the platform's one-line item layout, or both.
	 */
	public static void showPopupWindow(View anchor, Context context, List<String> list, MyItemClickListener listener) {
		showPopupWindow(anchor, 0, 0, context, list, android.R.layout.simple_list_item_1, listener);
	}

	public static void showPopupWindow(View anchor, Context context, List<String> list, int itemLayout, MyItemClickListener listener) {
		showPopupWindow(anchor, 0, 0, context, list, itemLayout, listener);
	}

	public static void showPopupWindow(View anchor, int xoff, int yoff, Context context, List<String> list, MyItemClickListener listener) {
		showPopupWindow(anchor, xoff, yoff, context, list, android.R.layout.simple_list_item_1, listener);
	}

	/**
	 * A null or empty list shows nothing and the listener is never called. itemLayout must have a
	 * TextView root, because ArrayAdapter is given only a resource id.
	 */
	public static void showPopupWindow(View anchor, int xoff, int yoff, Context context, List<String> list, int itemLayout,
			final MyItemClickListener listener) {
		if (list == null || list.isEmpty()) {
			return;
		}
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new ArrayAdapter<String>(context, itemLayout, list));
		final PopupWindow popup = popup(context, listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the listener runs; a null listener just closes the popup.
				popup.dismiss();
				if (listener != null) {
					listener.onClick(position);
				}
			}
		});
		popup.showAsDropDown(anchor, xoff, yoff);
	}

	public static void showPopupWindowOnline(View anchor, int xoff, int yoff, Context context, List<String> groups, List<List<String>> children,
			int groupPosition, int childPosition, final MyOnlineItemClickListener listener) {
		List<Map<String, String>> g = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> c = new ArrayList<List<Map<String, String>>>();
		// Each group becomes a map under key "n", and its children come from the entry at the same
		// index; a group with no entry there gets an empty child list, so children may be shorter
		// than groups.
		for (int i = 0; i < groups.size(); i++) {
			g.add(Collections.singletonMap("n", groups.get(i)));
			List<Map<String, String>> cl = new ArrayList<Map<String, String>>();
			for (String s : i < children.size() ? children.get(i) : Collections.<String>emptyList()) {
				cl.add(Collections.singletonMap("n", s));
			}
			c.add(cl);
		}
		ExpandableListView lv = new ExpandableListView(context);
		lv.setBackgroundColor(Color.WHITE);
		lv.setAdapter(new SimpleExpandableListAdapter(context, g, android.R.layout.simple_expandable_list_item_1, new String[] { "n" },
				new int[] { android.R.id.text1 }, c, android.R.layout.simple_list_item_1, new String[] { "n" }, new int[] { android.R.id.text1 }));
		// An out-of-range groupPosition, such as -1, opens with every group collapsed; a negative
		// childPosition expands the group without selecting a child.
		if (groupPosition >= 0 && groupPosition < groups.size()) {
			lv.expandGroup(groupPosition);
			if (childPosition >= 0) {
				lv.setSelectedChild(groupPosition, childPosition, true);
			}
		}
		final PopupWindow popup = popup(context, lv);
		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
				// A group with children stays open so the tap can expand or collapse it, and only
				// a childless group closes the popup; the listener is told in both cases.
				if (parent.getExpandableListAdapter().getChildrenCount(group) == 0) {
					popup.dismiss();
				}
				listener.onGroupClick(group);
				// false lets ExpandableListView carry out its default expand or collapse.
				return false;
			}
		});
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				popup.dismiss();
				listener.onChildClick(group, child);
				return true;
			}
		});
		popup.showAsDropDown(anchor, xoff, yoff);
	}

	private static PopupWindow popup(Context context, View content) {
		// Half the display's pixel width, e.g. 540 px on a 1080 px wide screen; the height follows
		// the content.
		int width = context.getResources().getDisplayMetrics().widthPixels / 2;
		PopupWindow popup = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Setting a background, even a transparent one, lets outside touches and the back key
		// dismiss the popup on older platform versions.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		return popup;
	}
}
