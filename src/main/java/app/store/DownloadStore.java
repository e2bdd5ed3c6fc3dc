/*
 * Storage contract for the FileDownloader library: extends FileDownloadDatabase and restates its
 * operations by id, adding a ModelList maintainer type with hooks for an id change, refreshed or
 * removed entries and the end of maintenance.
 */
package app.store;

import com.liulishuo.filedownloader.database.FileDownloadDatabase;
import com.liulishuo.filedownloader.model.ConnectionModel;
import com.liulishuo.filedownloader.model.FileDownloadModel;

import java.util.List;

/**
 * FileDownloader's database: one FileDownloadModel per id and a list of ConnectionModels per id; receives status
 * updates by id.
 */
public interface DownloadStore extends FileDownloadDatabase {
    /**
     * Maintainer handed out by maintainer(); it iterates stored models and receives the hooks
     * below.
     */
    public static interface ModelList extends FileDownloadDatabase.Maintainer {
        public void changeFileDownloadModelId(int oldId, FileDownloadModel model);
        public void onFinishMaintain();
        public void onRefreshedValidData(FileDownloadModel model);
        public void onRemovedInvalidData(FileDownloadModel model);
    }

    public ModelList maintainer();

    public void update(FileDownloadModel model);

    public boolean remove(int id);

    public void insertConnectionModel(ConnectionModel item);

    public List<ConnectionModel> findConnectionModel(int id);

    public FileDownloadModel find(int id);

    public void updateCompleted(int id, long completed);

    public void updateConnectionCount(int id, int count);

    /**
     * index picks one connection within the list stored for that id.
     */
    public void updateConnectionModel(int id, int index, long completed);

    public void onTaskStart(int id);

    public void updateError(int id, Throwable ex, long sofar);

    public void updatePause(int id, long sofar);

    public void updatePending(int id);

    public void updateProgress(int id, long sofar);

    public void updateRetry(int id, Throwable ex);

    public void removeConnections(int id);

    public void updateConnected(int id, long totalBytes, String etag, String contentType);

    /**
     * Carries the new etag together with progress, total size and connection count for one id.
     */
    public void updateOldEtagOverdue(int id , String newEtag, long sofar, long total, int connections);

    public void clear();
}
