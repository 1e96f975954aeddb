/*
 * Keeps one process-wide registry of CommThread objects keyed by thread name. An ordered list of
 * names serves index lookups and a map resolves names to threads; both are changed together.
 * Threads register themselves in their constructors and remove themselves when run ends.
 */
package ssin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线程集合管理，单例
 */
public class CommThreadGroup {
    private static CommThreadGroup instance = null;
    private List<String> list;
    private Map<String, CommThread> map;
    private CommThreadGroup() {
        list = new ArrayList<String>();
        map = new HashMap<String, CommThread>();
    }
    /**
     * The single instance is created lazily on the first call.
     */
    public static CommThreadGroup getInstance() {
        if(instance == null) {
            instance = new CommThreadGroup();
        }
        return instance;
    }
    
    /**
     * A name already present is ignored, so the first thread registered under it stays.
     */
    public void beManaged(CommThread ct) {
        if(list.contains(ct.getName())) {
            return;
        }
        list.add(ct.getName());
        map.put(ct.getName(), ct);
    }
    
    public int getCount() {
        return list.size();
    }
    
    public CommThread getAThread(int index) {
        int size = list.size();
        if(size == 0) {
            return null;
        }
        // The index is clamped: with 4 threads, index 9 returns the fourth and a negative index
        // returns the first.
        int i = index;
        if(i >= size) {
            i = size - 1;
        }
        if(i < 0) {
            i = 0;
        }
        return map.get(list.get(i));
    }
    
    public CommThread getAThread(String name) {
        if(! list.contains(name)) {
            return null;
        }
        return map.get(name);
    }
    
    public void removeAThread(int index) {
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
        // The name returned by list.remove(int) drives the map removal, keeping both structures in
        // step.
        map.remove(list.remove(i));
    }
    
    public void removeAThread(String name) {
        if(! list.contains(name)) {
            return;
        }
        list.remove(name);
        map.remove(name);
    }
    
    public void removeAThread(CommThread ct) {
        // Removal goes by name, so whatever thread is registered under this name is the one
        // dropped.
        if(! list.contains(ct.getName())) {
            return;
        }
        list.remove(ct.getName());
        map.remove(ct.getName());
    }
    
    public void clear() {
        list.clear();
        map.clear();
    }
    
    public boolean contains(String name) {
        return list.contains(name);
    }
}
