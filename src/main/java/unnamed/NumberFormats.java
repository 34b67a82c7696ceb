/*
 * Two fixed decimals without grouping: 12.5 gives 12.50.
 */
package unnamed;

import java.text.DecimalFormat;

public final class NumberFormats {
	public static final DecimalFormat percentFormat = new DecimalFormat("#########0.00");
}
