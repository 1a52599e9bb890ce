/*
 * The "Memory" group of the junk list, holding the APP_MEM items of running apps.
 */
package master.app.libcleaner.space;

import master.app.libcleaner.trash.TrashType;

public class TrashMemGroup extends TrashGroup {
	public TrashMemGroup() {
		super("Memory", TrashType.APP_MEM);
	}
}
