/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** Names of settings; a coloring named N is stored as N + COLORING_NAME_SUFFIX. */
public class SettingsNames {
    public static final String COLORING_NAME_SUFFIX = "-coloring";
    public static final String COLORING_NAME_PRINT_SUFFIX = "-print-coloring";
    public static final String TOKEN_CONTEXT_LIST = "token-context-list";
    public static final String DEFAULT_COLORING = "default";
    public static final String TAB_SIZE = "tab-size";
    public static final String SPACES_PER_TAB = "spaces-per-tab";
    public static final String SHIFT_WIDTH = "indent-shift-width";
    public static final String EXPAND_TABS = "expand-tabs";
}
