/*
 * Writes object references into fields through sun.misc.Unsafe, which is fetched reflectively once
 * in the static block. Each write method looks up the Unsafe method it needs by name on every
 * call. bypass routes a value through such a write and then reads it back reflectively.
 */
package pers.XiaoShadiao.skydiao.utils;

import java.lang.reflect.Field;

public class UnsafeUtils {
    private static final Class<?> unsafeClass;
    private static final Object unsafeObj;
    static {
        try {
            unsafeClass = Class.forName("sun.misc.Unsafe");
            Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            unsafeObj = unsafeField.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * For a static field, putObject takes the declaring Class as its base object plus the offset
     * from staticFieldOffset. Lookup and invoke errors propagate to the caller.
     */
    public static void applyValueToStaticField(Field field, Object objectToSet) throws Throwable {
        // 获取静态Field的基址偏移量
        final long staticFieldOffset = (long) unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafeObj, field);
        // 写入
        unsafeClass.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafeObj, field.getDeclaringClass(), staticFieldOffset, objectToSet);
    }

    /**
     * obj must be an instance of the field's declaring class, because the offset comes from
     * objectFieldOffset on that field.
     */
    public static void applyValueToField(Field field, Object obj, Object objectToSet) throws Throwable {
        // 获取Field的基址偏移量
        final long fieldOffset = (long) unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafeObj, field);
        // 写入
        unsafeClass.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafeObj, obj, fieldOffset, objectToSet);
    }

    // 通过Unsafe写入一个临时字段再读回, 以此传递对象
    public static Object bypass(Object obj) {
        final Object o = new Object() {
            public Object holder;
        };
        try {
            // The anonymous subclass gives a throwaway instance with one field to write into; any
            // failure below becomes a RuntimeException.
            final Field worker = o.getClass().getDeclaredField("holder");
            applyValueToField(worker, o, obj);
            worker.setAccessible(true);
            return worker.get(o);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
