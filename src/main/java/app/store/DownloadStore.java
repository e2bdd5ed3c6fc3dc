package app.store;

import model.DownloadItem;
import model.DownloadModel;

import java.util.List;

/**
 * Stores one DownloadModel per id and a list of DownloadItems per group id, and receives status
 * updates by id.
 */
public interface DownloadStore {
    /**
     * A list of models the store hands out. An implementation may keep nothing.
     */
    public static interface ModelList extends Iterable<DownloadModel> {
        public void insertModel(int index, DownloadModel model);
        public void clearAll();
        public void addModel(DownloadModel model);
        public void removeModel(DownloadModel model);
    }

    public ModelList newModelList();

    public void updateModel(DownloadModel model);

    public boolean remove(int id);

    public void addItem(DownloadItem item);

    /**
     * Returns the items recorded for a group.
     */
    public List<DownloadItem> getItems(int id);

    public DownloadModel getModel(int id);

    public void setDownloaded(int id, long completed);

    public void setStatus(int id, int status);

    public void updateItemProgress(int id, int index, long completed);

    public void markStarted(int id);

    public void markFailed(int id, Throwable ex, long total);

    public void markPaused(int id, long total);

    public void markCompleted(int id);

    public void markCancelled(int id, long total);

    public void markError(int id, Throwable ex);

    public void removeGroup(int id);

    public void recordInfo(int id, long totalBytes, String etag, String contentType);

    public void recordTask(int id , String path, long offset, long completed, int connections);

    public void clear();
}
