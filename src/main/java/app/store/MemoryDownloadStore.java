/*
 * Keeps download models and per-task connection lists in two SparseArrays, each guarded by locking
 * on that array. update replaces or inserts a model and updateCompleted drops it. Connection lists
 * grow through insertConnectionModel, are edited in place by updateConnectionModel and are handed
 * out as copies by findConnectionModel.
 */
package app.store;

import android.util.SparseArray;

import com.liulishuo.filedownloader.model.ConnectionModel;
import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds everything in memory only, and most status calls do nothing. Models and items are
 * separate: clear and remove touch only models, and removeConnections touches only items.
 */
public class MemoryDownloadStore implements DownloadStore {

    /**
     * Iterator that yields nothing, so a walk over this store's maintainer visits no models.
     */
    class EmptyModelIterator implements Iterator<FileDownloadModel> {

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public FileDownloadModel next() {
            return null;
        }

        @Override
        public void remove() {
        }

    }

    /**
     * Maintainer whose hooks do nothing and whose iteration is empty; maintainer() builds a new
     * one on each call.
     */
    class MemoryModelList implements ModelList {

        @Override
        public void changeFileDownloadModelId(int oldId, FileDownloadModel model) {
            
        }

        @Override
        public void onRemovedInvalidData(FileDownloadModel model) {
        }

        @Override
        public void onFinishMaintain() {
        }

        @Override
        public void onRefreshedValidData(FileDownloadModel model) {
        }

        @Override
        public Iterator<FileDownloadModel> iterator() {
            return new EmptyModelIterator();
        }
        
    }

    /**
     * Models keyed by id; every access locks on this array.
     */
    final SparseArray<FileDownloadModel> modelsById = new SparseArray<FileDownloadModel>();
    /**
     * Connection lists keyed by the task id from ConnectionModel.getId(), locked separately from
     * modelsById.
     */
    final SparseArray<List<ConnectionModel>> itemsByGroup = new SparseArray<List<ConnectionModel>>();

    @Override
    public ModelList maintainer() {
        return new MemoryModelList();
    }

    @Override
    public void clear() {
        synchronized (modelsById) {
            modelsById.clear();
        }
    }

    @Override
    public void onTaskStart(int groupId) {
        //NOOP
    }

    @Override
    public void updateCompleted(int groupId, long totalBytes) {
        // A finished download drops its model, but its items stay until removeConnections.
        remove(groupId);
    }

    @Override
    public void updateRetry(int groupId, Throwable ignored) {
        //NOOP
    }
    
    @Override
    public void updateConnectionCount(int groupId, int count) {
        //NOOP
    }
    
    @Override
    public void updateConnected(int groupId, long totalBytes, String etag, String filename) {
        //NOOP
    }
    
    @Override
    public void updateOldEtagOverdue(int groupId, String newEtag, long sofarBytes, long totalBytes, int connections) {
        //NOOP
    }
    
    @Override
    public void updatePause(int groupId, long sofarBytes) {
        //NOOP
    }

    @Override
    public void updatePending(int groupId) {
        //NOOP
    }

    @Override
    public void updateProgress(int groupId, long sofarBytes) {
        //NOOP
    }

    @Override
    public void updateError(int groupId, Throwable ignored, long sofarBytes) {
        //NOOP
    }

    @Override
    public void updateConnectionModel(int groupId, int index, long currentOffset) {
        // Sets the offset of the first item with a matching index; an unknown group or index is
        // ignored.
        synchronized (itemsByGroup) {
            List<ConnectionModel> items = itemsByGroup.get(groupId);
            if (null == items) {
                return;
            }
            
            for (ConnectionModel item : items) {
                if (item.getIndex() == index) {
                    item.setCurrentOffset(currentOffset);
                    break;
                }
            }
        }
    }

    @Override
    public void update(FileDownloadModel model) {
        // A null model is logged and ignored.
        if (null == model) {
            FileDownloadLog.i(this, "update but model == null!");
            return;
        }
        // A known id has its entry replaced by the new model; an unknown one goes through insert.
        if (null != find(model.getId())) {
            synchronized (modelsById) {
                modelsById.remove(model.getId());    
                modelsById.put(model.getId(), model);    
            }
        } else {
            insert(model);
        }
    }

    @Override
    public void removeConnections(int groupId) {
        synchronized (itemsByGroup) {
            itemsByGroup.remove(groupId);
        }
    }

    @Override
    public void insertConnectionModel(ConnectionModel item) {
        // Items are grouped by task id and appended in arrival order; inserting the same item
        // twice stores it twice.
        int groupId = item.getId();

        synchronized (itemsByGroup) {
            List<ConnectionModel> items = itemsByGroup.get(groupId);
            if (null == items) {
                items = new ArrayList<ConnectionModel>();
                itemsByGroup.put(groupId, items);
            }
            items.add(item);
        }
    }

    @Override
    public List<ConnectionModel> findConnectionModel(int groupId) {
        // Returns a new list on each call, empty for an unknown id, so callers can change it
        // without altering the stored list; the items themselves are shared.
        List<ConnectionModel> items = new ArrayList<ConnectionModel>();
        List<ConnectionModel> data = null;
        synchronized (itemsByGroup) {
            data = itemsByGroup.get(groupId);
        }

        if (null == data) {
            return items;
        }

        synchronized (itemsByGroup) {
            items.addAll(data);
        }
        return items;
    }

    @Override
    public FileDownloadModel find(int id) {
        synchronized (modelsById) {
            return modelsById.get(id);
        }
    }

    @Override
    public void insert(FileDownloadModel model) {
        synchronized (modelsById) {
            modelsById.put(model.getId(), model);    
        }
    }

    /**
     * Reports true whether or not the id was stored.
     */
    @Override
    public boolean remove(int id) {
        synchronized (modelsById) {
            modelsById.remove(id);
            return true;
        }
    }

}
