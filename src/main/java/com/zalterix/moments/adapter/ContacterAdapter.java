/*
 * A contact list adapter that draws a header letter above the first user of each letter, then that
 * user's avatar and nick. SectionIndexer lookups use the uppercase first character of each header
 * letter as the section number. The list must be sorted by header for both to work, since each
 * check only looks at the row before or scans in order.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.entity.User;

import java.util.List;

/**
 * Contacts sorted by initial: a row shows its letter header when it starts a new letter, then
 * avatar and name. Sections are the header letters, for the side index.
 */
public class ContacterAdapter extends ArrayAdapter<User> implements SectionIndexer {
	/**
	 * The layout resource is kept so rows can be inflated from it.
	 */
	private final int res;

	public ContacterAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
		this.res = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), res, null);
		}
		User user = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.header);
		String letter = user.getHeader();
		// A row starts a section when it is first or its letter differs from the row above, e.g.
		// headers A, A, B show on rows 0 and 2; a null letter never counts as a new section.
		boolean first = position == 0 || letter != null && !letter.equals(getItem(position - 1).getHeader());
		header.setText(letter);
		// The header only shows when a letter starts a section and is not null.
		header.setVisibility(first && letter != null ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.name)).setText(user.getNick());
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		// Images load only once ImageLoader is initialised; otherwise a reused row keeps its old
		// avatar.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(user.getAvatar(), avatar, MyApplication.getInstance().getDefaultHeadOptions());
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// Returns null, so there are no section labels; callers use only the position methods.
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose header starts with the section's character, e.g.
		// section 'B' (66) matches a header "b" after uppercasing; -1 means no row has that
		// letter.
		for (int i = 0; i < getCount(); i++) {
			String h = getItem(i).getHeader();
			if (h != null && h.length() > 0 && Character.toUpperCase(h.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String h = getItem(position).getHeader();
		// A null or empty header maps to section 0; otherwise the uppercase first character is the
		// section number, e.g. "c" gives 67.
		return h == null || h.isEmpty() ? 0 : Character.toUpperCase(h.charAt(0));
	}
}
