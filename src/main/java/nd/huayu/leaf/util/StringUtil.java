package nd.huayu.leaf.util;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * @param s String.
	 * @return Whether the string is {@code null} or empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * @param s String.
	 * @return Whether the string is {@code null} or holds white space only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

}
