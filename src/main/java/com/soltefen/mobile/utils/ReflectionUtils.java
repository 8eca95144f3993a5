/*
 * Singleton helper that filters a class's public methods by their exact parameter list.
 */
package com.soltefen.mobile.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ReflectionUtils {

    private static final ReflectionUtils instance = new ReflectionUtils();

    public static ReflectionUtils getInstance() {
        return instance;
    }

    /**
     * The public methods of the class, inherited ones included, whose parameter types are exactly
     * the given ones, as Method objects.
     */
    public Collection<Object> getMethodsByParamsFromObject(Class<?> clazz, Class<?>... params) {
        Collection<Object> methods = new ArrayList<>();
        for (Method method : clazz.getMethods()) {
            // Arrays.equals compares the types in order and exactly, so a method taking a
            // supertype or subtype does not match; when none match the collection is empty, and
            // getMethods gives no set order.
            if (Arrays.equals(method.getParameterTypes(), params)) {
                methods.add(method);
            }
        }
        return methods;
    }
}
