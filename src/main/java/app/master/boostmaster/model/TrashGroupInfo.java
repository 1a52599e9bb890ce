package app.master.boostmaster.model;

/** A group's state while scanning: whether its types are all scanned, and their size. */
public class TrashGroupInfo {
	private boolean scanned;
	private long size;

	public boolean isScanned() {
		return scanned;
	}

	public void setScanned(boolean scanned) {
		this.scanned = scanned;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
