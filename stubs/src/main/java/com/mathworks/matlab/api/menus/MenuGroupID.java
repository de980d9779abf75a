/* Stand-in for the host's menu interfaces: only the members this program calls. */
package com.mathworks.matlab.api.menus;

/** Names one group of items in a menu that a MenuBuilder fills; the host hands in the IDs. */
public interface MenuGroupID {
}
