/*
 * Opens a login dialog for one consumer and reuses it across calls. The first invokeLogin builds
 * the dialog, choosing a constructor by which optional arguments are present. Later calls only
 * swap the authentication listener before showing the same dialog again. Client string, proxy
 * settings and modality are fixed at construction and passed to whichever dialog is built.
 * getPreferredSize and closeLogin act on the dialog kept from that first call.
 */
package com.mathworks.widgets.login;

import com.mathworks.internal.loginws.client.v2.LoginServiceClient;

import java.awt.Dimension;

/**
 * Default implementation of UniversalLoginHandler
 */
public class LoginDialogHandler implements UniversalLoginHandler {

    private final LoginDialogConsumer fLoginDialogConsumer;
    private final String fClientString;
    private final ProxySettings fProxySettings;
    /**
     * False when the three-argument constructor is used.
     */
    private final boolean fModalSetting;
    /**
     * Created lazily by the first invokeLogin and never cleared, not even by closeLogin.
     */
    private UniversalLoginDialog fLoginDialog = null;

    public LoginDialogHandler(final LoginDialogConsumer consumer, final String clientString, final ProxySettings proxySettings) {
        this(consumer, clientString, proxySettings, false);
    }

    public LoginDialogHandler(final LoginDialogConsumer consumer, final String clientString, final ProxySettings proxySettings, final boolean modalSetting) {
        fLoginDialogConsumer = consumer;
        fClientString = clientString;
        fProxySettings = proxySettings;
        fModalSetting = modalSetting;
    }

    private UniversalLoginDialog createLoginDialog(final AuthenticationListener listener,
                                                   final LoginPersistenceStrategy persistenceStrategy,
                                                   final UniversalLoginComponent.LoginDisplayType displayType) {

        return new UniversalLoginDialog(fLoginDialogConsumer,
                                        fClientString,
                                        listener,
                                        displayType,
                                        fModalSetting,
                                        persistenceStrategy,
                                        fProxySettings);
    }

    private UniversalLoginDialog createLoginDialog(final AuthenticationListener listener,
                                                   final LoginPersistenceStrategy persistenceStrategy,
                                                   final String mwaUserName,
                                                   final UniversalLoginComponent.LoginDisplayType displayType) {

        // Builds the dialog first, then writes mwaUserName through the strategy. With
        // DefaultPersistenceStrategy this stores it in Prefs, and with NonPersistenceStrategy the
        // write does nothing.
        final UniversalLoginDialog dialog = createLoginDialog(listener, persistenceStrategy, displayType);
        // Each show fills the email field from the strategy.
        persistenceStrategy.writeMwaUserName(mwaUserName);
        return dialog;
    }

    private UniversalLoginDialog createLoginDialog(final AuthenticationListener listener,
                                                   final LoginPersistenceStrategy persistenceStrategy,
                                                   final LoginServiceClient loginServiceClient,
                                                   final UniversalLoginComponent.LoginDisplayType displayType) {

        // This path passes no client string, and the supplied web service client is handed to the
        // dialog instead.
        return new UniversalLoginDialog(fLoginDialogConsumer,
                                        listener,
                                        displayType,
                                        fModalSetting,
                                        persistenceStrategy,
                                        loginServiceClient,
                                        fProxySettings);
    }


    public void invokeLogin(final AuthenticationListener listener,
                            final LoginPersistenceStrategy persistenceStrategy,
                            final String mwaUserName,
                            final LoginServiceClient loginServiceClient,
                            final UniversalLoginComponent.LoginDisplayType displayType) {
        // Only the first call's strategy, user name, client and display type take effect. For
        // example, a second call with another displayType still shows the dialog built by the
        // first.
        if (fLoginDialog == null) {
            // A supplied service client wins over a user name, which wins over neither. With both
            // non-null, the user name is never written to the strategy.
            if (loginServiceClient != null) {
                fLoginDialog = createLoginDialog(listener, persistenceStrategy, loginServiceClient, displayType);
            } else if (mwaUserName != null) {
                fLoginDialog = createLoginDialog(listener, persistenceStrategy, mwaUserName, displayType);
            } else {
                fLoginDialog = createLoginDialog(listener, persistenceStrategy, displayType);
            }
        } else {
            fLoginDialog.setAuthenticationListener(listener);
        }

        fLoginDialog.show();
    }

    /**
     * Gets the preferred size of the Universal Login dialog
     *
     * @return the preferred size
     */
    public Dimension getPreferredSize() {
        // Requires a prior invokeLogin, because before that fLoginDialog is null and this throws
        // NullPointerException.
        return fLoginDialog.getComponent().getPreferredSize();
    }

    public void closeLogin() {
        // Does nothing if no dialog was created, and the closed dialog is kept for the next
        // invokeLogin.
        if (fLoginDialog != null) {
            fLoginDialog.close();
        }
    }
}
