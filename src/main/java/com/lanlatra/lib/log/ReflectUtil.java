package com.lanlatra.lib.log;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtil {
    private ReflectUtil() {
    }

    /**
     * 反射调用对象的方法
     *
     * @param target         调用方法的目标对象
     * @param methodName     方法名
     * @param parameterTypes 参数类型
     * @param params         参数
     * @return 方法执行结果
     */
    public static final Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes,
                                            Object[] params) {
        // The name is matched among the methods declared on the class itself and its public
        // methods, including inherited ones.
        // getMethod then needs a public method with exactly these parameter types. A null target
        // throws here, outside the try.
        if (hasMethod(target.getClass(), methodName) || hasPublicMethod(target.getClass(), methodName)) {
            try {
                Method method = target.getClass().getMethod(methodName, parameterTypes);
                // A null return means either a failure or a method that returned null or void.
                return method.invoke(target, params);
            } catch (Exception e) {
                Log.e("yi", "[ERROR] can not invoke: " + methodName + e.getMessage());
            }
        }

        return null;
    }

    /**
     * 反射调用类的静态方法
     *
     * @param className      类名
     * @param methodName     要调用的方法名
     * @param parameterTypes 参数类型
     * @param params         参数
     * @return 方法执行结果
     */
    public static final Object invokeStaticMethod(String className, String methodName,
                                                  Class<?>[] parameterTypes, Object[] params) {
        try {
            Class<?> targetClass = Class.forName(className);

            if (hasMethod(targetClass, methodName)) {
                Method method = targetClass.getMethod(methodName, parameterTypes);
                // For a static method the receiver argument is ignored, so passing the Class
                // object has no effect.
                return method.invoke(targetClass, params);
            }
            return null;
        } catch (Exception ex) {
            // Any failure, including an unknown class name, returns null without logging.
            return null;
        }
    }

    private static boolean hasPublicMethod(Class<?> clazz, String methodName) {
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }

    public static final boolean hasMethod(Class<?> clazz, String methodName) {
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }
}
