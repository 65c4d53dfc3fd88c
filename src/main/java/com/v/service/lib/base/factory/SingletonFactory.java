/*
 * Hands out one shared instance per class, keyed by the fully qualified class name, from two
 * process-wide maps: one for plain instances and one for proxies that wrap a fresh instance with
 * an InvocationHandler. Each lookup locks the map, then creates and stores the object on a miss.
 * Later lookups return the stored object. releaseCache empties both maps, so the next request
 * builds a new object.
 */
package com.v.service.lib.base.factory;

import java.lang.reflect.InvocationHandler;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SingletonFactory {
    /**
     * Keyed by Class.getName(); both getInstance overloads read and write this same map.
     */
    private static Map<String, Object> objectCache = Collections
            .synchronizedMap(new HashMap<String, Object>());
    // 缓存代理类的map
    private static Map<String, Object> proxyCache = Collections
            .synchronizedMap(new HashMap<String, Object>());

    public static <T> T getInstance(Class<T> clazz) {
        synchronized (SingletonFactory.class) {
            if (objectCache == null) {
                objectCache = Collections.synchronizedMap(new HashMap<String, Object>());
            }
        }
        // Holding the map's own lock across the get and the put makes the check-then-create step
        // atomic, so two threads asking for the same class receive the same object.
        synchronized (objectCache) {
            T obj = (T) objectCache.get(clazz.getName());
            if (obj == null) {
                obj = ProtoFactory.createInstance(clazz);
                objectCache.put(clazz.getName(), obj);
            }
            return obj;
        }
    }

    /**
     * 根据类创建相应的代理类实例
     */
    public static <T> T getProxyInstance(Class<T> clazz, InvocationHandler inh) {
        synchronized (SingletonFactory.class) {
            if (proxyCache == null) {
                proxyCache = Collections.synchronizedMap(new HashMap<String, Object>());
            }
        }
        synchronized (proxyCache) {
            T proxy = (T) proxyCache.get(clazz.getName());
            // The handler only matters on the first call for a class; later calls return the
            // cached proxy and ignore inh.
            if (proxy == null) {
                T obj = ProtoFactory.createInstance(clazz);
                proxy = (T) DefaultProxyFactory.createProxy(obj, inh);
                proxyCache.put(clazz.getName(), proxy);
            }
            return proxy;
        }
    }

    public static void releaseCache() {
        if (proxyCache != null) {
            proxyCache.clear();
        }
        if (objectCache != null) {
            objectCache.clear();
        }
    }

    public static <T> T getInstance(Class<T> clazz, Class<?>[] paramTypes, Object[] arguments) {
        synchronized (SingletonFactory.class) {
            if (objectCache == null) {
                objectCache = Collections.synchronizedMap(new HashMap<String, Object>());
            }
        }
        synchronized (objectCache) {
            // A hit returns the cached object as is, so paramTypes and arguments are used only
            // when no instance for this class name exists yet, including one made by the
            // no-argument overload.
            T obj = (T) objectCache.get(clazz.getName());
            if (obj == null) {
                obj = ProtoFactory.createInstance(clazz, paramTypes, arguments);
                objectCache.put(clazz.getName(), obj);
            }
            return obj;
        }
    }

}
