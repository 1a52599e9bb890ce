package master.app.libcleaner.space;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import master.app.libcleaner.trash.TrashType;

/** One line of the junk list: a running app (its name is the package) or files of one kind. */
public class TrashViewItem {
	private final TrashType type;
	private final String name;
	private final List<File> files = new ArrayList<>();
	private long size;
	private boolean checked;

	public TrashViewItem(TrashType type, String name) {
		this.type = type;
		this.name = name;
	}

	public void add(File file) {
		files.add(file);
		size += file.length();
	}

	public void addSize(long size) {
		this.size += size;
	}

	public TrashType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public List<File> getFiles() {
		return files;
	}

	public long getSize() {
		return size;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
