/*
 * True for null or zero-length strings; whitespace-only strings count as non-empty.
 */
package unnamed;

public final class StringUtil {

	public static boolean isNullOrEmpty(String value) {
		
		return value == null || value.length() == 0;
	}
}
