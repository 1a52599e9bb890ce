package master.app.libcleaner.utils;

import java.util.Locale;

public class StringUtils {
	private static final String[] UNITS = {"B", "KB", "MB", "GB"};

	/** Formats a size with one decimal and its unit, e.g. "12.9MB"; callers parse the number back. */
	public static String formatBytes(long bytes) {
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", size, UNITS[unit]);
	}
}
