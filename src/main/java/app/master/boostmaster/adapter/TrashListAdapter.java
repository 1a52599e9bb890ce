/*
 * Feeds an expandable list from the TrashGroup list: one row per group, and child rows from each
 * group's items once the scan has finished. Until then a group row's size comes from its
 * TrashGroupInfo when that is marked scanned, or else from the tail of sizeHistory. After the
 * finish it comes from the group's own items. The lists, the expanded-state map and the tick array
 * all come from the caller and are changed in place, so the caller sees ticks and expansions
 * without asking.
 */
package app.master.boostmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.master.boostmaster.model.TrashGroupInfo;

import com.a3.boost.free.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.utils.StringUtils;

/** The junk list: while scanning, one row a group with its size so far; when done, the groups and their items. */
public class TrashListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<TrashGroup> trashGroups;
	/**
	 * Per-group scan state by position; read only before the finish, while its positions still
	 * match trashGroups.
	 */
	private final ArrayList<TrashGroupInfo> groupItems;
	private final HashMap<Integer, Boolean> expandedStates;
	private final boolean scanFinished;
	/**
	 * Running sizes in blocks of one entry per group, in group order, newest block last.
	 */
	private final ArrayList<Long> sizeHistory;
	/**
	 * Ticks by group, then child position, shared with the caller; it must have a slot for every
	 * row a group can show.
	 */
	private final boolean[][] checkedStates;

	public TrashListAdapter(Context context, List<TrashGroup> trashGroups, ArrayList<TrashGroupInfo> groupItems,
			HashMap<Integer, Boolean> expandedStates, boolean scanFinished, ArrayList<Long> sizeHistory,
			boolean[][] checkedStates) {
		this.context = context;
		this.trashGroups = trashGroups;
		this.groupItems = groupItems;
		this.expandedStates = expandedStates;
		this.scanFinished = scanFinished;
		this.sizeHistory = sizeHistory;
		this.checkedStates = checkedStates;
	}

	@Override
	public int getGroupCount() {
		return trashGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// No child rows until the scan has finished, so a group cannot open onto a list that is
		// still being filled.
		return scanFinished ? trashGroups.get(groupPosition).getChildItems().size() : 0;
	}

	@Override
	public TrashGroup getGroup(int groupPosition) {
		return trashGroups.get(groupPosition);
	}

	@Override
	public TrashViewItem getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getChildItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift when groups or items are removed, so they are not
		// stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		long size;
		// Once the scan is done the empty groups are gone and groupItems no longer lines up with them.
		if (scanFinished) {
			size = getGroup(groupPosition).getSize();
		} else if (groupItems.get(groupPosition).isScanned()) {
			size = groupItems.get(groupPosition).getSize();
		} else {
			// The newest four entries are the four groups' sizes so far, in group order.
			int newest = sizeHistory.size() - 4;
			// With 10 entries, newest is 6 and group 2 reads index 8; with fewer than four
			// entries, every row shows 0.
			size = newest < 0 ? 0 : sizeHistory.get(newest + groupPosition);
		}
		View view = bindRow(convertView, parent, getGroup(groupPosition).getName(), size);
		// The same layout serves child rows, so a recycled view may carry a visible box that must
		// be hidden here.
		view.findViewById(R.id.item_check).setVisibility(View.GONE);
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final TrashViewItem item = getChild(groupPosition, childPosition);
		View view = bindRow(convertView, parent, item.getName(), item.getSize());
		CheckBox checkBox = view.findViewById(R.id.item_check);
		checkBox.setVisibility(View.VISIBLE);
		// Read from the shared array rather than from the item, so a recycled box shows this row's
		// own state.
		checkBox.setChecked(checkedStates[groupPosition][childPosition]);
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				// A clean reads the item's flag to pick what to remove, and later redraws read the
				// array, so both change together.
				item.setChecked(checked);
				checkedStates[groupPosition][childPosition] = checked;
			}
		});
		return view;
	}

	private View bindRow(View convertView, ViewGroup parent, String name, long size) {
		View view = convertView;
		if (view == null) {
			// Inflates only when there is no view to reuse.
			view = LayoutInflater.from(context).inflate(R.layout.trash_item, parent, false);
		}
		((TextView) view.findViewById(R.id.item_name)).setText(name);
		((TextView) view.findViewById(R.id.item_size)).setText(StringUtils.formatBytes(size));
		return view;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Keyed by group position in the caller's map, so the caller can tell which groups are
		// open.
		expandedStates.put(groupPosition, true);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		expandedStates.put(groupPosition, false);
	}
}
