/*
 * Keeps two maps from trash type to items, one for the quick scan and one for the deep, filled by
 * TrashHandler. The sums walk every list on each call, so they follow ticks and clean's removals
 * at once. EnumMap keeps keys in TrashType declaration order, which is the order in which clean
 * reports types.
 */
package master.app.libcleaner.trash;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.space.TrashViewItem;

/** What a scan has found, by type, for the quick and the deep scan. */
public class TrashesData {
	private final Map<TrashType, List<TrashViewItem>> trashQuick = new EnumMap<>(TrashType.class);
	private final Map<TrashType, List<TrashViewItem>> trashDeep = new EnumMap<>(TrashType.class);

	public Map<TrashType, List<TrashViewItem>> getTrashQuick() {
		return trashQuick;
	}

	public Map<TrashType, List<TrashViewItem>> getTrashDeep() {
		return trashDeep;
	}

	/**
	 * Package-private, so only the trash package picks a map by flag.
	 */
	Map<TrashType, List<TrashViewItem>> getTrashes(boolean deep) {
		return deep ? trashDeep : trashQuick;
	}

	public long getSize(boolean deep) {
		return sum(deep, null, false);
	}

	public long getSelectedTrashSize(boolean deep) {
		return sum(deep, null, true);
	}

	public long getTrashSizeByType(TrashType type, boolean deep) {
		return sum(deep, type, false);
	}

	/**
	 * Ticks every stored item of that scan kind and unticks none.
	 */
	public void loadCheckDefault(boolean deep) {
		for (List<TrashViewItem> items : getTrashes(deep).values()) {
			for (TrashViewItem item : items) {
				item.setChecked(true);
			}
		}
	}

	/**
	 * For example, a ticked 2 MB temp file and an unticked 1 MB log give 3 MB for getSize and 2 MB
	 * for getSelectedTrashSize.
	 */
	private long sum(boolean deep, TrashType type, boolean selectedOnly) {
		long size = 0;
		for (List<TrashViewItem> items : getTrashes(deep).values()) {
			for (TrashViewItem item : items) {
				if ((type == null || item.getType() == type) && (!selectedOnly || item.isChecked())) {
					size += item.getSize();
				}
			}
		}
		return size;
	}
}
