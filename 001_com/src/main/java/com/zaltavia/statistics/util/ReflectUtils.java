/*
 * Reads field values by reflection, looking up a declared field and forcing it accessible first.
 */
package com.zaltavia.statistics.util;

import android.app.Activity;

import java.lang.reflect.Field;

public class ReflectUtils {


    public static Field getDeclaredField(Object object, String filedName)
            throws NoSuchFieldException {
        // Only fields declared on the object's own runtime class are found; a field inherited from
        // a superclass throws NoSuchFieldException.
        return getAccessibleField(object.getClass(), filedName);
    }

    /**
     * 获取类中声明的属性并设为可访问,忽略private/protected修饰符
     */
    public static Field getAccessibleField(Class<?> clazz, String filedName)
            throws NoSuchFieldException {

        Field field = clazz.getDeclaredField(filedName);
        field.setAccessible(true);
        return field;
    }

    /**
     * 直接读取对象的属性值,忽略private/protected修饰符,也不经过getter
     */
    public static Object getFieldValue(Object object, String filedName)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = getDeclaredField(object, filedName);
        return field.get(object);
    }

    public static Object getActivityFieldValue(Object activity, String filedName)
            throws IllegalAccessException, NoSuchFieldException {
        // Looks the field up on android.app.Activity itself, so fields declared there can be read
        // from any subclass instance; a non-Activity argument makes Field.get throw
        // IllegalArgumentException.
        Class<?> clazz = Activity.class;

        Field field = ReflectUtils.getAccessibleField(clazz, filedName);
        return field.get(activity);
    }


}
