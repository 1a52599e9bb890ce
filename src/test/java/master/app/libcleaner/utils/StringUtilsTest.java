/*
 * Checks that StringUtils.formatBytes prints byte counts as B, KB, MB or GB with one decimal and a
 * dot.
 */
package master.app.libcleaner.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class StringUtilsTest {
	@Test
	public void formatsEachUnitWithOneDecimalAndADot() {
		Locale locale = Locale.getDefault();
		// German formatting uses a decimal comma, so expecting a dot checks that the output does
		// not follow the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("512.0B", StringUtils.formatBytes(512));
			// 1536 / 1024 = 1.5 gives 1.5KB.
			assertEquals("1.5KB", StringUtils.formatBytes(1536));
			assertEquals("12.9MB", StringUtils.formatBytes(13526630));
			assertEquals("2.3GB", StringUtils.formatBytes(2469606195L));
		} finally {
			// Restores the JVM-wide default so later tests are unaffected.
			Locale.setDefault(locale);
		}
	}
}
