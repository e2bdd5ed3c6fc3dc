package app.store;

import android.util.SparseArray;

import model.DownloadItem;
import model.DownloadModel;
import util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds everything in memory only, and most status calls do nothing. Models and items are
 * separate: clear and remove touch only models, and removeGroup touches only items.
 */
public class MemoryDownloadStore implements DownloadStore {

    class EmptyModelIterator implements Iterator<DownloadModel> {

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public DownloadModel next() {
            // Returns null instead of throwing, so callers must check hasNext first.
            return null;
        }

        @Override
        public void remove() {
        }

    }

    /**
     * Ignores every change and always iterates empty.
     */
    class MemoryModelList implements ModelList {

        @Override
        public void insertModel(int position, DownloadModel model) {
            
        }

        @Override
        public void removeModel(DownloadModel model) {
        }

        @Override
        public void clearAll() {
        }

        @Override
        public void addModel(DownloadModel model) {
        }

        @Override
        public Iterator<DownloadModel> iterator() {
            return new EmptyModelIterator();
        }
        
    }

    final SparseArray<DownloadModel> modelsById = new SparseArray<DownloadModel>();
    final SparseArray<List<DownloadItem>> itemsByGroup = new SparseArray<List<DownloadItem>>();

    @Override
    public ModelList newModelList() {
        return new MemoryModelList();
    }

    @Override
    public void clear() {
        synchronized (modelsById) {
            modelsById.clear();
        }
    }

    @Override
    public void markStarted(int groupId) {
        //NOOP
    }

    @Override
    public void setDownloaded(int groupId, long totalBytes) {
        // A finished download drops its model, but its items stay until removeGroup.
        remove(groupId);
    }

    @Override
    public void markError(int groupId, Throwable ignored) {
        //NOOP
    }
    
    @Override
    public void setStatus(int groupId, int status) {
        //NOOP
    }
    
    @Override
    public void recordInfo(int groupId, long totalBytes, String etag, String contentType) {
        //NOOP
    }
    
    @Override
    public void recordTask(int groupId, String etag, long totalBytes, long lastKnownChunk, int connections) {
        //NOOP
    }
    
    @Override
    public void markPaused(int groupId, long totalBytes) {
        //NOOP
    }

    @Override
    public void markCompleted(int groupId) {
        //NOOP
    }

    @Override
    public void markCancelled(int groupId, long totalBytes) {
        //NOOP
    }

    @Override
    public void markFailed(int groupId, Throwable ignored, long totalBytes) {
        //NOOP
    }

    @Override
    public void updateItemProgress(int groupId, int index, long totalBytes) {
        // Only the first item with the given index is updated. An unknown group or index is
        // ignored.
        synchronized (itemsByGroup) {
            List<DownloadItem> items = itemsByGroup.get(groupId);
            if (null == items) {
                return;
            }
            
            for (DownloadItem item : items) {
                if (item.getIndex() == index) {
                    item.setProgress(totalBytes);
                    break;
                }
            }
        }
    }

    @Override
    public void updateModel(DownloadModel model) {
        // A null model is logged and ignored. Otherwise the model is stored under its id,
        // replacing any earlier one.
        if (null == model) {
            Logger.i(this, "update but model == null!");
            return;
        }
        if (null != getModel(model.getId())) {
            synchronized (modelsById) {
                modelsById.remove(model.getId());    
                modelsById.put(model.getId(), model);    
            }
        } else {
            putModel(model);
        }
    }

    @Override
    public void removeGroup(int groupId) {
        synchronized (itemsByGroup) {
            itemsByGroup.remove(groupId);
        }
    }

    @Override
    public void addItem(DownloadItem item) {
        // Items are grouped by item.getId(). Duplicates are kept in insertion order.
        int groupId = item.getId();

        synchronized (itemsByGroup) {
            List<DownloadItem> items = itemsByGroup.get(groupId);
            if (null == items) {
                items = new ArrayList<DownloadItem>();
                itemsByGroup.put(groupId, items);
            }
            items.add(item);
        }
    }

    @Override
    public List<DownloadItem> getItems(int groupId) {
        // Returns a new list, empty for an unknown group. The item objects themselves are shared
        // with the store.
        List<DownloadItem> items = new ArrayList<DownloadItem>();
        List<DownloadItem> data = null;
        synchronized (itemsByGroup) {
            data = itemsByGroup.get(groupId);
        }

        if (null == data) {
            return items;
        }

        items.addAll(data);
        return items;
    }

    @Override
    public DownloadModel getModel(int id) {
        synchronized (modelsById) {
            return modelsById.get(id);
        }
    }

    /**
     * model must not be null. Any model with the same id is overwritten.
     */
    public void putModel(DownloadModel model) {
        synchronized (modelsById) {
            modelsById.put(model.getId(), model);    
        }
    }

    @Override
    public boolean remove(int id) {
        // Returns true even when no model had this id.
        synchronized (modelsById) {
            modelsById.remove(id);
            return true;
        }
    }

}
