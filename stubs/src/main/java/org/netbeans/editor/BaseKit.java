/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.TextAction;

/**
 * The editor kit of the library: it makes the documents, the lexer, the formatter and the actions
 * for its content type. One shared instance per kit class answers for the documents of that class.
 */
public class BaseKit extends DefaultEditorKit {
    private static final Map<Class, BaseKit> KITS = new HashMap<>();

    private Map<String, Action> fActionMap;

    /** The shared instance of the kit class, made with its no-argument constructor. */
    public static BaseKit getKit(Class kitClass) {
        synchronized (KITS) {
            BaseKit kit = KITS.get(kitClass);
            if (kit == null) {
                try {
                    java.lang.reflect.Constructor<?> c = kitClass.getDeclaredConstructor();
                    c.setAccessible(true);
                    kit = (BaseKit) c.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot make kit " + kitClass, e);
                }
                KITS.put(kitClass, kit);
            }
            return kit;
        }
    }

    public BaseKit() {
        synchronized (KITS) {
            KITS.putIfAbsent(getClass(), this);
        }
    }

    public String getContentType() {
        return "text/plain";
    }

    public Document createDefaultDocument() {
        return new BaseDocument(getClass(), true);
    }

    /** The lexer of the kit's documents; none here. */
    public Syntax createSyntax(Document doc) {
        return null;
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new SyntaxSupport(doc);
    }

    public Formatter createFormatter() {
        return new Formatter(getClass());
    }

    /** The kit's own actions; subclasses add theirs with TextAction.augmentList. */
    protected Action[] createActions() {
        return super.getActions();
    }

    public final Action[] getActions() {
        return actionMap().values().toArray(new Action[0]);
    }

    private synchronized Map<String, Action> actionMap() {
        if (fActionMap == null) {
            fActionMap = new HashMap<>();
            for (Action a : createActions()) {
                fActionMap.put((String) a.getValue(Action.NAME), a);
            }
        }
        return fActionMap;
    }

    public Action getActionByName(String name) {
        return name == null ? null : actionMap().get(name);
    }

    static Action[] augment(Action[] a, Action[] b) {
        return TextAction.augmentList(a, b);
    }
}
