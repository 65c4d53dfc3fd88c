/*
 * Finds the declared constructor with exactly the given parameter types, makes it accessible and
 * calls it; the one-argument overload passes no parameters.
 */
package com.v.service.lib.base.factory;

import java.lang.reflect.Constructor;

/**
 * 通过反射创建实例，非 public 构造函数也可用
 */
public class ProtoFactory {

    public static <T> T createInstance(Class<T> clazz) {
        return createInstance(clazz, new Class<?>[0], new Object[0]);
    }

    public static <T> T createInstance(Class<T> clazz, Class<?>[] paramTypes, Object[] arguments) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor(paramTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(arguments);
        } catch (Exception e) {
            // Any failure, even an exception thrown inside the constructor, becomes this unchecked
            // exception.
            throw new IllegalStateException("create instance failed: " + clazz.getName(), e);
        }
    }
}
