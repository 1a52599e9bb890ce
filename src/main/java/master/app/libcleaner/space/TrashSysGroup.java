/*
 * Gathers four types under "System junk": thumbnails, temp files, log files, then empty folders.
 */
package master.app.libcleaner.space;

import master.app.libcleaner.trash.TrashType;

public class TrashSysGroup extends TrashGroup {
	public TrashSysGroup() {
		super("System junk", TrashType.THUMBNAIL, TrashType.TEMP_FILE, TrashType.LOG_FILE, TrashType.EMPTY_FOLDER);
	}
}
