package nd.huayu.leaf.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * The {@code @Check} rules. Each method is true when the value breaks its rule.
 */
public class VerifyUtil {

	static final Pattern UUID = Pattern.compile("[0-9a-f]{16}");
	static final Pattern ACCOUNT = Pattern.compile("[A-Za-z][A-Za-z0-9_]{3,19}");
	static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7E]{6,20}");
	static final Pattern FRACTION = Pattern.compile("(\\.\\d{1,9})?");
	static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	static final Pattern URL = Pattern.compile("(https?|ftp)://[^\\s/?#:@]+(:\\d+)?([/?#]\\S*)?");
	static final Pattern ZIP = Pattern.compile("\\d{6}");
	static final Pattern IDCARD = Pattern.compile("\\d{15}|\\d{17}[\\dX]");
	static final Pattern TELPHONE = Pattern.compile("(0\\d{2,3}-?)?\\d{7,8}");
	static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	static final Pattern QQ = Pattern.compile("[1-9]\\d{4,10}");

	/**
	 * @return Whether n is outside [min, max].
	 */
	public static boolean outValue(Number n, double min, double max) {
		return n.doubleValue() < min || n.doubleValue() > max;
	}

	/**
	 * @return Whether the length of s is outside [min, max].
	 */
	public static boolean outLength(String s, int min, int max) {
		return s.length() < min || s.length() > max;
	}

	/**
	 * @return Whether s is not 16 lower-case hex digits, the identifier form.
	 */
	public static boolean invalidUUID(String s) {
		return !UUID.matcher(s).matches();
	}

	/**
	 * @return Whether s is not a letter followed by letters, digits or underscores, 4 to 20 in all.
	 */
	public static boolean invalidAccount(String s) {
		return !ACCOUNT.matcher(s).matches();
	}

	/**
	 * @return Whether s is not 6 to 20 printable ASCII characters without spaces.
	 */
	public static boolean invalidPassword(String s) {
		return !PASSWORD.matcher(s).matches();
	}

	/**
	 * Parses strictly from the start of s.
	 *
	 * @return The index where parsing stopped, or -1 when s is not in the pattern.
	 */
	static int parse(String s, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return format.parse(s, pos) == null ? -1 : pos.getIndex();
	}

	/**
	 * @param pattern Date format pattern, {@code yyyy-MM-dd HH:mm:ss} when {@code null}.
	 * @return Whether s is not a date and time in the pattern; a fraction of a second may follow.
	 */
	public static boolean invalidDateTime(String s, String pattern) {
		int end = parse(s, pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern);
		return end < 0 || !FRACTION.matcher(s.substring(end)).matches();
	}

	/**
	 * @return Whether s is not a {@code yyyy-MM-dd} date.
	 */
	public static boolean invalidDate(String s) {
		return parse(s, "yyyy-MM-dd") != s.length();
	}

	/**
	 * @return Whether s is not four dot-separated numbers from 0 to 255.
	 */
	public static boolean invalidIPv4(String s) {
		return !IPV4.matcher(s).matches();
	}

	/**
	 * @return Whether s is not local-part@domain with a dot in the domain.
	 */
	public static boolean invalidEmail(String s) {
		return !EMAIL.matcher(s).matches();
	}

	/**
	 * @return Whether s is not an http, https or ftp URL with a host.
	 */
	public static boolean invalidURL(String s) {
		return !URL.matcher(s).matches();
	}

	/**
	 * @return Whether s is not six digits.
	 */
	public static boolean invalidZipCode(String s) {
		return !ZIP.matcher(s).matches();
	}

	/**
	 * @return Whether s is not 15 digits, nor 17 digits and then a digit or X.
	 */
	public static boolean invalidIdCard(String s) {
		return !IDCARD.matcher(s).matches();
	}

	/**
	 * @return Whether s is not a landline number with an optional area code.
	 */
	public static boolean invalidTelPhone(String s) {
		return !TELPHONE.matcher(s).matches();
	}

	/**
	 * @return Whether s is not 11 digits that start with 1 and then 3 to 9.
	 */
	public static boolean invalidMobile(String s) {
		return !MOBILE.matcher(s).matches();
	}

	/**
	 * @return Whether s is not 5 to 11 digits without a leading 0.
	 */
	public static boolean invalidQQ(String s) {
		return !QQ.matcher(s).matches();
	}

}
