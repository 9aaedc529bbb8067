package app.image;

import java.lang.reflect.Method;

public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    /**
     * Calls the public no-argument method of that name when the target has one; a null target, a
     * missing method or a failing call does nothing.
     */
    public static void invokeNoArgMethod(Object target, String methodName) {
        if (target == null) {
            return;
        }
        try {
            // getMethod sees only public methods, inherited ones included. An exception thrown by
            // the method itself arrives as InvocationTargetException and is swallowed as well.
            Method method = target.getClass().getMethod(methodName);
            method.invoke(target);
        } catch (ReflectiveOperationException e) {
            // not available on this platform version
        }
    }
}
