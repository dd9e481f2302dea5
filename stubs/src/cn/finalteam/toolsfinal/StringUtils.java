// Stand-in for toolsfinal's StringUtils (the blank/empty string checks).
package cn.finalteam.toolsfinal;

public class StringUtils {
    /** True for null, "" or text of whitespace only. */
    public static boolean isBlank(CharSequence s) {
        if (s == null) return true;
        for (int i = 0; i < s.length(); i++) if (!Character.isWhitespace(s.charAt(i))) return false;
        return true;
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) { return s == null || s.length() == 0; }
}
