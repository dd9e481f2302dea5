/*
 * Maps a three-digit icon id to a drawable: "001" to "010" go to the numbered praise images, "011"
 * to the small flower icon, and any other id to the emotion33 fallback.
 */
package com.zalterix.moments.util;

import com.altavio.youxuetong.R;

public class EmojiUtil {
	public static int getEmoji(String icon_id) {
		// Switching on a null String throws NullPointerException before any case is checked.
		switch (icon_id) {
		case "001":
			return R.drawable.praise_001;
		case "002":
			return R.drawable.praise_002;
		case "003":
			return R.drawable.praise_003;
		case "004":
			return R.drawable.praise_004;
		case "005":
			return R.drawable.praise_005;
		case "006":
			return R.drawable.praise_006;
		case "007":
			return R.drawable.praise_007;
		case "008":
			return R.drawable.praise_008;
		case "009":
			return R.drawable.praise_009;
		case "010":
			return R.drawable.praise_010;

		    case "011":

			return R.drawable.ms_icon_flower_small;
		}
		return R.drawable.emotion33;
	}

}
