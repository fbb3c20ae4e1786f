/*
 * Reads and writes fields and invokes methods and constructors by name through reflection, calling
 * setAccessible so non-public members can be reached. Static variants look a class up by name;
 * instance variants start from the object's runtime class and walk superclasses through findField
 * and findMethod. Where no parameter types are given, they are taken from each argument's runtime
 * class. Most failures are printed and rethrown as a plain Throwable carrying only the original
 * message, so callers cannot catch specific exception types.
 */
package cn.renveto.lib.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具
 */
public class ReflectUtils {
    /**
     * 获取静态变量
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String cls, String fieldName) throws Throwable {
        try {
            Class<?> clazz = Class.forName(cls);
            // Only ClassNotFoundException is rewrapped here; a missing field or an access failure
            // propagates with its own type.
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            // Field.get ignores its object argument for a static field, so passing the Class
            // works; for an instance field it throws IllegalArgumentException.
            return (T) f.get(clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new Throwable("Class not found");
        }
    }

    /**
     * 设置静态变量
     */
    public static void set(String cls, String fieldName, Object value) throws Throwable {
        try {
            Class<?> clazz = Class.forName(cls);
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            // As in the static get, the Class is passed as target, and here any failure, including
            // a missing field, becomes a Throwable with the original message.
            f.set(clazz, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T call(String cls, String method, Object... args)throws Throwable{
        try{
            Class<?> clazz = Class.forName(cls);
            Class<?>[] argCls = null;
            if (null != args && args.length > 0){
                argCls = new Class<?>[args.length];
                for (int i = 0; i < args.length; ++i){
                    // Runtime classes are used, so a boxed Integer cannot match a method declared
                    // with int, and a null argument throws here.
                    argCls[i] = args[i].getClass();
                }
            }
            // getMethod sees only public methods, including inherited ones. Example:
            // call("java.lang.Integer", "parseInt", "12") looks up parseInt(String) and returns
            // 12.
            Method m = clazz.getMethod(method,argCls);
            if (null == m){
                throw new Throwable("Method not find: " + cls + "." + method);
            }
            m.setAccessible(true);
            // The Class object is passed as receiver, which Method.invoke ignores only for static
            // methods.
            return (T) m.invoke(clazz, args);
        }catch (ClassNotFoundException e){
            e.printStackTrace();
            throw new Throwable("Class not find: " + cls);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public static Object newInstance(String cls, Class[] argCls, Object... args) throws Throwable {
        try {
            Class<?> clazz = Class.forName(cls);
            // Searches constructors of any access declared on that class only; a null argCls
            // selects the no-argument constructor.
            Constructor ct = clazz.getDeclaredConstructor(argCls);
            if (null == ct) {
                throw new Throwable("Constructor not found");
            }
            ct.setAccessible(true);
            return ct.newInstance(args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new Throwable("Class not found");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(e.getMessage());
        }
    }

    public static Object newInstance(String cls, Object... args) throws Throwable {
        Class<?>[] argCls = null;
        if (null != args && args.length > 0) {
            argCls = new Class<?>[args.length];
            for (int i = 0; i < args.length; ++i) {
                // Same runtime-class matching as the static call, so a constructor taking int is
                // not found for a boxed Integer argument.
                argCls[i] = args[i].getClass();
            }
        }
        return newInstance(cls, argCls, args);
    }

    private static Field findField(Class<?> cls, String fieldName) {
        while (true) {
            try {
                // getDeclaredField covers any access level but only the given class, hence the
                // walk up to Object; null means no class in the chain declares the name.
                return cls.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ex) {
                Class<?> sup = cls.getSuperclass();
                if (null == sup) {
                    return null;
                } else {
                    cls = sup;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object instance, String fieldName) throws Throwable {
        try {
            // A null instance throws a NullPointerException, which is rethrown as a Throwable.
            Class<?> cls = instance.getClass();
            Field field;
            if ((field = findField(cls, fieldName)) == null) {
                throw new Throwable("Field not find");
            }
            field.setAccessible(true);
            return (T) field.get(instance);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(e.getMessage());
        }
    }

    public static void set(Object instance, String fieldName, Object value) throws Throwable {
        try {
            Class<?> cls = instance.getClass();
            Field field;
            if ((field = findField(cls, fieldName)) == null) {
                throw new Throwable("Field not find");
            }
            field.setAccessible(true);
            field.set(instance, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(e.getMessage());
        }
    }

    /**
     * getDeclaredMethod finds a class's own methods of any access, so the loop walks the
     * superclasses for inherited ones and returns null once Object has been checked.
     */
    public static Method findMethod(Class<?> cls, String name, Class<?>... param){
        while(true){
            try {
                return cls.getDeclaredMethod(name,param);
            }catch (NoSuchMethodException e){
                Class<?> sup = cls.getSuperclass();
                if (null == sup){
                    return null;
                }else {
                    cls = sup;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T call(Object instance, String method, Class[] argCls, Object... args) throws Throwable {
        try {
            Class<?> cls = instance.getClass();
            Method m;
            // Parameter types must match exactly, and interfaces are not searched.
            if ((m = findMethod(cls, method, argCls)) == null) {
                throw new Throwable("Method not find");
            }
            m.setAccessible(true);
            return (T) m.invoke(instance, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new Throwable("Class not find");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(e.getMessage());
        }
    }

    public static <T> T call(Object instance, String method, Object... args) throws Throwable {
        try {
            Class<?>[] argCls = null;
            if (null != args && args.length > 0) {
                argCls = new Class<?>[args.length];
                for (int i = 0; i < args.length; ++i) {
                    argCls[i] = args[i].getClass();
                }
            }
            // Derives parameter types from the arguments' runtime classes, then delegates to the
            // overload that takes them.
            return call(instance, method, argCls, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new Throwable("Class not find");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(e.getMessage());
        }
    }
}
