/*
 * Wraps a list as a named, thread-safe queue whose subclasses decide, through validate, which
 * objects may enter. Each constructor names the queue and registers it with CommQueueGroup, so
 * other code can fetch it by name. destroy empties the queue and unregisters it. Every read and
 * write locks on the inner list, so producer and consumer threads see one consistent order.
 */
package ssin.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 线程之间通信用的队列，服务于生产者/消费者模型的设想。
 * 
 * 队列创建后即注册到{@link CommQueueGroup}，调用方不需要持有当前队列的引用，
 * 只要持有队列的名称即可，随时随地获取到当前队列对象操作。
 * <p>
 * 继承的子类必须实现validate方法，validate不通过的元素不会被添加进来。
 * 
 * 未提供迭代器实现，可以使用{@link #getAll}。
 */
public abstract class CommQueue {
    /**
     * Shared counter behind default names: the first queue built without a name is CommQueue1, the
     * next CommQueue2, and so on. The named constructor does not advance it.
     */
    public static int COMM_QUEUE_ID = 0;

    protected String name;

    protected String desc;

    /**
     * 没有讨论各种数据结构的效率，选ArrayList
     */
    protected List list;

    protected CommQueue() {
        this.name = "CommQueue" + (++COMM_QUEUE_ID);
        list = new ArrayList();
        Log.info("Queue " + name + " init success.", getClass());
        // Registration comes last, after the list exists, so a queue fetched from the group at
        // once is usable. If the name is already registered, the group keeps the earlier queue and
        // this one cannot be reached by name.
        CommQueueGroup.getInstance().beManaged(this);
    }
    
    protected CommQueue(String aname) {
        name = aname;
        list = new ArrayList();
        Log.info("Queue " + name + " init success.", getClass());
        CommQueueGroup.getInstance().beManaged(this);
    }
    
    public void add(Object obj) {
        if(obj == null) {
            return;
        }
        // Null is dropped before validate runs, so subclasses never see null from this method.
        // Validation runs outside the lock; only the insertion is synchronized.
        if(validate(obj)) {
            synchronized(list) {
                list.add(obj);
            }
        }
    }
    
    /**
     * 添加到队列头部。
     * @param obj
     */
    public void addToHead(Object obj) {
        if(obj == null) {
            return;
        }
        if(validate(obj)) {
            synchronized(list) {
                list.add(0, obj);
            }
        }
    }
    
    public void addNotContains(Object obj) {
        if(obj == null) {
            return;
        }
        if(validate(obj)) {
            synchronized(list) {
                // The check and the insert share one lock, so two threads cannot both pass the
                // contains test and add the same element. Equality is by equals.
                if(! list.contains(obj)) {
                    list.add(obj);
                }
            }
        }
    }
    
    public boolean contains(Object obj) {
        if(obj == null) {
            return false;
        }
        synchronized(list) {
            return list.contains(obj);
        }
    }
    
    /**
     * 请确保源数组与队列具备相同的约定数据类型，每个元素经validate校验后加入
     * @param obj
     */
    public void add(Object[] obj) {
        if(obj == null) {
            return;
        }
        // The whole array is added under one lock, so other threads see all accepted elements at
        // once and in array order. Unlike the single add, null elements are not skipped here and
        // reach validate.
        synchronized(list) {
            for(int i=0; i<obj.length; i++) {
                if(validate(obj[i])) {
                    list.add(obj[i]);
                }
            }
        }
    }
    
    /**
     * 取走第一个
     */
    public Object removeFirst() {
        synchronized(list) {
            if(list.size() == 0) {
                return null;
            }
            // Removing index 0 of an ArrayList shifts every remaining element, so the cost grows
            // with queue length. An empty queue returns null.
            return list.remove(0);
        }
    }
    
    /**
     * 取走第n个
     * @param index
     */
    public Object remove(int index) {
        synchronized(list) {
            if(list.size() == 0) {
                return null;
            }
            // Out-of-range indexes are clamped rather than thrown on. With 3 elements, index 7
            // removes the last element (index 2) and index -1 removes the first.
            int i = index;
            if(i >= list.size()) {
                i = list.size()-1;
            }
            if(i < 0) {
                i = 0;
            }
            return list.remove(i);
        }
    }
    
    /**
     * 取走指定对象
     */
    public Object remove(Object obj) {
        synchronized(list) {
            if(list.size() == 0) {
                return null;
            }
            // Matches by equals and removes only the first equal element. Returns null when
            // nothing matches.
            int index = list.indexOf(obj);
            if(index != -1) {
                return list.remove(index);
            }
            return null;
        }
    }
    
    /**
     * 移走全部
     */
    public Object[] removeAll() {
        synchronized(list) {
            // An empty queue yields null, not an empty array, so callers must check for null
            // before iterating.
            if(list.size() == 0) {
                return null;
            }
            Object[] obj = new Object[list.size()];
            for(int i=0; i<obj.length; i++) {
                obj[i] = list.get(i);
            }
            list.clear();
            return obj;
        }
    }
    
    /**
     * 获取全部
     */
    public Object[] getAll() {
        synchronized(list) {
            // Copies the same way as removeAll but leaves the queue intact. The result is a
            // snapshot that later adds and removes do not change, though the element objects
            // themselves are shared.
            if(list.size() == 0) {
                return null;
            }
            Object[] obj = new Object[list.size()];
            for(int i=0; i<obj.length; i++) {
                obj[i] = list.get(i);
            }
            return obj;
        }
    }
    
    /**
     * 清除，不返回
     */
    public void clear() {
        synchronized(list) {
            list.clear();
        }
    }
    
    /**
     * 清空并从管理器中移除
     */
    public void destroy() {
        clear();
        CommQueueGroup.getInstance().removeAQueue(this);
    }
    
    public int getSize() {
        synchronized(list) {
            return list.size();
        }
    }
    
    /**
     * Gate for every add method: returning false discards the element silently.
     */
    protected abstract boolean validate(Object obj);

    public String getName() {
        return name;
    }
    
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    
}
