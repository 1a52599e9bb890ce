package master.app.libcleaner.trash;

public interface ITrashScanListener {
	void onScanStart();

	void onScanStart(boolean deepScan);

	void onScanTypeStart(TrashType trashType);

	/** size is what all types have found so far; progress runs from 0 to 100 over the whole scan. */
	void onProgressUpdate(boolean deepScan, String desc, int progress, long size);

	void onScanTypeFinish(boolean deepScan, TrashType trashType, long size);

	void onScanStop(boolean deepScan);

	void onScanFinish(boolean deepScan);

	void onScanFinish();
}
