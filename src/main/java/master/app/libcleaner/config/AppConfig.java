/*
 * A compile-time switch; while it is false, Logger drops every debug message.
 */
package master.app.libcleaner.config;

public class AppConfig {
	public static final boolean DEBUG = false;
}
