/*
 * A process-wide registry that passes short-array samples to each registered SampleListener; the
 * send and column-sum methods are plain aliases of dispatchData.
 */
package app.device;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用另一个全局注册表
 * 负责注册和分发数据可用事件
 * 单例模式管理
 */
public final class
ListenerRegistryB {
    public static volatile ListenerRegistryB instance;
    public CopyOnWriteArrayList<SampleListener> listeners;

    public static ListenerRegistryB getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistryB.class) {
                if (instance == null) {
                    ListenerRegistryB registry = new ListenerRegistryB();
                    // The list is set before the volatile write publishes the instance, so no
                    // thread ever sees this registry with a null list.
                    registry.listeners = new CopyOnWriteArrayList<>();
                    instance = registry;
                }
            }
        }
        return instance;
    }

    public void dispatchData(String key, short[] data) {
        for (SampleListener s : listeners) {
            s.onData(key, data);
        }
    }

    public void sendShortData(String key, short[] data) {
        dispatchData(key, data);
    }

    public void dispatchColumnSums(String key, short[] data) {
        dispatchData(key, data);
    }

    public static void assertEmpty(List l) {
        // Returns only for an empty list; a null first element raises NullPointerException and any
        // other first element raises ClassCastException.
        Iterator iterator = l.iterator();
        if (iterator.hasNext()) {
            iterator.next().getClass();
            throw new ClassCastException();
        }
    }
}
