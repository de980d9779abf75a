/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedInputMap;

import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;

/**
 * The host's manager of key binding sets: which keystrokes run which action in which context. This
 * stand-in has no binding sets, so its current set binds no action.
 */
public class KeyBindingManager {
    private static final KeyBindingSet NO_BINDINGS = new KeyBindingSet();

    /** Registers the action under its name for the context; no set here binds keys to it. */
    public void addKeyBindingAndActionInfo(String context, String actionName, Action action) {
    }

    /** Binds, in the input map, the keystrokes the current set gives the action; it gives none here. */
    public void addKeyBindings(Action action, ExtendedInputMap inputMap) {
    }

    /** Puts the action in the action map, under itself as key, for the bindings made above. */
    public void addToActionMap(Action action, ActionMap actionMap) {
        actionMap.put(action, action);
    }

    public KeyBindingSet getCurrentKeyBindingSet() {
        return NO_BINDINGS;
    }

    /** The context of the given name (e.g. "MATLABEditor"). */
    public Context getContext(String name) {
        return new Context(name);
    }

    /** The action of the given name. */
    public ActionData getActionData(String name) {
        return new ActionData(name);
    }

    /** The keystrokes bound to actions, per context. */
    public static class KeyBindingSet {
        public List<KeyStrokeList> getKeyBindings(Context context, ActionData action) {
            return Collections.emptyList();
        }
    }

    /** A named part of the program whose key bindings differ from others'. */
    public static final class Context {
        Context(String name) {
        }
    }

    /** An action that keystrokes can be bound to. */
    public static final class ActionData {
        ActionData(String name) {
        }
    }
}
