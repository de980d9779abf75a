/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Finds the registered implementors of an interface: the classes named in the
 * META-INF/services/&lt;interface name&gt; files on the class path.
 */
public final class ImplementorsCacheFactory {
    private static final ImplementorsCacheFactory INSTANCE = new ImplementorsCacheFactory();

    private ImplementorsCacheFactory() {
    }

    public static ImplementorsCacheFactory getInstance() {
        return INSTANCE;
    }

    public <T> Collection<T> getImplementors(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (T t : ServiceLoader.load(type, type.getClassLoader())) {
            out.add(t);
        }
        return out;
    }
}
