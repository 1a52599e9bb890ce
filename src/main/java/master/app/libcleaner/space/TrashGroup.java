/*
 * Built by a subclass from a name and its trash types. fillTrashes copies the items of those types
 * out of a scan result, in the order the types were named. getSize sums the items anew on every
 * call.
 */
package master.app.libcleaner.space;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.trash.TrashType;

/** A group of the junk list, holding the items of its trash types. */
public abstract class TrashGroup {
	private final String name;
	private final TrashType[] types;
	private final List<TrashViewItem> childItems = new ArrayList<>();

	protected TrashGroup(String name, TrashType... types) {
		this.name = name;
		this.types = types;
	}

	public void fillTrashes(Map<TrashType, List<TrashViewItem>> trashes) {
		// Cleared first, so filling twice does not double the items.
		childItems.clear();
		for (TrashType type : types) {
			// A type that the scan has not stored adds nothing.
			if (trashes.containsKey(type)) {
				childItems.addAll(trashes.get(type));
			}
		}
	}

	public boolean shouldBeDisplayed() {
		// A group whose types found nothing is left out of the list.
		return !childItems.isEmpty();
	}

	public List<TrashViewItem> getChildItems() {
		return childItems;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		long size = 0;
		for (TrashViewItem item : childItems) {
			size += item.getSize();
		}
		return size;
	}
}
