/*
 * Wraps a Swing JDialog that hosts a UniversalLoginComponent for entering login credentials. The
 * static invoke overloads build an instance and show it at once. The constructors fill in defaults
 * (LOGIN_AND_BENEFITS display, non-modal, DefaultPersistenceStrategy) and funnel into
 * createDialog, which picks the owner window, title and icons, and chooses the component
 * constructor depending on whether a LoginServiceClient, an endpoint, or neither was supplied.
 * Pressing Escape or closing the window tells the component's AuthenticationListener
 * notAuthenticated. The constructors assert that they run on the event dispatch thread, and the
 * public setters do nothing while fDialog is null.
 */
package com.mathworks.widgets.login;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.internal.loginws.client.v2.LoginServiceClient;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class UniversalLoginDialog {

    /**
     * Set once in createDialog; show, close, dispose and the public setters all act on this
     * dialog.
     */
    private LoginDialog fDialog;
    /**
     * The login panel inside fDialog; it supplies the default button and the focus target, and its
     * listener is the one told about cancellation.
     */
    private UniversalLoginComponent fLoginComponent;

    /**
     * Shortest entry point: supplies the LOGIN_AND_BENEFITS display type, and the next overload
     * down then adds non-modal and a DefaultPersistenceStrategy.
     */
    public static UniversalLoginDialog invoke(final LoginDialogConsumer loginDialogConsumer,
                                              final String clientString,
                                              final AuthenticationListener authenticationListener,
                                              final ProxySettings proxySettings) {
        return invoke(loginDialogConsumer, clientString, authenticationListener,
            UniversalLoginComponent.LoginDisplayType.LOGIN_AND_BENEFITS, proxySettings);
    }


    /**
     * Endpoint variant: the dialog's component is built for the given web service endpoint
     * together with the proxy settings.
     */
    public static UniversalLoginDialog invoke(final LoginDialogConsumer loginDialogConsumer,
                                              final String clientString,
                                              final AuthenticationListener authenticationListener,
                                              final String endpoint,
                                              final ProxySettings proxySettings) {
        return invoke(loginDialogConsumer, clientString, authenticationListener,
            UniversalLoginComponent.LoginDisplayType.LOGIN_AND_BENEFITS, false, new DefaultPersistenceStrategy(),
                    endpoint, proxySettings);
    }

    /**
     * Client variant: the supplied LoginServiceClient is handed straight to the component, so no
     * clientString or endpoint is involved.
     */
    public static UniversalLoginDialog invoke(final LoginDialogConsumer loginDialogConsumer,
                                              final AuthenticationListener authenticationListener,
                                              final LoginServiceClient loginServiceClient,
                                              final ProxySettings proxySettings) {
        return invoke(loginDialogConsumer, authenticationListener,
            UniversalLoginComponent.LoginDisplayType.LOGIN_AND_BENEFITS, false, new DefaultPersistenceStrategy(),
                    loginServiceClient, proxySettings);
    }

    public static UniversalLoginDialog invoke(final LoginDialogConsumer loginDialogConsumer,
                                              final String clientString,
                                              final AuthenticationListener authenticationListener,
                                              final UniversalLoginComponent.LoginDisplayType loginDisplayType,
                                              final ProxySettings proxySettings) {
        // Non-modal by default; pass isModal true to the longer overload for a blocking dialog.
        return invoke(loginDialogConsumer, clientString, authenticationListener, loginDisplayType, false, proxySettings);
    }

    public static UniversalLoginDialog invoke(final LoginDialogConsumer loginDialogConsumer,
                                              final String clientString,
                                              final AuthenticationListener authenticationListener,
                                              final UniversalLoginComponent.LoginDisplayType loginDisplayType,
                                              final boolean isModal,
                                              final ProxySettings proxySettings) {
        return invoke(loginDialogConsumer, clientString, authenticationListener, loginDisplayType, isModal,
            new DefaultPersistenceStrategy(), proxySettings);
    }

    /**
     * Each terminal invoke builds the dialog and calls show before returning, so with isModal true
     * the call blocks until the dialog is hidden, because a modal JDialog's setVisible(true)
     * waits.
     */
    public static UniversalLoginDialog invoke(final LoginDialogConsumer loginDialogConsumer,
                                              final String clientString,
                                              final AuthenticationListener authenticationListener,
                                              final UniversalLoginComponent.LoginDisplayType loginDisplayType,
                                              final boolean isModal,
                                              final LoginPersistenceStrategy loginPersistenceStrategy,
                                              final String endpoint,
                                              final ProxySettings proxySettings) {
        final UniversalLoginDialog universalLoginDialog =
                new UniversalLoginDialog(loginDialogConsumer, clientString,
                    authenticationListener, loginDisplayType, isModal, loginPersistenceStrategy, endpoint,
                    proxySettings);
        universalLoginDialog.show();
        return universalLoginDialog;
    }

    public static UniversalLoginDialog invoke(final LoginDialogConsumer loginDialogConsumer,
                                              final String clientString,
                                              final AuthenticationListener authenticationListener,
                                              final UniversalLoginComponent.LoginDisplayType loginDisplayType,
                                              final boolean isModal,
                                              final LoginPersistenceStrategy loginPersistenceStrategy,
                                              final ProxySettings proxySettings) {
        final UniversalLoginDialog universalLoginDialog = new UniversalLoginDialog(loginDialogConsumer, clientString,
                authenticationListener, loginDisplayType, isModal,
                loginPersistenceStrategy, proxySettings);
        universalLoginDialog.show();
        return universalLoginDialog;
    }
    
    public static UniversalLoginDialog invoke(final LoginDialogConsumer loginDialogConsumer,
                                              final AuthenticationListener authenticationListener,
                                              final UniversalLoginComponent.LoginDisplayType loginDisplayType,
                                              final boolean isModal,
                                              final LoginPersistenceStrategy loginPersistenceStrategy,
                                              final LoginServiceClient loginServiceClient,
                                              final ProxySettings proxySettings) {
        final UniversalLoginDialog universalLoginDialog = new UniversalLoginDialog(loginDialogConsumer,
                authenticationListener, loginDisplayType, isModal,
                loginPersistenceStrategy, loginServiceClient, proxySettings);
        universalLoginDialog.show();
        return universalLoginDialog;
    }

    /**
     * Minimal constructor; builds the dialog without showing it, so the caller must call show.
     */
    public UniversalLoginDialog(final LoginDialogConsumer loginDialogConsumer,
                                final AuthenticationListener authenticationListener,
                                final ProxySettings proxySettings) {
        this(loginDialogConsumer, authenticationListener,
            UniversalLoginComponent.LoginDisplayType.LOGIN_AND_BENEFITS, proxySettings);
    }

    public UniversalLoginDialog(final LoginDialogConsumer loginDialogConsumer,
                                final AuthenticationListener authenticationListener,
                                final String endpoint,
                                final ProxySettings proxySettings) {
        this(loginDialogConsumer, null, authenticationListener, UniversalLoginComponent.LoginDisplayType.LOGIN_AND_BENEFITS,
            false, new DefaultPersistenceStrategy(), endpoint, proxySettings);
    }

    public UniversalLoginDialog(final LoginDialogConsumer loginDialogConsumer,
                                final AuthenticationListener authenticationListener,
                                final UniversalLoginComponent.LoginDisplayType loginDisplayType,
                                final ProxySettings proxySettings) {
        // Defaults to non-modal before reaching the generic constructor.
        this(loginDialogConsumer, authenticationListener, loginDisplayType, false, proxySettings);
    }

    public UniversalLoginDialog(final LoginDialogConsumer loginDialogConsumer,
                                final AuthenticationListener authenticationListener,
                                final UniversalLoginComponent.LoginDisplayType loginDisplayType,
                                final boolean isModal,
                                final ProxySettings proxySettings) {
        this(loginDialogConsumer, null, authenticationListener, loginDisplayType, isModal,
                new DefaultPersistenceStrategy(), proxySettings);
    }

    /**
     * Generic path: no endpoint and no client, so createDialog builds the component from
     * clientString and proxySettings only. The assert checks apply only when assertions are
     * enabled.
     */
    public UniversalLoginDialog(final LoginDialogConsumer loginDialogConsumer,
                                final String clientString,
                                final AuthenticationListener authenticationListener,
                                final UniversalLoginComponent.LoginDisplayType loginDisplayType,
                                final boolean isModal,
                                final LoginPersistenceStrategy loginPersistenceStrategy,
                                final ProxySettings proxySettings) {
        assert SwingUtilities.isEventDispatchThread() :
                "UniversalLoginDialog must be created on the EDT.";
        assert loginDialogConsumer != null :
                "UniversalLoginDialog must be created with non-null LoginDialogConsumer.";
        assert clientString != null :
                "UniversalLoginDialog must be created with non-null clientString.";
        assert loginPersistenceStrategy != null :
                "UniversalLoginDialog must be created with non-null LoginPersistenceStrategy.";
        createDialog(loginDialogConsumer, authenticationListener, loginDisplayType, isModal,
                loginPersistenceStrategy, clientString, null, null, proxySettings );
    }

    /**
     * Endpoint path; adds a non-null endpoint check to the generic checks and passes the endpoint
     * on to createDialog.
     */
    public UniversalLoginDialog(final LoginDialogConsumer loginDialogConsumer,
                                final String clientString,
                                final AuthenticationListener authenticationListener,
                                final UniversalLoginComponent.LoginDisplayType loginDisplayType,
                                final boolean isModal,
                                final LoginPersistenceStrategy loginPersistenceStrategy,
                                final String endpoint,
                                final ProxySettings proxySettings) {
        assert SwingUtilities.isEventDispatchThread() :
            "UniversalLoginDialog must be created on the EDT.";
        assert loginDialogConsumer != null :
            "UniversalLoginDialog must be created with non-null LoginDialogConsumer.";
        assert clientString != null :
            "UniversalLoginDialog must be created with non-null clientString.";
        assert loginPersistenceStrategy != null :
            "UniversalLoginDialog must be created with non-null LoginPersistenceStrategy.";

        assert endpoint != null :
            "UniversalLoginDialog must be created with non-null Web-Service Login Endpoint.";
        createDialog(loginDialogConsumer, authenticationListener, loginDisplayType, isModal,
            loginPersistenceStrategy, clientString, endpoint, null, proxySettings);
    }

    /**
     * Client path: no clientString is taken, and createDialog receives null for both clientString
     * and the endpoint.
     */
    public UniversalLoginDialog(final LoginDialogConsumer loginDialogConsumer,
            final AuthenticationListener authenticationListener,
            final UniversalLoginComponent.LoginDisplayType loginDisplayType,
            final boolean isModal,
            final LoginPersistenceStrategy loginPersistenceStrategy,
            final LoginServiceClient loginServiceClient,
            final ProxySettings proxySettings) {
        assert SwingUtilities.isEventDispatchThread() :
                "UniversalLoginDialog must be created on the EDT.";
        assert loginDialogConsumer != null :
                "UniversalLoginDialog must be created with non-null LoginDialogConsumer.";
        assert loginPersistenceStrategy != null :
                "UniversalLoginDialog must be created with non-null LoginPersistenceStrategy.";
        assert loginServiceClient != null :
                "UniversalLoginDialog must be created with non-null LoginServiceClient.";
        createDialog(loginDialogConsumer, authenticationListener, loginDisplayType, isModal,
                loginPersistenceStrategy, null, null, loginServiceClient, proxySettings);
    }

    /**
     * Order matters here. The component is added before pack, so the dialog is sized to fit it.
     * The location is set after pack, because both setLocationRelativeTo and getLocationForDialog
     * use the packed size.
     */
    private void createDialog(final LoginDialogConsumer loginDialogConsumer,
                              final AuthenticationListener authenticationListener,
                              final UniversalLoginComponent.LoginDisplayType loginDisplayType,
                              final boolean isModal,
                              final LoginPersistenceStrategy loginPersistenceStrategy,
                              final String clientString,
                              final String endpoint,
                              final LoginServiceClient loginServiceClient,
                              final ProxySettings proxySettings) {

        // Null when the consumer has no invoker or the invoker sits in no window; the dialog is
        // then ownerless and centred on the screen instead of over a parent.
        final Window parent = createWindowForDialog(loginDialogConsumer.getInvoker());
        fDialog = createDialog(parent, isModal);

        // Three icon sizes are supplied so the platform can pick the best fit for the title bar
        // and task switcher.
        final List<Image> icons = new ArrayList<Image>();
        icons.add(ApplicationIcon.MATLAB.getIcon().getImage());
        icons.add(ApplicationIcon.MATLAB_32x32.getIcon().getImage());
        icons.add(ApplicationIcon.MATLAB_48x48.getIcon().getImage());
        fDialog.setIconImages(icons);

        // SHORT_LOGIN and NEW_LOGIN_UI each have their own title resource key; every other display
        // type falls back to the general title.
        if (loginDisplayType == UniversalLoginComponent.LoginDisplayType.SHORT_LOGIN) {
            fDialog.setTitle(LoginUtils.getString("universalLogin.title.text.inu"));
        } else if (loginDisplayType == UniversalLoginComponent.LoginDisplayType.NEW_LOGIN_UI) {
            fDialog.setTitle(LoginUtils.getString("universalLogin.title.text.login"));
        } else {
            fDialog.setTitle(LoginUtils.getString("universalLogin.title.text"));
        }

        fDialog.setFont(LoginFonts.getDefaultFont());
        fDialog.setName("UniversalLoginDialog");
        // The component name and the accessible name share one fixed value.
        fDialog.getAccessibleContext().setAccessibleName("UniversalLoginDialog");

        // A LoginServiceClient takes precedence over an endpoint, and proxySettings is not passed
        // in that branch. With neither a client nor an endpoint, the component is built from
        // clientString and proxySettings.
        if (loginServiceClient != null) {
            fLoginComponent =
                    new UniversalLoginComponent(
                            authenticationListener,
                            loginDisplayType,
                            loginPersistenceStrategy,
                            loginServiceClient);
        } else if (endpoint != null) {
          fLoginComponent =
                  new UniversalLoginComponent(
                      clientString,
                      authenticationListener,
                      loginDisplayType,
                      loginPersistenceStrategy,
                      endpoint,
                      proxySettings);
        } else {
            fLoginComponent =
                    new UniversalLoginComponent(
                            clientString,
                            authenticationListener,
                            loginDisplayType,
                            loginPersistenceStrategy,
                            proxySettings);
        }

        fDialog.add(fLoginComponent.getComponent());
        // Not resizable, so the size from pack below stays as laid out by the component.
        fDialog.setResizable(false);
        fDialog.pack();
        // Pressing Enter anywhere in the dialog then activates the component's default button.
        fDialog.getRootPane().setDefaultButton(fLoginComponent.getDefaultButton());

        // Handle escape key
        final ActionListener escapeActionListener = new ActionListener() {
            // Escape hides the dialog first and then reports cancellation, matching what a window
            // close does.
            public void actionPerformed(final ActionEvent e) {
                close();
                authenticationCancelled();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child of the dialog holds focus.
        fDialog.getRootPane().registerKeyboardAction(escapeActionListener,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // With a parent the dialog is centred over it; otherwise getLocationForDialog centres it
        // on the screen.
        if (parent != null) {
            fDialog.setLocationRelativeTo(parent);
        } else {
            final Point dialogLocation = getLocationForDialog();
            fDialog.setLocation(dialogLocation.x, dialogLocation.y);
        }
        // Asked for here and again by show's deferred task, since focus requests can be lost
        // before the window is visible.
        fLoginComponent.requestFocus();
    }

    /**
     * An invoker that is itself a Window is used directly; otherwise its enclosing window is
     * looked up, which is null if it is not inside one.
     */
    private static Window createWindowForDialog(final Component invoker) {
        Window window = null;
        if (invoker != null) {
            window = (invoker instanceof Window) ? (Window) invoker : SwingUtilities.windowForComponent(invoker);
        }
        return window;
    }

    /**
     * A Frame owner uses the Frame constructor, a Dialog owner the Dialog constructor, and any
     * other non-null owner the Window constructor.
     */
    private LoginDialog createDialog(final Object owner, final boolean isModal) {
        final LoginDialog loginDialog;
        if (owner != null) {
            if (owner instanceof Frame) {
                loginDialog = new LoginDialog((Frame) owner, isModal);
            } else if (owner instanceof Dialog) {
                loginDialog = new LoginDialog((Dialog) owner, isModal);
            } else {
                loginDialog = new LoginDialog((Window) owner, isModal);
            }
        } else {
            // The cast to Dialog only selects a constructor for the null owner; the result is a
            // dialog with no owner.
            loginDialog = new LoginDialog((Dialog) null, isModal);
        }
        return loginDialog;
    }

    /**
     * JDialog subclass whose only added behaviour is treating a window-close request as a
     * cancelled login.
     */
    private class LoginDialog extends JDialog {
        private LoginDialog(final Frame iOwner, final boolean iIsModal) {
            super(iOwner, iIsModal);
        }

        private LoginDialog(final Dialog iOwner, final boolean iIsModal) {
            super(iOwner, iIsModal);
        }

        private LoginDialog(final Window iOwner, final boolean iIsModal) {
            // This JDialog constructor takes a modality type rather than a boolean, so true maps
            // to DEFAULT_MODALITY_TYPE and false to MODELESS.
            super(iOwner, iIsModal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
        }

        @Override
        protected void processWindowEvent(final WindowEvent e) {
            // Default handling runs first, so the default close operation (hiding, for a JDialog)
            // happens before the listener is told.
            super.processWindowEvent(e);
            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                authenticationCancelled();
            }
        }
    }

    /**
     * Shared by the Escape action and window closing; nothing happens when there is no component
     * or the component has no listener.
     */
    private void authenticationCancelled() {
        if ((fLoginComponent != null) && (fLoginComponent.getAuthenticationListener() != null)) {
            fLoginComponent.getAuthenticationListener().notAuthenticated();
        }
    }

    private Point getLocationForDialog() {
        final Dimension dialogSize = fDialog.getSize();
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the packed dialog on the primary screen; for example, a 500x400 dialog on a
        // 1920x1080 screen gives x = (1920-500)/2 = 710 and y = (1080-400)/2 = 340.
        int x = (screenSize.width - dialogSize.width) / 2;
        int y = (screenSize.height - dialogSize.height) / 2;
        // keep the top-left corner on screen when the dialog is larger than the screen
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        return new Point(x, y);
    }

    /**
     * 
     * @return the component on the universal login dialog
     */
    public Component getComponent() {
        // Returns the JDialog itself, which is non-null once any constructor has finished.
        return fDialog;
    }

    /**
     * 
     * @param isVisible set universal login dialog visible to user or otherwise based on the value
     */
    public void setVisible(final boolean isVisible) {
        if (fDialog != null) {
            fDialog.setVisible(isVisible);
        }
    }

    /**
     * 
     * @param size size of the universal login dialog
     */
    public void setSize(final Dimension size) {
        if (fDialog != null) {
            fDialog.setSize(size);
        }
    }

    /**
     * 
     * @param point location where the universal login dialog should be placed
     */
    public void setLocation(final Point point) {
        if (fDialog != null) {
            fDialog.setLocation(point);
        }
    }

    /**
     * 
     * @param component component relative to which universal login dialog needs to be set
     */
    public void setLocationRelativeTo(final Component component) {
        if (fDialog != null) {
            fDialog.setLocationRelativeTo(component);
        }
    }
    /**
     * Show the universal login dialog which gives option to enter username/password for MWA authentication.
     */
    public void show() {
        // Makes the dialog visible first. For a modal dialog this call blocks until the dialog is
        // hidden, and only then is the task below queued.
        if (fDialog != null) {
            fDialog.setVisible(true);
        }

        // Queued on the EDT behind pending events; it raises the dialog, clears earlier input from
        // the panel, and moves focus into it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fDialog != null) {
                    fDialog.toFront();
                    fLoginComponent.clearPanel();
                    fLoginComponent.requestFocus();
                }
            }
        });
    }

    /**
     * Set the visibility of universal login dialog to false >> Close the universal login dialog.
     */
    public void close() {
        // Only hides the dialog, so it can be shown again; dispose also releases its window
        // resources.
        if (fDialog != null) {
            fDialog.setVisible(false);
        }
    }

    /**
     * Close and dispose the universal login dialog.
     */
    public void dispose() {
        // Hidden before disposal, so a visible dialog disappears in the same way as with close.
        close();
        if (fDialog != null) {
            fDialog.dispose();
        }
    }

    /**
     * 
     * @param authListener set AuthenticationListener event handler for universal login
     */
    void setAuthenticationListener(final AuthenticationListener authListener) {
        // Package-private; replaces the listener that the component and the cancel paths report
        // to, and does nothing before the component exists.
        if (fLoginComponent != null) {
            fLoginComponent.setAuthenticationListener(authListener);
        }
    }

}
