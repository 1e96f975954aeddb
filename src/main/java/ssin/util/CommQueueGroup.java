/*
 * Keeps one process-wide registry of CommQueue objects keyed by queue name. A list of names keeps
 * registration order for index lookups, and a map resolves names to queues. Every add and remove
 * updates both, so they stay in step. Queues register themselves from their constructors and leave
 * through CommQueue.destroy.
 */
package ssin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 队列集合管理，单例
 */
public class CommQueueGroup {
    private static CommQueueGroup instance = null;
    private List<String> list;
    private Map<String, CommQueue> map;
    private CommQueueGroup() {
        list = new ArrayList<String>();
        map = new HashMap<String, CommQueue>();
    }
    /**
     * The single instance is created lazily on the first call.
     */
    public static CommQueueGroup getInstance() {
        if(instance == null) {
            instance = new CommQueueGroup();
        }
        return instance;
    }
    
    /**
     * A duplicate name is ignored, so the first queue registered under a name keeps it.
     */
    public void beManaged(CommQueue ct) {
        if(list.contains(ct.getName())) {
            return;
        }
        list.add(ct.getName());
        map.put(ct.getName(), ct);
    }
    
    public int getCount() {
        return list.size();
    }
    
    public CommQueue getAQueue(int index) {
        int size = list.size();
        if(size == 0) {
            return null;
        }
        // The index is clamped into range: with 2 queues, index 5 gives the second and -3 gives
        // the first.
        int i = index;
        if(i >= size) {
            i = size - 1;
        }
        if(i < 0) {
            i = 0;
        }
        return map.get(list.get(i));
    }
    
    public CommQueue getAQueue(String name) {
        if(! list.contains(name)) {
            return null;
        }
        return map.get(name);
    }
    
    public void removeAQueue(int index) {
        int size = list.size();
        if(size == 0) {
            return;
        }
        int i = index;
        if(i >= size) {
            i = size - 1;
        }
        if(i < 0) {
            i = 0;
        }
        // list.remove(int) returns the removed name, which is then used to drop the matching map
        // entry.
        map.remove(list.remove(i));
    }
    
    public void removeAQueue(String name) {
        if(! list.contains(name)) {
            return;
        }
        list.remove(name);
        map.remove(name);
    }
    
    public void removeAQueue(CommQueue cq) {
        // The lookup goes by name, so any queue registered under the same name is the one removed.
        if(! list.contains(cq.getName())) {
            return;
        }
        list.remove(cq.getName());
        map.remove(cq.getName());
    }
    
    public void clear() {
        list.clear();
        map.clear();
    }
    
    public boolean contains(String name) {
        return list.contains(name);
    }
}
