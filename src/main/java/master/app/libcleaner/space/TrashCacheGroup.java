/*
 * The "App cache" group of the junk list, holding only APP_TRASH_FILE items.
 */
package master.app.libcleaner.space;

import master.app.libcleaner.trash.TrashType;

public class TrashCacheGroup extends TrashGroup {
	public TrashCacheGroup() {
		super("App cache", TrashType.APP_TRASH_FILE);
	}
}
