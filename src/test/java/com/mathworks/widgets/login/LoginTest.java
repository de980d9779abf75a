/*
 * Runs the login widgets from end to end: the login dialog, the validation workflow, the
 * stored-login persistence, proxy settings read from system properties, and the authentication
 * registrar. Recorder turns listener callbacks into strings in a blocking queue, so a test can
 * wait for each callback with a timeout. Strategy is the host side of ValidationWorkFlow and puts
 * each finished result into its own queue. fStored reads and writes the same persisted login that
 * the dialog and the workflow use, so each test begins by logging out and removing it.
 */
package com.mathworks.widgets.login;

import com.mathworks.internal.loginws.client.v2.LoginServiceClient;
import com.mathworks.widgets.Gui;
import org.junit.Before;
import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest {
    /**
     * The token that the test service client issues, fetched once so the tests can compare it with
     * what a login hands out; a failure here becomes an IllegalStateException when the class
     * loads.
     */
    private static final String ISSUED = issuedToken();
    private final DefaultPersistenceStrategy fStored = new DefaultPersistenceStrategy();

    @Before
    public void forgetTheStoredLogin() {
        new LogOut().logOutMWA();
        // Logging out and then removing the persisted data gives every test an empty store,
        // whatever an earlier test left behind.
        fStored.removePersistedInformation();
    }

    @Test(timeout = 30000)
    public void aLoginHandsItsTokenToTheListenersAndIsRemembered() throws Exception {
        Recorder listener = new Recorder();
        Recorder everyone = new Recorder();
        // everyone listens through the registrar, so it shows that a dialog login reaches global
        // listeners too; it is removed in finally so later tests do not hear it.
        AuthenticationRegistrar.addAuthenticationListener(everyone);
        try {
            UniversalLoginDialog dialog = Gui.onEdt(
                    () -> UniversalLoginDialog.invoke(() -> null, listener, new TestLoginServiceClient(), null));
            JDialog window = (JDialog) dialog.getComponent();
            Gui.onEdt(() -> {
                // Ticking the remember box before logging in is what makes the token and user name
                // persist, as the asserts below check.
                named(window, JCheckBox.class, "RememberLoginCheckBox").doClick();
                logIn(window, "ann@localhost", "secret");
            });
            assertEquals("authenticated " + ISSUED + " ann@localhost", listener.next());
            assertEquals("authenticated " + ISSUED + " ann@localhost", everyone.next());
            assertEquals(ISSUED, fStored.readLoginToken());
            assertEquals("ann@localhost", fStored.readMwaUserName());

            // Escape closes the dialog, and its own listener then hears "not authenticated".
            Gui.press(window.getRootPane(), KeyEvent.VK_ESCAPE);
            assertEquals("not authenticated", listener.next());
            assertFalse(Gui.onEdt(window::isVisible));
            Gui.onEdt(dialog::dispose);
        } finally {
            AuthenticationRegistrar.removeAuthenticationListener(everyone);
        }
    }

    // The sign-in service here refuses, and empty fields never reach it.
    @Test(timeout = 30000)
    public void aRefusedLoginShowsWhyAndTellsNoOne() throws Exception {
        Recorder listener = new Recorder();
        UniversalLoginDialog dialog = Gui.onEdt(
                () -> UniversalLoginDialog.invoke(() -> null, "widgets-test", listener, null));
        JDialog window = (JDialog) dialog.getComponent();
        // An empty password is refused by the dialog with a prompt for both fields.
        Gui.onEdt(() -> logIn(window, "ann@localhost", ""));
        assertEquals("Enter your email address and your password.", errorShown(window));
        Gui.onEdt(() -> logIn(window, "ann@localhost", "secret"));
        assertEquals("The email address or password is not recognized.", errorShown(window));
        // Neither attempt may reach the listener within half a second, and no token may be stored.
        assertNull(listener.events.poll(500, TimeUnit.MILLISECONDS));
        assertEquals("", fStored.readLoginToken());
        Gui.onEdt(dialog::dispose);
    }

    // The service refuses the stored token, so the user logs in through the dialog.
    @Test(timeout = 30000)
    public void aRefusedStoredTokenIsForgottenAndTheUserLogsIn() throws Exception {
        fStored.writeLoginToken("stale");
        // A null service makes doValidation check the stale token without the test client; display
        // true lets the workflow open the dialog.
        Strategy strategy = new Strategy(null, true);
        new ValidationWorkFlow(strategy).startWorkFlow();
        // The stale token is forgotten by the time the dialog shows.
        JDialog window = showingLoginDialog();
        assertEquals("", fStored.readLoginToken());
        Gui.onEdt(() -> logIn(window, "ann@localhost", "secret"));
        // The dialog login goes through doAuthentication, which uses the test client, so the
        // workflow succeeds with the issued token.
        WorkFlowReturn result = strategy.results.poll(10, TimeUnit.SECONDS);
        assertEquals(CompletionStatus.SUCCEEDED, result.getCompletionStatus());
        assertEquals(ISSUED, result.getLoginResponse().getToken());
        // Flushing lets the queued event-thread work that hides the dialog run before visibility
        // is checked.
        Gui.flush();
        assertFalse(Gui.onEdt(window::isVisible));
    }

    // A login for a given user starts with the name in the email field, on the set endpoint.
    @Test(timeout = 30000)
    public void aLoginForAGivenUserShowsTheNameAndKeepsTheEndpoint() throws Exception {
        // Read first, so the check below confirms that opening the dialog for a given user leaves
        // the endpoint as it was.
        String endpoint = UniversalLoginComponent.getWsEndpoint();
        LoginDialogHandler handler = new LoginDialogHandler(() -> null, "widgets-test", null);
        Gui.onEdt(() -> handler.invokeLogin(new Recorder(), fStored, "ann@localhost", null,
                                            UniversalLoginComponent.LoginDisplayType.LOGIN));
        JDialog window = showingLoginDialog();
        Gui.flush();
        assertEquals("ann@localhost", Gui.onEdt(() -> named(window, JTextField.class, "EmailTextField").getText()));
        assertEquals(endpoint, UniversalLoginComponent.getWsEndpoint());
        Gui.onEdt(() -> logIn(window, "ann@localhost", "secret"));
        // No client was passed, so this attempt is refused just as in the refused-login test.
        assertEquals("The email address or password is not recognized.", errorShown(window));
        Gui.onEdt(window::dispose);
    }

    // A flow cancelled while the login dialog is open reports the cancel alone.
    @Test(timeout = 30000)
    public void aLoginAfterTheWorkFlowIsCancelledReportsNothingMore() throws Exception {
        Strategy strategy = new Strategy(null, true);
        ValidationWorkFlow flow = new ValidationWorkFlow(strategy);
        flow.startWorkFlow();
        JDialog window = showingLoginDialog();
        flow.cancelWorkFlow();
        assertEquals(CompletionStatus.CANCELLED, strategy.results.poll(10, TimeUnit.SECONDS).getCompletionStatus());
        Gui.onEdt(() -> logIn(window, "ann@localhost", "secret"));
        // After the cancel, a dialog login must add no second result within two seconds.
        assertNull(strategy.results.poll(2, TimeUnit.SECONDS));
        Gui.onEdt(window::dispose);
    }

    @Test(timeout = 30000)
    public void aValidStoredTokenNeedsNoLoginAndNoDisplayMeansNoLogin() throws Exception {
        // The stored token is the issued one, and the test client validates it, so the workflow
        // succeeds without a dialog and returns the stored user name.
        fStored.writeLoginToken(ISSUED);
        fStored.writeMwaUserName("ann@localhost");
        Strategy strategy = new Strategy(new TestLoginServiceClient(), false);
        new ValidationWorkFlow(strategy).startWorkFlow();
        WorkFlowReturn result = strategy.results.poll(10, TimeUnit.SECONDS);
        assertEquals(CompletionStatus.SUCCEEDED, result.getCompletionStatus());
        assertEquals("ann@localhost", result.getLoginResponse().getMwaUserName());

        // With no token and no display, the workflow cannot log in and fails as NOT_SUPPORTED.
        fStored.writeLoginToken("");
        new ValidationWorkFlow(strategy).startWorkFlow();
        result = strategy.results.poll(10, TimeUnit.SECONDS);
        assertEquals(CompletionStatus.FAILED, result.getCompletionStatus());
        assertEquals(FailureType.NOT_SUPPORTED, result.getFailureType());
    }

    @Test(timeout = 30000)
    public void theLoginIsKeptOnlyWhenRememberedAndTheProxyComesFromTheSettings() throws Exception {
        fStored.writeLoginToken("kept");
        fStored.writeMwaUserName("ann@localhost");
        fStored.writeRememberLogin(true);
        // With the remember flag set, building the component fills the email field from the store
        // and keeps the token.
        UniversalLoginComponent remembered = Gui.onEdt(() -> new UniversalLoginComponent(
                "widgets-test", new Recorder(), UniversalLoginComponent.LoginDisplayType.LOGIN, fStored, null));
        assertEquals("ann@localhost", named(remembered.getComponent(), JTextField.class, "EmailTextField").getText());
        assertEquals("kept", fStored.readLoginToken());
        fStored.writeRememberLogin(false);
        // With the flag cleared, building a component wipes the stored token and the user name.
        Gui.onEdt(() -> new UniversalLoginComponent(
                "widgets-test", new Recorder(), UniversalLoginComponent.LoginDisplayType.LOGIN, fStored, null));
        assertEquals("", fStored.readLoginToken());
        assertEquals("", fStored.readMwaUserName());

        // With no proxy properties set, the adapter yields no settings.
        assertNull(new LoginProxyConfigurationToProxySettingsAdapter("http://login.invalid/ws").adaptProxyConfiguration());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "3128");
        System.setProperty("http.proxyUser", "ann");
        System.setProperty("http.proxyPassword", "pw");
        try {
            // For an http URL, the adapter takes the host, port, user and password from the
            // http.proxy properties.
            ProxySettings proxy = new LoginProxyConfigurationToProxySettingsAdapter("http://login.invalid/ws")
                    .adaptProxyConfiguration();
            assertEquals("127.0.0.1:3128 ann pw", proxy.getHost() + ":" + proxy.getPort() + " "
                                                  + proxy.getUsername() + " " + proxy.getPassword());
            // The adapter built with no URL yields null even while the properties are set.
            assertNull(new LoginProxyConfigurationToProxySettingsAdapter().adaptProxyConfiguration());
        } finally {
            // The properties are global, so they are cleared even when an assert fails.
            for (String key : new String[]{"http.proxyHost", "http.proxyPort", "http.proxyUser", "http.proxyPassword"}) {
                System.clearProperty(key);
            }
        }
    }

    @Test(timeout = 30000)
    public void theRegistrarTellsEveryListenerButTheSourceOnTheEventThread() throws Exception {
        Recorder source = new Recorder();
        Recorder other = new Recorder();
        AuthenticationRegistrar.addAuthenticationListener(source);
        AuthenticationRegistrar.addAuthenticationListener(other);
        // other is added twice; the queue checks below show that it still hears each event once.
        AuthenticationRegistrar.addAuthenticationListener(other);
        try {
            // Only other is told of the token; notifying everyone with an empty token reports "not
            // authenticated" to both listeners.
            AuthenticationRegistrar.notifyOtherAuthenticationListeners(new AuthenticationResponse("t", "ann"), source);
            AuthenticationRegistrar.notifyAllAuthenticationListeners(new AuthenticationResponse("", "ann"));
            assertEquals("authenticated t ann", other.next());
            assertEquals("not authenticated", other.next());
            assertEquals("not authenticated", source.next());
            // After the flush, empty queues mean nothing came twice or late, and a false offEdt
            // means every callback ran on the event thread.
            Gui.flush();
            assertTrue(other.events.isEmpty() && source.events.isEmpty());
            assertFalse(other.offEdt || source.offEdt);
        } finally {
            AuthenticationRegistrar.removeAuthenticationListener(source);
            AuthenticationRegistrar.removeAuthenticationListener(other);
        }
    }

    private static String issuedToken() {
        try {
            return new TestLoginServiceClient().getLoginToken("", "").getToken();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the fields found by name and then clicks the root pane's default button, as Enter
     * would; callers run it on the event thread.
     */
    private static void logIn(JDialog window, String email, String password) {
        named(window, JTextField.class, "EmailTextField").setText(email);
        named(window, JPasswordField.class, "PasswordTextField").setText(password);
        window.getRootPane().getDefaultButton().doClick();
    }

    /**
     * Returns the first component of the given type whose name matches, and fails with an
     * AssertionError that names the missing one.
     */
    private static <T extends Component> T named(Container root, Class<T> type, String name) {
        for (T c : Gui.find(root, type)) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The error message the dialog shows, once it shows one. */
    private static String errorShown(JDialog window) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds, reading on the event thread; the
        // label counts only while it is showing, since it may exist hidden.
        for (int i = 0; i < 200; i++) {
            String text = Gui.onEdt(() -> {
                for (JEditorPane pane : Gui.find(window, JEditorPane.class)) {
                    if ("ErrorMessageLabel".equals(pane.getName()) && pane.isShowing()) {
                        return pane.getDocument().getText(0, pane.getDocument().getLength()).trim();
                    }
                }
                return null;
            });
            if (text != null) {
                return text;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no error shown");
    }

    /**
     * Scans all windows for a showing window named "UniversalLoginDialog", up to 200 times at 50
     * ms, because the workflow opens it later.
     */
    private static JDialog showingLoginDialog() throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if ("UniversalLoginDialog".equals(w.getName()) && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no login dialog");
    }

    private static final class Recorder implements AuthenticationListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        /**
         * A sticky flag, since |= never resets it; it is volatile because the test thread reads
         * it.
         */
        volatile boolean offEdt;

        public void authenticated(AuthenticationResponse response) {
            offEdt |= !SwingUtilities.isEventDispatchThread();
            events.add("authenticated " + response.getToken() + " " + response.getMwaUserName());
        }

        public void notAuthenticated() {
            offEdt |= !SwingUtilities.isEventDispatchThread();
            events.add("not authenticated");
        }

        /**
         * Returns null after ten seconds, so a missing event fails the equality check instead of
         * hanging the test.
         */
        String next() throws InterruptedException {
            return events.poll(10, TimeUnit.SECONDS);
        }
    }

    /** The host's part: logs in through the dialog, checks stored tokens with the given service. */
    private final class Strategy implements ValidationStrategy {
        final BlockingQueue<WorkFlowReturn> results = new LinkedBlockingQueue<>();
        private final LoginServiceClient fService;
        private final boolean fDisplay;
        /**
         * The one handler that doAuthentication uses and that getUniversalLoginHandler returns.
         */
        private final LoginDialogHandler fHandler = new LoginDialogHandler(() -> null, "widgets-test", null);

        Strategy(LoginServiceClient service, boolean display) {
            fService = service;
            fDisplay = display;
        }

        /**
         * False, so a stored token is validated instead of forcing a new login.
         */
        public boolean forceNewAuthentication() {
            return false;
        }

        /**
         * Logs in through the dialog with a fresh test client and the shared store, with no preset
         * user name.
         */
        public void doAuthentication(AuthenticationListener listener) {
            fHandler.invokeLogin(listener, fStored, null, new TestLoginServiceClient(),
                                 UniversalLoginComponent.LoginDisplayType.LOGIN);
        }

        public LoginPersistenceStrategy getLoginPersistenceStrategy() {
            return fStored;
        }

        public ValidationConsumer getValidationConsumer() {
            return new ValidationConsumer() {
                public boolean hasDisplay() {
                    // The flag decides whether the workflow may show the dialog; false with no
                    // token ends in NOT_SUPPORTED.
                    return fDisplay;
                }

                public Component getInvoker() {
                    return null;
                }
            };
        }

        public UniversalLoginHandler getUniversalLoginHandler() {
            return fHandler;
        }

        public void doValidation(AuthenticationResponse response, ValidationListener listener) {
            // The cast picks the overload that validates without a client and with no proxy
            // settings; otherwise the given client checks the token.
            if (fService == null) {
                Validate.validateToken(response, listener, getValidationCriteria(), "widgets-test", (ProxySettings) null);
            } else {
                Validate.validateToken(response, listener, getValidationCriteria(), "widgets-test", fService);
            }
        }

        public void workFlowComplete(WorkFlowReturn workFlowReturn) {
            results.add(workFlowReturn);
        }

        public String getValidationCriteria() {
            return ValidationCriteria.TWENTY_FOUR_HOUR.getLabel();
        }
    }
}
