/* Stand-in for the host's utilities: only the members this program calls. */
package com.mathworks.util;

/** Finds classes by name for code that creates plug-ins named in its configuration. */
public final class ClassLoaderBridge {
    private ClassLoaderBridge() {
    }

    public static Class<?> findClass(String className) throws ClassNotFoundException {
        if (className == null) {
            throw new ClassNotFoundException("no class named");
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return Class.forName(className, true, loader != null ? loader : ClassLoaderBridge.class.getClassLoader());
    }
}
