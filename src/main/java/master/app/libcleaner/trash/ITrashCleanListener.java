/*
 * Callbacks of a clean: a start, then one call per stored type, then the total.
 */
package master.app.libcleaner.trash;

public interface ITrashCleanListener {
	void onCleanStart();

	void onCleaned(int cleanedFileCount, long cleanedSize, TrashType type);

	void onCleanFinish(long cleanedSize);
}
