/*
 * Orders File objects by bare name with case-sensitive String ordering; for example "Zoo" sorts
 * before "apple".
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
	@Override
	public int compare(Object left, Object right) {
		final File leftFile = (File) left;
		final File rightFile = (File) right;

		// Null files or null names compare as equal.
		if (leftFile == null || rightFile == null || leftFile.getName() == null || rightFile.getName() == null) {
			return 0;
		}

		return leftFile.getName().compareTo(rightFile.getName());
	}
}
