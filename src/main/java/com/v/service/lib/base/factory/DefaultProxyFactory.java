/*
 * Only the interfaces the object's class itself declares are proxied, not those of its
 * superclasses.
 */
package com.v.service.lib.base.factory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * 为对象的全部接口创建动态代理，调用交给 InvocationHandler
 */
public class DefaultProxyFactory {

    public static Object createProxy(Object obj, InvocationHandler inh) {
        return Proxy.newProxyInstance(obj.getClass().getClassLoader(), obj.getClass().getInterfaces(), inh);
    }
}
