/*
 * The "APK files" group of the junk list, holding only APK_FILE items.
 */
package master.app.libcleaner.space;

import master.app.libcleaner.trash.TrashType;

public class TrashApkGroup extends TrashGroup {
	public TrashApkGroup() {
		super("APK files", TrashType.APK_FILE);
	}
}
