package com.mathworks.widgets.prefs;

import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Preferences framework utilities.
 */
public final class PrefsUtils {
    private PrefsUtils() {
    }

    /**
     * Get the given node and its descendants as a tree.
     * 
     * @param argRoot Node at which the tree starts.
     * @return The node as a tree.
     */
    public static Tree<PrefsNode> toTree(PrefsNode argRoot) {
        // The adapter's getRoot returns null; argRoot is passed separately as the tree's start.
        return TreeUtils.createWithUnknownRoot(argRoot, new Tree<PrefsNode>() {
            public PrefsNode getRoot() {
                return null;
            }

            public int getChildCount(PrefsNode argParent) {
                return argParent.getChildCount();
            }

            public PrefsNode getChild(PrefsNode argParent, int argIndex) {
                return argParent.getChild(argIndex);
            }

            public PrefsNode getParent(PrefsNode argChild) {
                return argChild.getParent();
            }
        });
    }

    /**
     * Converts an instance of any allowed {@code PrefsEditorPanel} version to
     * the most recent. This allows existing preference panels that use earlier
     * versions of this API to be converted.
     * 
     * @param argPanel the instance of a {@code PrefsEditorPanel} allowable at
     *            any version
     * @return the instance converted to the most recent
     *         {@code PrefsEditorPanel} version
     * @throws IllegalArgumentException if the instance was not at an allowable
     *             version
     */
    public static PrefsEditorPanel convertToCurrentVersion(final VersionedPrefsEditorPanel argPanel) {
        // Current panels are returned as they are. PrefsEditorPanelV1 panels are wrapped so that
        // every call is forwarded. Any other type throws.
        if (argPanel instanceof PrefsEditorPanel) {
            return (PrefsEditorPanel) argPanel;
        } else if (argPanel instanceof PrefsEditorPanelV1) {
            final PrefsEditorPanelV1 panel = (PrefsEditorPanelV1) argPanel;
            return new PrefsEditorPanel() {

                public void commitChanges(PrefsNode argNode) {
                    panel.commitChanges(argNode);
                }

                public boolean validateChanges(PrefsNode argNode) {
                    return panel.validateChanges(argNode);
                }

                public void cancelChanges(PrefsNode argNode) {
                    panel.cancelChanges(argNode);
                }

                public boolean canDetectPendingEdits(PrefsNode argNode) {
                    return panel.canDetectPendingEdits(argNode);
                }

                public boolean hasPendingEdits(PrefsNode argNode) {
                    return panel.hasPendingEdits(argNode);
                }

                public JComponent getComponent(PrefsNode argNode) {
                    return panel.getComponent(argNode);
                }

                public PrefsHelp getHelp() {
                    return panel.getHelp();
                }

                public void doHelp() {
                    panel.doHelp();
                }
            };
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Lookup a parent {@link PrefsNode} by a delimited path, delimiting as
     * specified. The parent will be the one directly above the target element.
     * The relative root for this search will be the model's root.
     * 
     * @param argModel Relative root.
     * @param argDelimPath Delimited path.
     * @param argDelimiter Delimiter string.
     * @return Looked up parent preference node.
     */
    public static PrefsNode findParentByDelimitedPath(PrefsModel argModel, String argDelimPath, String argDelimiter) {
        // StringTokenizer treats each character of argDelimiter as a delimiter and skips empty
        // tokens, so "a//b" with "/" yields [a, b].
        final StringTokenizer tok = new StringTokenizer(argDelimPath, argDelimiter);
        final List<String> path = new Vector<String>(tok.countTokens());
        while (tok.hasMoreTokens()) {
            path.add(tok.nextToken());
        }
        // Drops the target's own name. An empty path makes this remove(-1) throw. A single name
        // leaves an empty list, whose parent is the model's root.
        path.remove(path.size() - 1);
        return path.isEmpty() ? argModel.getRoot() : PrefsUtils.findByPath(argModel.getRoot(), path);
    }

    /**
     * Lookup a {@link PrefsNode} by a delimited path, delimiting as specified.
     * The relative root for this search will be the model's root.
     * 
     * @param argModel Relative root.
     * @param argDelimPath Delimited path.
     * @param argDelimiter Delimiter string.
     * @return Looked up preference node.
     */
    public static PrefsNode findByDelimitedPath(PrefsModel argModel, String argDelimPath, String argDelimiter) {
        final StringTokenizer tok = new StringTokenizer(argDelimPath, argDelimiter);
        final List<String> path = new Vector<String>(tok.countTokens());
        while (tok.hasMoreTokens()) {
            path.add(tok.nextToken());
        }
        return PrefsUtils.findByPath(argModel.getRoot(), path);
    }

    /**
     * Lookup a {@link PrefsNode} by a path (stored as a {@link List}), beginning
     * with the relative root. All elements of the {@link List} are stored as 
     * Strings.
     * 
     * @param argRoot Relative root.
     * @param argPath Path by which to search.
     * @return Looked up preferences node.
     */
    public static PrefsNode findByPath(PrefsNode argRoot, List<String> argPath) {
        // An empty path throws IndexOutOfBoundsException. Only the first child with a matching
        // name is followed, so a later sibling with the same name is never reached. Returns null
        // when no child matches.
        final String name = argPath.get(0);
        for (final PrefsNode child : argRoot.getChildren()) {
            if (child.getName().equals(name)) {
                if (argPath.size() == 1) {
                    return child;
                } else {
                    // Recurses on a subList view; the list is not copied.
                    return findByPath(child, argPath.subList(1, argPath.size()));
                }
            }
        }

        return null;
    }
}
