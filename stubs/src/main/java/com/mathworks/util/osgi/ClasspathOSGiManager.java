/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util.osgi;

import java.util.Collection;

import com.mathworks.util.ImplementorsCacheFactory;

/** Finds the registered implementors of an interface on the class path. */
public final class ClasspathOSGiManager {
    private static final ClasspathOSGiManager INSTANCE = new ClasspathOSGiManager();

    private ClasspathOSGiManager() {
    }

    public static ClasspathOSGiManager getInstance() {
        return INSTANCE;
    }

    public <T> Collection<T> getImplementors(Class<T> type) {
        return ImplementorsCacheFactory.getInstance().getImplementors(type);
    }
}
