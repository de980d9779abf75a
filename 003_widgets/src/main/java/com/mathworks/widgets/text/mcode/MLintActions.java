/*
 * Builds editor actions that act on the lint message at the caret: apply its automatic fix,
 * suppress this occurrence, suppress all occurrences in the file, disable the message's tag, and
 * show the message tooltip. Each action comes in two forms: a bare BaseAction for key bindings,
 * and an MLintMessageMenuAction that wraps a fresh delegate for menus and registers itself with
 * the key-binding manager under the delegate's name. Delegates look up their message when they
 * run, so a message given to a menu wrapper only sets its label and enabled state.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.mwswing.ActionUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MLint.AutoFixChange;
import com.mathworks.widgets.text.mcode.MLint.Message;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseAction;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ExtUtilities;

public class MLintActions
{

    /**
     * The label comes from the message's fix text, and the action is disabled when the message has
     * no fix; a null message keeps the delegate's defaults.
     */
    public static MLintMessageMenuAction createAutoFixMenuAction(final MLint.Message message)
    {
        return new AutoFixActionWrapper(new AutoFixAction(), message);
    }

    public static BaseAction createAutoFixBindingAction()
    {
        return new AutoFixAction();
    }

    public static MLintMessageMenuAction createDisableAllMenuAction()
    {
        return new MLintMessageMenuAction(new DisableMessageAction());
    }

    public static BaseAction createDisableAllBindingAction()
    {
        return new DisableMessageAction();
    }
    
    public static MLintMessageMenuAction createOpenMLintMenuAction()
    {
        return new MLintMessageMenuAction(new OpenMLintAction());
    }
    
    public static BaseAction createOpenMLintBindingAction()
    {
        return new OpenMLintAction();
    }
    
    public static MLintMessageMenuAction createSuppressAllMenuAction()
    {
        return new MLintMessageMenuAction(new SuppressAllInFileAction());
    }
    
    public static BaseAction createSuppressAllBindingAction()
    {
        return new SuppressAllInFileAction();
    }

    public static MLintMessageMenuAction createSuppressThisMenuAction(final MLint.Message message)
    {
        // The label is the bundle pattern filled with the truncated message text; a null message
        // keeps the delegate's name.
        return new SuppressThisMessageActionWrapper(new SuppressThisMLintMessageAction(), message);
    }
    
    public static BaseAction createSuppressThisBindingAction()
    {
        return new SuppressThisMLintMessageAction();
    }

    // -----------------------------------------------------------------------------------

    private MLintActions()
    {
    }

    // -----------------------------------------------------------------------------------

    private static class SuppressThisMessageActionWrapper extends MLintMessageMenuAction
    {
        private SuppressThisMessageActionWrapper(final BaseAction actionDelegate, final MLint.Message message)
        {
            super(actionDelegate);

            if (message != null)
            {
                final String name = BUNDLE.getString(SUPPRESS_THIS_STRING);
                final String shortMessage = MLintUtils.truncateMessage(message);
                // MessageFormat puts the shortened message in place of the pattern's first
                // argument.
                ActionUtils.setName(this, MessageFormat.format(name, shortMessage), false);
            }
        }
    }
    
    // -----------------------------------------------------------------------------------

    private static class SuppressThisMLintMessageAction extends BaseAction
    {
        SuppressThisMLintMessageAction()
        {
            super(SUPPRESS_THIS_MESSAGE_ACTION);
        }
        
        public void actionPerformed(final ActionEvent evt, final JTextComponent target)
        {
            final MLint.Message message = getMessage(target);
            // Nothing happens when no message is found at the caret or it cannot be suppressed.
            if (message != null)
            {
                final String tag = message.getTag();
                if (MLintUtils.isSupressableOrDisableable(message))
                {
                    // The caret position tells suppressMessage where the suppression belongs.
                    final int caretPosition = target.getCaretPosition();
                    MLintUtils.suppressMessage(tag, target, caretPosition);
                }
            }
        }
    }
    
    // -----------------------------------------------------------------------------------

    private static class SuppressAllInFileAction extends BaseAction
    {
        SuppressAllInFileAction()
        {
            super(SUPPRESS_ALL_IN_FILE_ACTION);
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target)
        {
            final Message message = getMessage(target);
            if (message != null)
            {
                final String tag = message.getTag();
                if (MLintUtils.isSupressableOrDisableable(message))
                {
                    final int caretPosition = target.getCaretPosition();
                    // Suppresses every occurrence of this tag in the file, not only the one at the
                    // caret.
                    MLintUtils.suppressAllMessages(tag, target, caretPosition);
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------
    
    private static class DisableMessageAction extends BaseAction
    {
        DisableMessageAction()
        {
            super(DISABLE_ALL_MESSAGES_ACTION);
        }

        @Override
        public void actionPerformed(final ActionEvent evt, final JTextComponent target)
        {
            try 
            {
                final Message message = getMessage(target);
                // Disabling also requires that the active configuration is not read-only, through
                // isMessageDisableable.
                if ((message != null) && isMessageDisableable(message))
                {
                    MLintUtils.disableMessage(message.getTag());
                }
            }
            catch (IOException e)
            {
                // A failed save is reported against the active configuration's file, with no
                // parent component.
                MLintUtils.showErrorDialog(null, "mlint.msg.problemSaving", 
                                           MLintPrefsUtils.getActiveConfiguration().getFile(), e);
            }
        }
    }

    // ---------------------------------------------------------------------------------------

    private static class AutoFixActionWrapper extends MLintMessageMenuAction
    {
        private AutoFixActionWrapper(final BaseAction actionDelegate, final Message message)
        {
            super(actionDelegate);

            if (message != null)
            {
                final String name = message.getAutoFixMessage();
                if (name != null)
                {
                    ActionUtils.setName(this, name, false);
                }

                // Enablement is set only when a message is given; otherwise the delegate's state
                // stands.
                setEnabled(message.hasAutoFix());
            }
        }
    }

    // ---------------------------------------------------------------------------------------

    private static class AutoFixAction extends BaseAction
    {
        private AutoFixAction()
        {
            super(MLINT_AUTO_FIX_ACTION);
        }
        
        public void actionPerformed(final ActionEvent evt, final JTextComponent target)
        {
            final MToolTipSupport toolTipSupport = MKit.getToolTipSupport(target);
            // When the tooltip is showing, the fix applies to the tooltip's message instead of the
            // one found at the caret.
            if (toolTipSupport.isTipVisible())
            {
                toolTipSupport.autoFixAtTip();
            }
            else
            {
                final Message message = getMessage(target);
                if (message != null && message.hasAutoFix())
                {
                    final List<AutoFixChange> autoFixChanges = message.getAutoFixChanges();
                    // The target must implement STPBaseInterface, or this cast throws
                    // ClassCastException.
                    MLintUtils.applyAutoFixes((STPBaseInterface)target, autoFixChanges);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------

    private static class OpenMLintAction extends BaseAction
    {
        private OpenMLintAction()
        {
            super(MLINT_OPEN_ACTION);
        }

        public void actionPerformed(final ActionEvent e, final JTextComponent target)
        {
            final List<MLint.Message> mLintMessages = MLintUtils.getMLintMessagesAtCaret(target);
            // The tooltip appears only when the caret has messages; the editor's tooltip support
            // must be an MToolTipSupport for the cast below.
            if (!mLintMessages.isEmpty())
            {
                final ExtEditorUI editorUI = ExtUtilities.getExtEditorUI(target);
                final MToolTipSupport toolTip = (MToolTipSupport)editorUI.getToolTipSupport();
                toolTip.makeTipAtCursor(mLintMessages, target);
            }
        }
    }

    // ---------------------------------------------------------------------------------------

    private static MLint.Message getMessage(final JTextComponent target)
    {
        // Every delegate selects its message through this single lookup, so they all act on the
        // same message at the caret.
        return MLintUtils.getFirstOrFirstAutoFixableMessage(target);
    }

    public static boolean isMessageDisableable(final Message message)
    {
        // Used by DisableMessageAction, so disabling needs both a suppressible message and a
        // writable configuration.
        return MLintUtils.isSupressableOrDisableable(message) && 
               !MLintPrefsUtils.getActiveConfiguration().isReadOnly();
    }

    // ---------------------------------------------------------------------------------------

    public static class MLintMessageMenuAction extends ChildAction
    {
        private MLintMessageMenuAction(final BaseAction actionDelegate)
        {
            super(actionDelegate);
            // The delegate's name is one of the action id constants below, so the menu entry and
            // the binding action share one key-binding id.
            String id = (String) actionDelegate.getValue(Action.NAME);
            // Registration happens each time a menu action is created.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", id, this);
        }
    }

    // -----------------------------------------------------------------------------------

    public static final String MLINT_AUTO_FIX_ACTION = "mlint-fix-action";
    /**
     * Each id serves as a BaseAction name and as the key-binding id for its menu wrapper.
     */
    public static final String MLINT_OPEN_ACTION = "open-mlint-message";
    public static final String SUPPRESS_ALL_IN_FILE_ACTION = "mlint-suppressAll-action";
    public static final String DISABLE_ALL_MESSAGES_ACTION = "mlint-disableAll-action";
    public static final String SUPPRESS_THIS_MESSAGE_ACTION = "mlint-suppressThis-action";

    /**
     * Key of the label pattern in BUNDLE used by SuppressThisMessageActionWrapper.
     */
    private static final String SUPPRESS_THIS_STRING = "mkit.mlint.ignore";
    /**
     * Loaded when the class initializes; a missing bundle throws MissingResourceException at that
     * point.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");
}
