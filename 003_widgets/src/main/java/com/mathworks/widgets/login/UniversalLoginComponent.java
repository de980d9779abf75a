/*
 * Builds a Swing login panel that takes an email address and password, sends them to a login web
 * service on a background SwingWorker, and reports the result to an AuthenticationListener and to
 * AuthenticationRegistrar. The constructors pick or receive a LoginServiceClient, then
 * createComponent builds one of four layouts chosen by LoginDisplayType; all four share the same
 * email, password, checkbox, button and error-panel fields. LoginAction checks the input and
 * starts GetTokenWorker, which fetches the token off the EDT and saves user settings through the
 * LoginPersistenceStrategy. Its done() then either notifies listeners or shows the service's
 * errors. Showing and clearing errors are queued onto the EDT with invokeLater, and each repacks
 * the enclosing window. The web-service endpoint and the domain used to build link URLs are
 * static, so changing them affects every instance built afterwards.
 */
package com.mathworks.widgets.login;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.internal.loginws.client.v2.LoginServiceClient;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.login.logging.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * UniversalLoginComponent is a component to retrieve and store
 * credentials from the MathWorks Account (MWA) Web Service.
 * Use this class by instantiating it and adding it to a Swing container.
 */
public final class UniversalLoginComponent implements ComponentBuilder {

    /**
     * Resource-bundle client string that getClientVersion falls back to when a caller passes a
     * null or empty client string; the log lines in this class also use it.
     */
    public static final String DEFAULT_CLIENT_STRING = LoginUtils.getString("ws.login.clientstring");
    /**
     * Both defaults are read once, when the class initialises. They seed the mutable statics
     * sWsEndpoint and sDomain below and stay unchanged when those are reassigned.
     */
    static final String DEFAULT_WS_ENDPOINT = WSEndPoints.getLoginWSEndPoint();
    private static final String DEFAULT_DOMAIN = WSEndPoints.getMathWorksEndPoint();

    /**
     * Title colour for the account header and the benefits header in createBenefitsPanel.
     */
    private static final Color HEADER_COLOR = new Color(0xd5, 0x70, 0x00);

    /**
     * Shared by the whole class, not held per instance. The endpoint constructor and setWsEndpoint
     * overwrite it, and every later constructor that builds its own service reads whatever value
     * it holds at that moment.
     */
    private static String sWsEndpoint = DEFAULT_WS_ENDPOINT;
    /**
     * Prefix placed before each resource URL path when link labels are built. It is read while the
     * panel is constructed, so setDomain only changes panels created afterwards.
     */
    private static String sDomain = DEFAULT_DOMAIN;

    /**
     * Root panel returned by getComponent; createComponent builds it once in the constructor and
     * nothing replaces it later.
     */
    private final JPanel fPanel;
    /**
     * Created empty here; buildErrorMessagePanel then adds an error icon. Error labels are
     * appended after the icon and removed again by clearErrorMessage.
     */
    private final JPanel fErrorMessagePanel = new JPanel();
    private final JTextField fEmailTextField = new JTextField();
    private final JPasswordField fPasswordField = new JPasswordField();
    /**
     * Its listener writes the stored remember-login flag as soon as the user toggles it, so
     * saveUserPrefs normally finds the box and the stored flag in agreement.
     */
    private final AbstractButton fRememberLoginCheckBox = new JCheckBox();
    /**
     * Its Action is set to the panel's LoginAction, so clicking it takes the same path as pressing
     * Enter in either text field.
     */
    private final JButton fLoginButton = new JButton();
    private final LoginPersistenceStrategy fPersistenceStrategy;
    /**
     * Passes failures from opening any link in the panel to displayErrorMessage, so link errors
     * appear in the same error panel as login errors.
     */
    private final HyperlinkHandlerClient fHyperlinkHandlerClient = new LoginHyperlinkHandlerClient();
    private final LoginDisplayType fDisplayType;

    /**
     * Tracks the error label currently shown so that clearErrorMessage can remove it; it is null
     * while no label is tracked.
     */
    private HyperlinkTextLabel fErrorMessageHyperlinkTextLabel = null;
    /**
     * Set only after a successful login, just before saveUserPrefs, which stores it when
     * remembering is on.
     */
    private String fToken;
    /**
     * Accessed only through the synchronized getter and setter, so done() reads the most recently
     * set listener.
     */
    private AuthenticationListener fAuthenticationListener;
    /**
     * Either built from the endpoint and client version, or supplied by the caller. GetTokenWorker
     * asserts that it is non-null before using it.
     */
    private LoginServiceClient fLoginService;

    /**
     * Chooses which of four layouts createComponent builds. Each constant also carries the
     * error-message width, before scaling, that addHtmlTags uses to wrap error text.
     */
    public enum LoginDisplayType {
        LOGIN(180),
        LOGIN_AND_BENEFITS(172),
        SHORT_LOGIN(172),
        NEW_LOGIN_UI(173);

        private int fErrorMessageMaxWidth;

        private LoginDisplayType(int maxWidth) {
            // Scaled once, when the enum class initialises, and never recomputed, so later changes
            // to the resolution scale do not affect how errors wrap.
            fErrorMessageMaxWidth = ResolutionUtils.scaleSize(maxWidth);
        }

        int getErrorMessageMaxWidth() {
            return fErrorMessageMaxWidth;
        }
    }

    /**
     * Calls {@link UniversalLoginComponent#UniversalLoginComponent(String, AuthenticationListener, LoginDisplayType, ProxySettings)} with <code>displayType</code> = {@link LoginDisplayType#LOGIN_AND_BENEFITS}
     *
     * @param clientString - string identifying the client.
     *                     Use getString(<key>) on the appropriate resource bundle to get a localized String.
     * @param listener   - listener for an authentication event.
     * @param proxy - reference to the proxy object or {@code null} for defaults.
     *
     * @throws AssertionError        (if assertions are enabled) if not called on the AWT Event Dispatch Thread.
     * @see LoginUtils#getString(String)
     */
    public UniversalLoginComponent(final String clientString,
                                   final AuthenticationListener listener,
                                   final ProxySettings proxy) {
        // Delegates with LOGIN_AND_BENEFITS, so this constructor always produces the layout that
        // has the benefits column.
        this(clientString, listener, LoginDisplayType.LOGIN_AND_BENEFITS, proxy);
    }

    /**
     * Calls {@link UniversalLoginComponent#UniversalLoginComponent(String, AuthenticationListener, LoginDisplayType, LoginPersistenceStrategy, ProxySettings)} with
     * <code>strategy</code> = {@link DefaultPersistenceStrategy}
     *
     * @param clientString - string identifying the client.
     *                     Use getString(<key>) on the appropriate resource bundle to get a localized String.
     * @param listener    - listener for an authentication event.
     * @param displayType - static style chosen from enum {@link LoginDisplayType}
     * @param proxy - reference to the proxy object or {@code null} for defaults.
     *
     * @throws AssertionError        (if assertions are enabled) if not called on the AWT Event Dispatch Thread.
     * @see LoginUtils#getString(String)
     */
    public UniversalLoginComponent(final String clientString,
                                   final AuthenticationListener listener,
                                   final LoginDisplayType displayType,
                                   final ProxySettings proxy) {
        // Each component built through this path gets its own new DefaultPersistenceStrategy.
        this(clientString, listener, displayType, new DefaultPersistenceStrategy(), proxy);
    }

    /**
     * Constructs a UniversalLoginComponent instance.
     *
     * @param clientString - string identifying the client.
     *                     Use getString(<key>) on the appropriate resource bundle to get a localized String.
     * @param listener    - listener for an authentication event.
     * @param displayType - static style chosen from enum {@link LoginDisplayType}
     * @param strategy    - strategy for reading and writing user settings.
     * @param proxy - reference to the proxy object or {@code null} for defaults.
     *
     * @throws AssertionError        (if assertions are enabled) if not called on the AWT Event Dispatch Thread.
     * @see LoginUtils#getString(String)
     */
    public UniversalLoginComponent(final String clientString,
                                   final AuthenticationListener listener,
                                   final LoginDisplayType displayType,
                                   final LoginPersistenceStrategy strategy,
                                   final ProxySettings proxy) {
        // These checks run only when assertions are enabled. Without them, a null strategy fails
        // at its first use in createComponent, and a null displayType makes the switch there throw
        // NullPointerException.
        assert SwingUtilities.isEventDispatchThread() : "UniversalLoginComponent must be created on the EDT.";
        assert clientString != null : "UniversalLoginComponent must be created with non-null clientString.";
        assert listener != null : "UniversalLoginComponent must be created with non-null AuthenticationListener.";
        assert strategy != null : "UniversalLoginComponent must be created with non-null LoginPersistenceStrategy.";

        // The fields are assigned before createComponent runs because it reads the strategy;
        // addHtmlTags later reads the display type.
        fDisplayType = displayType;
        fPersistenceStrategy = strategy;
        setAuthenticationListener(listener);

        final String clientVersion = getClientVersion(clientString);

        // Uses the current static endpoint, which setWsEndpoint or an earlier instance built with
        // the endpoint constructor may have changed.
        fLoginService = LoginServiceWrapper.getDefaultLoginService(sWsEndpoint, clientVersion, proxy);
        // Runs last, so the service, strategy and listener are already in place when the panel
        // wires up its actions.
        fPanel = createComponent(fDisplayType);
    }

    /**
     * Constructs a UniversalLoginComponent instance that targets the specified WSLogin URL instead of the
     * default URL.
     *
     * @param clientString        - string identifying the client.
     *                            Use getString(<key>) on the appropriate resource bundle to get a localized String.
     * @param listener           - listener for an authentication event.
     * @param displayType        - style chosen from enum {@link LoginDisplayType}
     * @param strategy           - strategy for reading and writing user settings.
     * @param wsEndpoint         - target Web Service URL
     * @param proxy - reference to the proxy object or {@code null} for defaults.
     *
     * @throws AssertionError        (if assertions are enabled) if not called on the AWT Event Dispatch Thread.
     * @see LoginUtils#getString(String)
     */
    public UniversalLoginComponent(final String clientString,
                                   final AuthenticationListener listener,
                                   final LoginDisplayType displayType,
                                   final LoginPersistenceStrategy strategy,
                                   final String wsEndpoint,
                                   final ProxySettings proxy) {
        assert SwingUtilities.isEventDispatchThread() : "UniversalLoginComponent must be created on the EDT.";
        assert clientString != null : "UniversalLoginComponent must be created with non-null clientString.";
        assert listener != null : "UniversalLoginComponent must be created with non-null AuthenticationListener.";
        assert strategy != null : "UniversalLoginComponent must be created with non-null LoginPersistenceStrategy.";
        assert wsEndpoint != null : "UniversalLoginComponent must be created with non-null Web-Service Login Endpoint.";


        fDisplayType = displayType;
        fPersistenceStrategy = strategy;
        setAuthenticationListener(listener);

        final String clientVersion = getClientVersion(clientString);

        // Overwrites the class-wide endpoint, not only this instance's. getWsEndpoint and any
        // later default constructor see the new URL.
        sWsEndpoint = wsEndpoint;
        fLoginService = LoginServiceWrapper.getDefaultLoginService(sWsEndpoint, clientVersion, proxy);

        fPanel = createComponent(fDisplayType);

    }


    /**
     * Constructs a UniversalLoginComponent instance that gets provided LoginService instance instead of the
     * default one.
     *
     * @param listener    - listener for an authentication event.
     * @param displayType - style chosen from enum {@link LoginDisplayType}
     * @param strategy    - strategy for reading and writing user settings.
     * @param service     - LoginService instance, providing interaction with the MWA web-service.
     *
     * @throws AssertionError        (if assertions are enabled) if not called on the AWT Event Dispatch Thread.
     */
    public UniversalLoginComponent(final AuthenticationListener listener,
                                   final LoginDisplayType displayType,
                                   final LoginPersistenceStrategy strategy,
                                   final LoginServiceClient service) {
        assert SwingUtilities.isEventDispatchThread() : "UniversalLoginComponent must be created on the EDT.";
        assert listener != null : "UniversalLoginComponent must be created with non-null AuthenticationListener.";
        assert strategy != null : "UniversalLoginComponent must be created with non-null LoginPersistenceStrategy.";
        assert service != null : "UniversalLoginComponent must be created with non-null LoginServiceClient.";


        fDisplayType = displayType;
        fPersistenceStrategy = strategy;
        setAuthenticationListener(listener);

        // The caller's service is used as given; the static endpoint and any client string play no
        // part on this path.
        fLoginService = service;

        fPanel = createComponent(fDisplayType);
    }

    /**
     * Falls back to DEFAULT_CLIENT_STRING for null or empty input, so null and an empty string
     * give the same version. A string of spaces is not empty and is passed through unchanged.
     */
    static String getClientVersion(final String clientString) {

        final String clientVersion;

        if (clientString != null && !clientString.isEmpty()) {
            clientVersion = LoginUtils.getClientVersion(clientString);
        } else {
            clientVersion = LoginUtils.getClientVersion(DEFAULT_CLIENT_STRING);
        }

        return clientVersion;
    }

    /**
     * Each branch first prepares the shared error panel, then builds an input panel and a side or
     * bottom part, and hands them to a layout method that fills the root panel. Exactly one
     * input-panel builder runs per instance, which matters because both builders add listeners to
     * the shared fields.
     */
    private JPanel createComponent(final LoginDisplayType displayType) {

        // Runs before the input panel reads the stored user name, so whatever this reset changes
        // is already in effect when the email field is filled.
        if (!fPersistenceStrategy.readRememberLogin()) {

            resetLoginTokenAndUsername();

        }

        final JPanel panel = new JPanel();
        panel.setName("UniversalLoginComponent");
        panel.getAccessibleContext().setAccessibleName("UniversalLoginComponent");

        switch (displayType) {
            // LOGIN puts the account-creation strip above the inputs and shows the remember-login
            // checkbox.
            case LOGIN:
                buildErrorMessagePanel(panel);
                final JPanel inputPanel = createInputPanel(true, displayType);
                final JPanel accountPanel = createAccountPanel();
                layoutLoginPanel(panel, fErrorMessagePanel, inputPanel, accountPanel);
                break;
            case LOGIN_AND_BENEFITS:
                buildErrorMessagePanel(panel);
                final JPanel inputPanel2 = createInputPanel(true, displayType);
                final JPanel benefitsPanel = createBenefitsPanel();
                layoutLoginBenefitsPanel(panel, fErrorMessagePanel, inputPanel2, benefitsPanel);
                break;
            // SHORT_LOGIN leaves the checkbox out of the layout, and createInputPanel also forces
            // the stored remember flag to true for this type.
            case SHORT_LOGIN:
                buildErrorMessagePanel(panel);
                final JPanel inputPanel3 = createInputPanel(false, displayType);
                final JPanel brandingPanel3 = createBrandingImage();
                final JTextArea legalTextArea3 = createInuTextArea(panel, 1);
                layoutShortLoginPanel(panel, fErrorMessagePanel, inputPanel3, legalTextArea3, brandingPanel3);
                break;
            // NEW_LOGIN_UI uses its own input builder, which puts the checkbox beside the button
            // and adds a create-account link.
            case NEW_LOGIN_UI:
                buildErrorMessagePanel(panel);
                final JPanel inputPanel4 = createInputPanelForNewLoginDialog();
                final JPanel brandingPanel4 = createBrandingImage();
                final JTextArea legalTextArea4 = createLegalTextArea(panel, 1);
                layoutNewLoginPanel(panel, fErrorMessagePanel, inputPanel4, legalTextArea4, brandingPanel4);
                break;
            // No case reaches this with the four constants; if one did, the root panel would stay
            // empty.
            default:
                break;
        }

        return panel;
    }

    /**
     * Builds a read-only, word-wrapping italic caption that takes the given panel's colours. It
     * has an empty border of five scaled units on the left, right and bottom, and none at the top.
     */
    private static JTextArea createLegalTextArea(final JPanel panel, final int maxRows) {
        final JTextArea textArea = new JTextArea();
        textArea.setText(LoginUtils.getString("universalLogin.legalText"));

        textArea.setName("LegalDisclaimer");
        textArea.getAccessibleContext().setAccessibleName("LegalDisclaimer");
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setRows(maxRows);
        textArea.setBackground(panel.getBackground());
        final Font font = LoginFonts.getDefaultFont();
        // The font is two points below the default before scaling; for example, a 12-point default
        // gives scaleSize(10).
        final int size = ResolutionUtils.scaleSize(font.getSize() - 2);
        textArea.setFont(new Font(font.getName(), Font.ITALIC, size));
        textArea.setForeground(panel.getForeground());
        textArea.setEditable(false);
        textArea.setOpaque(true);
        final int sideSize = ResolutionUtils.scaleSize(5);
        textArea.setBorder(BorderFactory.createEmptyBorder(0, sideSize, sideSize, sideSize));

        return textArea;
    }

    /**
     * createComponent calls this once per instance, and nothing removes the icon, so a second call
     * would show two icons. The panel copies the parent's colours and stays hidden until
     * displayErrorMessage shows it.
     */
    private Object buildErrorMessagePanel(final Component component) {

        fErrorMessagePanel.setLayout(new FlowLayout());

        fErrorMessagePanel.setBackground(component.getBackground());
        fErrorMessagePanel.setForeground(component.getForeground());

        fErrorMessagePanel.add(new JLabel(CommonIcon.ERROR.getIcon()));
        fErrorMessagePanel.setName("ErrorMessagePanel");
        fErrorMessagePanel.getAccessibleContext().setAccessibleName("ErrorMessagePanel");

        fErrorMessagePanel.setOpaque(true);

        fErrorMessagePanel.setVisible(false);

        return fErrorMessagePanel;
    }

    /**
     * Used only by the LOGIN layout: a title label followed by a create-account link, in a
     * FlowLayout row.
     */
    private JPanel createAccountPanel() {

        final JLabel titleLabel = createAccountTitleLabel();

        final HyperlinkTextLabel linkLabel = createAccountLabel("universalLogin.account.create.text");

        final JPanel panel = new JPanel();
        panel.setName("LoginCreateAccountPanel");
        panel.getAccessibleContext().setAccessibleName("LoginCreateAccountPanel");
        panel.setLayout(new FlowLayout());
        panel.add(titleLabel);
        panel.add(linkLabel.getComponent());
        return panel;
    }

    private static JLabel createAccountTitleLabel() {

        return new LoginLabel(LoginUtils.getString("universalLogin.account.title"),
                              "CreateAccountTitleLabel",
                              "CreateAccountTitleLabel",
                              LoginFonts.getTitleFont(),
                              Color.BLACK);
    }

    /**
     * Same label as the no-argument version but with a colour chosen by the caller;
     * createBenefitsPanel passes HEADER_COLOR.
     */
    private static JLabel createAccountTitleLabel(final Color color) {

        return new LoginLabel(LoginUtils.getString("universalLogin.account.title"),
                              "CreateAccountTitleLabel",
                              "CreateAccountTitleLabel",
                              LoginFonts.getTitleFont(),
                              color);
    }

    /**
     * Caption used by SHORT_LOGIN. Unlike createLegalTextArea, it keeps the default font size and
     * only makes it italic, and it takes its colours from any Component.
     */
    private static JTextArea createInuTextArea(final Component component, final int noRows) {

        final JTextArea textArea = new JTextArea();
        textArea.setText(LoginUtils.getString("universalLogin.disclaimer.inu"));

        textArea.setName("LegalDisclaimer");
        textArea.getAccessibleContext().setAccessibleName("LegalDisclaimer");
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setRows(noRows);
        textArea.setBackground(component.getBackground());

        textArea.setFont(LoginFonts.getDefaultFont().deriveFont(Font.ITALIC));
        textArea.setForeground(component.getForeground());
        textArea.setEditable(false);
        textArea.setOpaque(true);
        final int sideSize = ResolutionUtils.scaleSize(5);
        textArea.setBorder(BorderFactory.createEmptyBorder(0,
                                                           sideSize,
                                                           sideSize,
                                                           sideSize));

        return textArea;
    }

    /**
     * The link URL is the current sDomain followed by the account-creation path from the resource
     * bundle, and the visible text is looked up with labelText. Clicks open the browser, and
     * errors go to fHyperlinkHandlerClient.
     */
    private HyperlinkTextLabel createAccountLabel(final String labelText) {

        final String html = LoginUtils.getHyperlinkHtml(sDomain + LoginUtils.getString(
            "universalLogin.account.creation.url"),
                                                        LoginUtils.getString(labelText));
        final HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler = LoginUtils.getBrowserHyperlinkHandler(fHyperlinkHandlerClient);

        final HyperlinkTextLabel linkLabel = new HyperlinkTextLabel(html,
                                                                    hyperlinkHandler,
                                                                    false,
                                                                    "CreateAccountLabel",
                                                                    "CreateAccountLabel");
        linkLabel.setFont(LoginFonts.getDefaultFont());

        return linkLabel;
    }

    /**
     * If the image resource named in the bundle cannot be found, an empty icon is used instead, so
     * the layouts still get a panel for their east side rather than failing.
     */
    private static JPanel createBrandingImage() {

        final URL url = UniversalLoginComponent.class.getClassLoader().getResource(LoginUtils.getString(
            "universalLogin.image"));

        final JLabel label;
        if (url == null) {
            label = new JLabel(new ImageIcon());
        } else {
            label = new JLabel(IconUtils.scaleForDPI(new ImageIcon(url)));
        }

        final JPanel panel = new JPanel();
        panel.add(label);
        return panel;
    }

    /**
     * Sets up the shared fields and lays them out in a two-column form where pref rows hold items
     * and dlu rows are gaps. Items go in rows 1, 3, 5, 7, 9, 11 and 13, so when the checkbox is
     * left out, row 11 stays empty but the gaps around it remain.
     */
    private JPanel createInputPanel(final Boolean showRememberLoginCheckbox, final LoginDisplayType displayType) {

        final JPanel panel = new JPanel();

        panel.setName("LoginInputPanel");
        panel.getAccessibleContext().setAccessibleName("LoginInputPanel");

        // One action instance serves both fields and the button, so its in-progress guard covers
        // every way of starting a login.
        final LoginAction loginAction = new LoginAction();

        final LoginLabel emailAddressLabel = new LoginLabel(LoginUtils.getString("universalLogin.label.email"),
                                                            "EmailAddressLabel",
                                                            "EmailAddressLabel",
                                                            LoginFonts.getTitleFont());
        final LoginLabel passwordLabel = new LoginLabel(LoginUtils.getString("universalLogin.label.password"),
                                                        "PasswordLabel",
                                                        "PasswordLabel",
                                                        LoginFonts.getTitleFont());

        // Both fields get the same fixed size, 232 by 24 before scaling. Preferred, minimum and
        // maximum are all set to it, so layouts can neither stretch nor shrink the fields.
        final Dimension dim = new Dimension(ResolutionUtils.scaleSize(232), ResolutionUtils.scaleSize(24));

        // A listener is added each time this runs, which is why createComponent must call only one
        // input-panel builder per instance.
        fEmailTextField.addActionListener(loginAction);
        // Prefilled from the strategy; if createComponent ran its reset, this shows what that
        // reset left in storage.
        fEmailTextField.setText(fPersistenceStrategy.readMwaUserName());
        fEmailTextField.setFont(LoginFonts.getDefaultFont());
        fEmailTextField.setName("EmailTextField");
        fEmailTextField.getAccessibleContext().setAccessibleName("EmailTextField");
        fEmailTextField.setPreferredSize(dim);
        fEmailTextField.setMaximumSize(dim);
        fEmailTextField.setMinimumSize(dim);

        fPasswordField.addActionListener(loginAction);
        fPasswordField.setName("PasswordTextField");
        fPasswordField.getAccessibleContext().setAccessibleName("PasswordTextField");
        fPasswordField.setPreferredSize(dim);
        fPasswordField.setMaximumSize(dim);
        fPasswordField.setMinimumSize(dim);

        fRememberLoginCheckBox.setText(LoginUtils.getString("universalLogin.remember.login"));
        fRememberLoginCheckBox.setFont(LoginFonts.getDefaultFont());
        // The initial state comes from storage. For SHORT_LOGIN this read happens before the
        // forced write below, so the box may hold the older value even though it is not in the
        // layout.
        fRememberLoginCheckBox.setSelected(fPersistenceStrategy.readRememberLogin());
        fRememberLoginCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {

                fPersistenceStrategy.writeRememberLogin(fRememberLoginCheckBox.isSelected());

            }
        });
        fRememberLoginCheckBox.setOpaque(false);
        fRememberLoginCheckBox.setName("RememberLoginCheckBox");
        fRememberLoginCheckBox.getAccessibleContext().setAccessibleName("RememberLoginCheckBox");


        fLoginButton.setAction(loginAction);
        if (displayType == LoginDisplayType.SHORT_LOGIN) {
            fLoginButton.setText(LoginUtils.getString("universalLogin.button.oktext"));
            // Forces remember-login on in storage for SHORT_LOGIN at build time. saveUserPrefs
            // therefore takes its saving branch even though this layout shows no checkbox.
            fPersistenceStrategy.writeRememberLogin(true);
        } else {
            fLoginButton.setText(LoginUtils.getString("universalLogin.button.login"));
        }

        fLoginButton.setFont(LoginFonts.getDefaultFont());
        fLoginButton.setName("LoginButton");
        fLoginButton.getAccessibleContext().setAccessibleName("LoginButton");

        final String passwordHtml = LoginUtils.getHyperlinkHtml(sDomain + LoginUtils.getString(
            "universalLogin.forgot.password.url"),
                                                                LoginUtils.getString(
                                                                    "universalLogin.forgot.password"));

        final HyperlinkTextLabel.HyperlinkHandler passwordHyperlinkHandler = LoginUtils.getBrowserHyperlinkHandler(fHyperlinkHandlerClient);

        final HyperlinkTextLabel passwordHyperlinkLabel = new HyperlinkTextLabel(passwordHtml,
                                                                                 passwordHyperlinkHandler,
                                                                                 false,
                                                                                 "ForgotPasswordLabel",
                                                                                 "ForgotPasswordLabel");
        passwordHyperlinkLabel.setFont(LoginFonts.getDefaultFont());

        final JPanel forgotPasswordPanel = new JPanel();
        forgotPasswordPanel.setLayout(new FlowLayout());
        forgotPasswordPanel.add(new JLabel(CommonIcon.HELP.getIcon()));
        forgotPasswordPanel.add(passwordHyperlinkLabel.getComponent());
        forgotPasswordPanel.setName("ForgotPasswordPanel");
        forgotPasswordPanel.getAccessibleContext().setAccessibleName("ForgotPasswordPanel");

        final FormLayout layout = new FormLayout("left:pref, right:pref:grow",
                                                 "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 8dlu, pref");
        final PanelBuilder builder = new PanelBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        final CellConstraints cc = new CellConstraints();

        builder.add(emailAddressLabel, cc.xy(1, 1));
        builder.add(fEmailTextField, cc.xywh(1, 3, 2, 1));
        builder.add(passwordLabel, cc.xy(1, 5));
        builder.add(fPasswordField, cc.xywh(1, 7, 2, 1));
        // The button sits in the growing right column, aligned to its right and bottom edges.
        builder.add(fLoginButton, cc.xywh(2, 9, 1, 1, "r, b"));
        // The Boolean parameter is unboxed here, so a null argument would throw
        // NullPointerException; createComponent passes only literals.
        if (showRememberLoginCheckbox) {
            builder.add(fRememberLoginCheckBox, cc.xy(1, 11));
        }
        builder.add(forgotPasswordPanel, cc.xy(1, 13));

        return panel;
    }

    /**
     * Sets up the fields the same way as createInputPanel, but with different texts and placement.
     * The checkbox shares row 9 with the button and row 11 stays empty. Row 13 holds a
     * create-account link on the left and, on the right, the forgot-password link without the help
     * icon.
     */
    private JPanel createInputPanelForNewLoginDialog() {

        final JPanel panel = new JPanel();

        panel.setName("LoginInputPanel");
        panel.getAccessibleContext().setAccessibleName("LoginInputPanel");

        final LoginAction loginAction = new LoginAction();

        final LoginLabel emailAddressLabel = new LoginLabel(LoginUtils.getString("universalLogin.label.email"),
                                                            "EmailAddressLabel",
                                                            "EmailAddressLabel",
                                                            LoginFonts.getTitleFont());
        final LoginLabel passwordLabel = new LoginLabel(LoginUtils.getString("universalLogin.label.password"),
                                                        "PasswordLabel",
                                                        "PasswordLabel",
                                                        LoginFonts.getTitleFont());

        final Dimension dim = new Dimension(ResolutionUtils.scaleSize(232), ResolutionUtils.scaleSize(24));

        fEmailTextField.addActionListener(loginAction);
        fEmailTextField.setText(fPersistenceStrategy.readMwaUserName());
        fEmailTextField.setFont(LoginFonts.getDefaultFont());
        fEmailTextField.setName("EmailTextField");
        fEmailTextField.getAccessibleContext().setAccessibleName("EmailTextField");
        fEmailTextField.setPreferredSize(dim);
        fEmailTextField.setMaximumSize(dim);
        fEmailTextField.setMinimumSize(dim);

        fPasswordField.addActionListener(loginAction);
        fPasswordField.setName("PasswordTextField");
        fPasswordField.getAccessibleContext().setAccessibleName("PasswordTextField");
        fPasswordField.setPreferredSize(dim);
        fPasswordField.setMaximumSize(dim);
        fPasswordField.setMinimumSize(dim);

        // Uses a different label key from the checkbox in createInputPanel.
        fRememberLoginCheckBox.setText(LoginUtils.getString("universalLogin.remember.me"));
        fRememberLoginCheckBox.setFont(LoginFonts.getDefaultFont());
        fRememberLoginCheckBox.setSelected(fPersistenceStrategy.readRememberLogin());
        fRememberLoginCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fPersistenceStrategy.writeRememberLogin(fRememberLoginCheckBox.isSelected());
            }
        });
        fRememberLoginCheckBox.setOpaque(false);
        fRememberLoginCheckBox.setName("RememberLoginCheckBox");
        fRememberLoginCheckBox.getAccessibleContext().setAccessibleName("RememberLoginCheckBox");

        fLoginButton.setAction(loginAction);
        // Always shows the OK text here and, unlike SHORT_LOGIN, leaves the stored remember flag
        // unchanged.
        fLoginButton.setText(LoginUtils.getString("universalLogin.button.oktext"));
        fLoginButton.setFont(LoginFonts.getDefaultFont());
        fLoginButton.setName("LoginButton");
        fLoginButton.getAccessibleContext().setAccessibleName("LoginButton");

        final String passwordHtml = LoginUtils.getHyperlinkHtml(sDomain + LoginUtils.getString(
            "universalLogin.forgot.password.url"), LoginUtils.getString(
            "universalLogin.forgot.password"));

        final HyperlinkTextLabel.HyperlinkHandler passwordHyperlinkHandler = LoginUtils.getBrowserHyperlinkHandler(fHyperlinkHandlerClient);

        final HyperlinkTextLabel passwordHyperlinkLabel = new HyperlinkTextLabel(passwordHtml,
                                                                                 passwordHyperlinkHandler,
                                                                                 false,
                                                                                 "ForgotPasswordLabel",
                                                                                 "ForgotPasswordLabel");
        passwordHyperlinkLabel.setFont(LoginFonts.getDefaultFont());

        final JPanel forgotPasswordPanel = new JPanel();
        forgotPasswordPanel.setLayout(new FlowLayout());
        forgotPasswordPanel.add(passwordHyperlinkLabel.getComponent());
        forgotPasswordPanel.setName("ForgotPasswordPanel");
        forgotPasswordPanel.getAccessibleContext().setAccessibleName("ForgotPasswordPanel");

        final FormLayout layout = new FormLayout("left:pref, right:pref:grow",
                                                 "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 8dlu, pref");
        final PanelBuilder builder = new PanelBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        final CellConstraints cc = new CellConstraints();

        builder.add(emailAddressLabel, cc.xy(1, 1));
        builder.add(fEmailTextField, cc.xywh(1, 3, 2, 1));
        builder.add(passwordLabel, cc.xy(1, 5));
        builder.add(fPasswordField, cc.xywh(1, 7, 2, 1));
        builder.add(fLoginButton, cc.xywh(2, 9, 1, 1, "r, b"));
        builder.add(fRememberLoginCheckBox, cc.xywh(1, 9, 1, 1, "l, b"));

        HyperlinkTextLabel createLoginLinkLabel = createAccountLabel("universalLogin.create.account.label");
        builder.add(createLoginLinkLabel.getComponent(), cc.xy(1, 13));
        builder.add(forgotPasswordPanel, cc.xy(2, 13));

        return panel;
    }

    /**
     * Column 1 is a 10dlu indent and column 2 grows. Every item spans both columns except the
     * last, which sits only in column 2 and so appears indented. Rows: title and create-account
     * link in 1 and 2, an 8dlu gap, the benefits title in 4, seven bullet lines in 5 to 11, the
     * view-all link in 12, a 6dlu gap, then the licensed-user note in 14.
     */
    private JPanel createBenefitsPanel() {

        final JPanel panel = new JPanel();
        panel.setName("LoginBenefitsPanel");
        panel.getAccessibleContext().setAccessibleName("LoginBenefitsPanel");

        final JLabel titleLabel = createAccountTitleLabel(HEADER_COLOR);

        final LoginLabel benefitsTitleLabel = new LoginLabel(LoginUtils.getString("universalLogin.benefits.title"),
                                                             "ViewBenefitsTitleLabel",
                                                             "ViewBenefitsTitleLabel",
                                                             LoginFonts.getTitleFont(),
                                                             HEADER_COLOR);

        final LoginLabel licensedUserLabel = new LoginLabel(LoginUtils.getString(
            "universalLogin.benefits.licenseduser"),
                                                            "LicensedUserLabel",
                                                            "LicensedUserLabel");

        final String benefitSymbol = "\u25aa  ";  // small black square

        final LoginLabel benefitLabel1 = new LoginLabel(benefitSymbol + LoginUtils.getString(
            "universalLogin.benefits.line1"),
                                                        "BenefitLabel1",
                                                        "BenefitLabel1");

        final LoginLabel benefitLabel2 = new LoginLabel(benefitSymbol + LoginUtils.getString(
            "universalLogin.benefits.line2"),
                                                        "BenefitLabel2",
                                                        "BenefitLabel2");

        final LoginLabel benefitLabel3 = new LoginLabel(benefitSymbol + LoginUtils.getString(
            "universalLogin.benefits.line3"),
                                                        "BenefitLabel3", "BenefitLabel3");

        final LoginLabel benefitLabel4 = new LoginLabel(benefitSymbol + LoginUtils.getString(
            "universalLogin.benefits.line4"),
                                                        "BenefitLabel4", "BenefitLabel4");

        final LoginLabel benefitLabel5 = new LoginLabel(benefitSymbol + LoginUtils.getString(
            "universalLogin.benefits.line5"),
                                                        "BenefitLabel5", "BenefitLabel5");

        final LoginLabel benefitLabel6 = new LoginLabel(benefitSymbol + LoginUtils.getString(
            "universalLogin.benefits.line6"),
                                                        "BenefitLabel6", "BenefitLabel6");

        final LoginLabel benefitLabel7 = new LoginLabel(benefitSymbol + LoginUtils.getString(
            "universalLogin.benefits.line7"),
                                                        "BenefitLabel7", "BenefitLabel7");

        // A second create-account link, built the same way as the one in createAccountPanel.
        final HyperlinkTextLabel linkLabel = createAccountLabel("universalLogin.account.create.text");

        final String html = LoginUtils.getHyperlinkHtml(sDomain + LoginUtils.getString(
            "universalLogin.view.benefits.url"),
                                                        LoginUtils.getString("universalLogin.benefits.viewall"));
        final HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler = LoginUtils.getBrowserHyperlinkHandler(fHyperlinkHandlerClient);

        final HyperlinkTextLabel HyperLinkLabel = new HyperlinkTextLabel(html,
                                                                         hyperlinkHandler,
                                                                         false,
                                                                         "ViewBenefitsLabel",
                                                                         "ViewBenefitsLabel");
        HyperLinkLabel.setFont(LoginFonts.getDefaultFont());

        final FormLayout layout = new FormLayout("10dlu, pref:grow", "pref, pref, 8dlu, pref," +
                                                                     " pref, pref, pref, pref, pref, pref, pref, pref,"
                                                                     + " 6dlu, pref");
        final PanelBuilder builder = new PanelBuilder(layout, panel);

        builder.setDefaultDialogBorder();

        final CellConstraints cc = new CellConstraints();

        builder.add(titleLabel, cc.xywh(1, 1, 2, 1));
        builder.add(linkLabel.getComponent(), cc.xywh(1, 2, 2, 1));
        builder.add(benefitsTitleLabel, cc.xywh(1, 4, 2, 1));
        builder.add(benefitLabel1, cc.xywh(1, 5, 2, 1));
        builder.add(benefitLabel2, cc.xywh(1, 6, 2, 1));
        builder.add(benefitLabel3, cc.xywh(1, 7, 2, 1));
        builder.add(benefitLabel4, cc.xywh(1, 8, 2, 1));
        builder.add(benefitLabel5, cc.xywh(1, 9, 2, 1));
        builder.add(benefitLabel6, cc.xywh(1, 10, 2, 1));
        builder.add(benefitLabel7, cc.xywh(1, 11, 2, 1));
        builder.add(HyperLinkLabel.getComponent(), cc.xywh(1, 12, 2, 1));
        builder.add(licensedUserLabel, cc.xy(2, 14));

        return panel;
    }

    /**
     * Stacks the error panel, the account strip and the inputs in one column with 2dlu gaps; the
     * last row grows to take up spare height.
     */
    private static void layoutLoginPanel(final JPanel panel,
                                         final Component errorMessagePanel,
                                         final Component inputPanel,
                                         final Component accountPanel) {

        final FormLayout layout = new FormLayout("pref:grow", "pref, 2dlu, pref, 2dlu, pref:grow");
        final PanelBuilder builder = new PanelBuilder(layout, panel);
        builder.setDefaultDialogBorder();
        final CellConstraints cc = new CellConstraints();

        builder.add(errorMessagePanel, cc.xy(1, 1, "l, t"));
        builder.add(accountPanel, cc.xy(1, 3, "l, t"));
        builder.add(inputPanel, cc.xy(1, 5, "l, t"));

    }

    // Lays out the short login panel with the input panel, branding panel and legal text.
    private static void layoutShortLoginPanel(final JPanel panel,
                                              final Component errorMessagePanel,
                                              final Component inputPanel,
                                              final Component legalTextArea,
                                              final Component brandingPanel) {

        final JPanel fieldPanel = new JPanel();
        // Row 4 is a growing gap, so extra height collects below the inputs instead of stretching
        // them.
        final FormLayout layout = new FormLayout("pref:grow", "pref, 2dlu, pref, 2dlu:grow");
        final PanelBuilder builder = new PanelBuilder(layout, fieldPanel);
        builder.setDefaultDialogBorder();
        final CellConstraints cc = new CellConstraints();

        builder.add(errorMessagePanel, cc.xy(1, 1, "l, t"));
        builder.add(inputPanel, cc.xy(1, 3, "l, t"));

        // BorderLayout replaces the panel's layout. Nothing goes in the centre, so the form stays
        // at the west edge, the image at the east edge, and the caption spans the bottom.
        panel.setLayout(new BorderLayout());
        panel.add(fieldPanel, BorderLayout.WEST);
        panel.add(brandingPanel, BorderLayout.EAST);
        panel.add(legalTextArea, BorderLayout.SOUTH);
    }

    /**
     * Same arrangement as the short layout; only the input panel and caption passed in differ.
     */
    private static void layoutNewLoginPanel(final JPanel panel,
                                            final Component errorMessagePanel,
                                            final Component inputPanel,
                                            final Component legalTextArea,
                                            final Component brandingPanel) {

        final JPanel fieldPanel = new JPanel();
        final FormLayout layout = new FormLayout("pref:grow", "pref, 2dlu, pref, 2dlu:grow");
        final PanelBuilder builder = new PanelBuilder(layout, fieldPanel);
        builder.setDefaultDialogBorder();
        final CellConstraints cc = new CellConstraints();

        builder.add(errorMessagePanel, cc.xy(1, 1, "l, t"));
        builder.add(inputPanel, cc.xy(1, 3, "l, t"));

        panel.setLayout(new BorderLayout());
        panel.add(fieldPanel, BorderLayout.WEST);
        panel.add(brandingPanel, BorderLayout.EAST);
        panel.add(legalTextArea, BorderLayout.SOUTH);
    }

    /**
     * Builds an inner two-column form, with login on the left and benefits on the right separated
     * by 8dlu. That inner panel then goes into a one-cell form on the root panel, so the dialog
     * border is applied twice.
     */
    private static void layoutLoginBenefitsPanel(final JPanel panel,
                                                 final Component errorMessagePanel,
                                                 final Component inputPanel,
                                                 final Component benefitsPanel) {
        final JPanel loginAndBenefitPanel = new JPanel();

        loginAndBenefitPanel.setName("LoginAndBenfitPanel");

        final FormLayout inputLayout = new FormLayout("pref, 8dlu, pref", "pref, 2dlu, pref:grow");
        final PanelBuilder inputBuilder = new PanelBuilder(inputLayout, loginAndBenefitPanel);
        inputBuilder.setDefaultDialogBorder();
        final CellConstraints cc = new CellConstraints();

        inputBuilder.add(errorMessagePanel, cc.xy(1, 1, "l, t"));
        inputBuilder.add(inputPanel, cc.xy(1, 3, "l, t"));
        // The benefits panel spans rows 1 to 3, so it starts level with the error panel and runs
        // alongside the inputs.
        inputBuilder.add(benefitsPanel, cc.xywh(3, 1, 1, 3, "l, t"));

        final FormLayout outerLayout = new FormLayout("pref", "pref");
        final PanelBuilder outerBuilder = new PanelBuilder(outerLayout, panel);
        outerBuilder.setDefaultDialogBorder();
        // The same CellConstraints object is reused; each xy call sets fresh values before the
        // add.
        outerBuilder.add(loginAndBenefitPanel, cc.xy(1, 1));

    }

    /**
     * Cleans the panel so that its like it was launched for the first time.
     *
     * @throws AssertionError        (if assertions are enabled) if not called on the AWT Event Dispatch Thread.
     */
    void clearPanel() {
        // Restores the fields from storage rather than from what was typed, and empties the
        // password. The error panel is hidden on a later EDT turn because clearErrorMessage is
        // queued.
        assert SwingUtilities.isEventDispatchThread();

        // error panel
        clearErrorMessage();

        // clear user pref stuff
        fEmailTextField.setText(fPersistenceStrategy.readMwaUserName());
        fPasswordField.setText("");
        fRememberLoginCheckBox.setSelected(fPersistenceStrategy.readRememberLogin());
    }

    /**
     * Puts focus where the user still has to type: the email field when it is empty, otherwise the
     * password field, as when a remembered user name was prefilled.
     */
    void requestFocus() {

        if ((fEmailTextField.getText() == null) || fEmailTextField.getText().isEmpty()) {
            fEmailTextField.requestFocus();
        } else {
            fPasswordField.requestFocus();
        }
    }

    /**
     * Gets the UniversalLoginComponent panel to be displayed.
     *
     * @return UniversalLoginComponent panel.
     */
    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * Sets the controls to visible or invisible.
     *
     * @param visible Boolean indicating whether the controls should be visible or not.
     */
    public void setVisible(final boolean visible) {
        // Shows or hides only the root panel; the enclosing window is not repacked.
        fPanel.setVisible(visible);
    }

    /**
     * Gets the default button to use when projecting the component.
     *
     * @return the login button.
     */
    JButton getDefaultButton() {

        // The button carries the LoginAction, so a container that makes it the default button gets
        // a login when Enter is pressed.
        return fLoginButton;

    }

    /**
     * Sets the AuthenticationListener for this UniversalLoginComponent.
     *
     * @param listener - listener for an authentication event.
     * @throws AssertionError        (if assertions are enabled) if not called on the AWT Event Dispatch Thread.
     */
    synchronized void setAuthenticationListener(final AuthenticationListener listener) {
        // The constructors also call this, which is another reason they must run on the EDT when
        // assertions are enabled.
        assert SwingUtilities.isEventDispatchThread() : "AuthenticationListener must be set on the EDT.";

        fAuthenticationListener = listener;
    }

    /**
     * Get the AuthenticationListener for this UniversalLoginComponent.
     *
     * @return the AuthenticationListener or null if it is not set.
     */
    synchronized AuthenticationListener getAuthenticationListener() {
        return fAuthenticationListener;
    }

    /**
     * Rejects overlapping requests, clears any old error, checks that both inputs are non-empty,
     * and only then starts a GetTokenWorker.
     */
    private class LoginAction extends AbstractAction {

        /**
         * Holds the last worker started. Until it is done, further actions return at once, so
         * repeated Enter presses send only one request.
         */
        private SwingWorker<Boolean, Object> iGetTokenWorker = null;

        @Override
        public void actionPerformed(final ActionEvent e) {

            // if the get token worker is not null and not done then ignore
            if ((iGetTokenWorker != null) && !iGetTokenWorker.isDone()) {
                return;
            }

            // Queued with invokeLater. Any error display below is queued later from the same EDT,
            // so the old label is removed before a new one is added.
            clearErrorMessage();

            final String emailAddress = fEmailTextField.getText();

            final char[] passwordCharArray = fPasswordField.getPassword();
            // The password is copied into a String for the worker and the service call.
            final String password = new String(passwordCharArray);

            // Only emptiness is checked, and either field failing gives the same message; an
            // address of only spaces passes and is left for the service to reject.
            if (!isValidEmailOrPassword(emailAddress) || !isValidEmailOrPassword(password)) {

                final String invalidUsernameMessage = LoginUtils.getString("universalLogin.invalid.username");
                displayErrorMessage(invalidUsernameMessage);

                return;

            }

            iGetTokenWorker = new GetTokenWorker(emailAddress, password);
            iGetTokenWorker.execute();

        }

    }

    /**
     * True for any non-null sequence of length one or more; no format check is made.
     */
    private static boolean isValidEmailOrPassword(final CharSequence sequence) {
        return ((sequence != null) && (sequence.length() > 0));
    }

    /**
     * Runs the login call off the EDT and returns true on success; done() then runs on the EDT,
     * reads that result, and either notifies listeners or shows errors. iToken and iMessages are
     * written in the background and read in done(), which SwingWorker runs only after
     * doInBackground finishes.
     */
    private class GetTokenWorker extends SwingWorker<Boolean, Object> {

        private String iEmailAddress;
        private String iPassword;
        private String iToken;
        private List<String> iMessages;

        private GetTokenWorker(final String emailAddress, final String password) {
            iEmailAddress = emailAddress;
            iPassword = password;
        }

        @Override
        protected Boolean doInBackground() throws Exception {

            assert fLoginService != null;

            // Disabling is queued to the EDT, so the fields stay editable for a moment after the
            // call starts; LoginAction's isDone guard blocks a second request during that gap.
            setEnabledOnEDT(false);
            final LoginResultWrapper wrapper = LoginServiceWrapper.getInstance().getToken(iEmailAddress,
                                                                                          iPassword,
                                                                                          fLoginService);

            iToken = wrapper.getToken();
            final boolean result;

            // A null token means failure, and the wrapper's errors are turned into display strings
            // for done().
            if (iToken != null) {

                // Save token if remember me is enabled
                setToken(iToken);
                // Runs after setToken so that saveUserPrefs can store the new token.
                saveUserPrefs();
                result = true;
            } else {
                iMessages = formatLoginError(wrapper.getErrors());
                result = false;
            }

            return result;
        }

        @Override
        protected void done() {

            final boolean result;

            try {
                // get() rethrows a failure from doInBackground as an ExecutionException, which the
                // catch below handles.
                result = get();

                if (result) {

                    final AuthenticationResponse loginResponse = new AuthenticationResponse(iToken, iEmailAddress);
                    // The component's own listener is told first; then
                    // AuthenticationRegistrar.notifyAllAuthenticationListeners is called with the
                    // same response.
                    if (getAuthenticationListener() != null) {
                        getAuthenticationListener().authenticated(loginResponse);
                    }

                    AuthenticationRegistrar.notifyAllAuthenticationListeners(loginResponse);
                } else {
                    // Logs the collected service messages at fine level before showing them.
                    Log.getInstance()
                       .getLogger()
                       .fine(LoginUtils.getClientVersion(DEFAULT_CLIENT_STRING) +
                             ": Web service client returned " + LoginResultWrapper.class.getName()
                             + " not valid, " + iMessages);
                    displayErrorMessage(iMessages);
                }
            } catch (final InterruptedException | ExecutionException iex) {
                Log.getInstance()
                   .getLogger()
                   .fine(LoginUtils.getClientVersion(DEFAULT_CLIENT_STRING) + ": " + iex.getClass().getName()
                         + " accessing web service client " + iex.getMessage());
                // Shows the exception's own message in the error panel.
                displayErrorMessage(iex.getMessage());
            }

            // Re-enabling is queued after any error display queued above. It runs on success and
            // on failure, including when the service call threw.
            setEnabledOnEDT(true);
        }

        /**
         * Can be called from any thread because the change is always posted to the EDT; the
         * remember checkbox is left as it is.
         */
        private void setEnabledOnEDT(final boolean enabledQuery) {

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fEmailTextField.setEnabled(enabledQuery);
                    fPasswordField.setEnabled(enabledQuery);
                    fLoginButton.setEnabled(enabledQuery);

                }
            });
        }
    }

    /**
     * Returns one string per service error, in iteration order, or a single generic message when
     * the collection is null or empty, so the result is never empty. For two errors described as a
     * and b it returns [a, b], which formatErrorMessage later turns into two paragraphs.
     */
    static List<String> formatLoginError(final Collection<WebServiceError> errors) {
        final List<String> errorMessages = new ArrayList<>();

        if (errors == null || (errors.isEmpty())) {
            Log.getInstance()
               .getLogger()
               .fine(LoginUtils.getClientVersion(DEFAULT_CLIENT_STRING) + ": " + UniversalLoginComponent.class.getName()
                     + " formatLoginError called with null or empty "
                     + "Collection<WebServiceError>.");

            errorMessages.add(LoginUtils.getString("universalLogin.general.execption"));
            return errorMessages;
        }

        for (WebServiceError error : errors) {
            errorMessages.add(error.getDescription());
        }

        return errorMessages;
    }

    /**
     * Stores the user name and token if remember login is enabled, otherwise resets them.
     */
    private void saveUserPrefs() {

        // Resets only when the box is unchecked and the stored flag is also false. For example, in
        // SHORT_LOGIN the box may be unchecked, but the stored flag was forced to true, so the
        // name and token are still saved.
        if (!fRememberLoginCheckBox.isSelected() && !fPersistenceStrategy.readRememberLogin()) {

            resetLoginTokenAndUsername();

        } else {

            // Saves the typed name, sets the remember flag again, and saves the token only if one
            // was received.
            fPersistenceStrategy.writeMwaUserName(fEmailTextField.getText());
            fPersistenceStrategy.writeRememberLogin(true);

            if (fToken != null) {
                fPersistenceStrategy.writeLoginToken(fToken);
            }
        }
    }

    /**
     * Make certain email and token are reset.
     */
    private static void resetLoginTokenAndUsername() {
        // Delegates the reset to LogOut. It is used both at build time, when remembering is off,
        // and after login, when saving is off.
        LogOut logOut = new LogOut();
        logOut.logOutMWA();
    }

    /**
     * Sets the token to be saved.
     *
     * @param token String to save.
     */
    private void setToken(final String token) {

        fToken = token;
    }

    /**
     * Each overload posts the next one to the EDT, so a single string reaches the panel after
     * three queued turns; the one-element list is built inside the first task.
     */
    private void displayErrorMessage(final String message) {

        assert message != null;

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                final List<String> messageList = Collections.singletonList(message);
                displayErrorMessage(messageList);
            }
        });
    }

    private void displayErrorMessage(final List<String> messages) {

        assert messages != null;

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Copies the list into an array for the String[] overload, keeping its order.
                final String[] sArray = new String[messages.size()];
                for (int index = 0; index < messages.size(); index++) {
                    sArray[index] = messages.get(index);
                }
                displayErrorMessage(sArray);
            }
        });
    }

    private void displayErrorMessage(final String[] messages) {

        assert messages != null;

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                final String errorMessage = formatErrorMessage(messages);

                // The field keeps only the newest label, and that is the one clearErrorMessage
                // will remove.
                fErrorMessageHyperlinkTextLabel = createErrorMessageLabel(errorMessage);

                fErrorMessagePanel.add(fErrorMessageHyperlinkTextLabel.getComponent());

                fErrorMessagePanel.setVisible(true);

                // Walks up to the first enclosing Window and repacks it so the window grows to fit
                // the message; if the panel is not yet inside a window, nothing is repacked.
                Container parent = getComponent().getParent();

                while (parent != null) {
                    if (parent instanceof Window) {
                        final Window window = (Window) parent;
                        window.validate();
                        window.pack();
                        return;
                    }
                    parent = parent.getParent();
                }
            }
        });
    }

    /**
     * Several messages become consecutive paragraphs, while a single one is used as it is. An
     * empty array would throw ArrayIndexOutOfBoundsException at messages[0]; formatLoginError
     * never returns an empty list.
     */
    private String formatErrorMessage(final String[] messages) {

        String formattedMessage = null;
        if (messages.length > 1) {
            formattedMessage = addParagraphTags(messages);
        } else {
            formattedMessage = messages[0];
        }

        return addHtmlTags(formattedMessage);
    }

    /**
     * For the messages a and b the result is <p>a</p><p>b</p>; an empty array gives an empty
     * string.
     */
    private static String addParagraphTags(String[] messages) {
        StringBuilder formattedMessages = new StringBuilder();
        for (final String message : messages) {
            formattedMessages.append("<p>").append(message).append("</p>");
        }
        return formattedMessages.toString();
    }

    /**
     * Wraps the text in HTML with a fixed-width div so the label wraps at the display type's
     * width. With a width of 180 and a message m, the result is <html><div style="width:180px;">
     * m</div></html>.
     */
    private String addHtmlTags(final String formattedMessage) {
        final int maxWidth = fDisplayType.getErrorMessageMaxWidth();
        return "<html><div style=\"width:" + maxWidth + "px;\"> " + formattedMessage + "</div></html>";
    }

    /**
     * Built as a hyperlink label so that links in service messages open in the browser; failures
     * come back through fHyperlinkHandlerClient.
     */
    private HyperlinkTextLabel createErrorMessageLabel(final String textString) {

        final HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler = LoginUtils.getBrowserHyperlinkHandler(fHyperlinkHandlerClient);

        final HyperlinkTextLabel errorHyperlinkTextLabel = new HyperlinkTextLabel(textString,
                                                                                  hyperlinkHandler,
                                                                                  false,
                                                                                  "ErrorMessageLabel",
                                                                                  "ErrorMessageLabel");

        errorHyperlinkTextLabel.setFont(LoginFonts.getDefaultFont());

        return errorHyperlinkTextLabel;
    }

    /**
     * Hides the panel, removes the tracked label and repacks the first enclosing Window so it
     * shrinks back. The error icon stays in the panel, ready for the next message.
     */
    private void clearErrorMessage() {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                fErrorMessagePanel.setVisible(false);
                if (fErrorMessageHyperlinkTextLabel != null) {
                    fErrorMessagePanel.remove(fErrorMessageHyperlinkTextLabel.getComponent());
                    fErrorMessageHyperlinkTextLabel = null;
                }

                Container parent = getComponent().getParent();

                while (parent != null) {
                    if (parent instanceof Window) {
                        final Window window = (Window) parent;
                        window.validate();
                        window.pack();
                        return;
                    }
                    parent = parent.getParent();
                }
            }
        });
    }

    /**
     * Link errors are shown through the single-string displayErrorMessage overload.
     */
    private class LoginHyperlinkHandlerClient implements HyperlinkHandlerClient {

        @Override
        public void handleError(final String text) {
            displayErrorMessage(text);
        }
    }

    /**
     * @return the default or custom wsEndpoint url
     */
    public static String getWsEndpoint() {
        // Returns the current class-wide endpoint, which the endpoint constructor or setWsEndpoint
        // may have changed.
        return sWsEndpoint;
    }

    /**
     * @param wsEndpoint the wsEndpoint url to set
     */
    public static void setWsEndpoint(String wsEndpoint) {
        // Affects only services created afterwards; existing components keep the service they
        // already built.
        UniversalLoginComponent.sWsEndpoint = wsEndpoint;
    }

    /**
     * @return the default or custom domain endpoint url
     */
    public static String getDomain() {
        return sDomain;
    }

    /**
     * @param domain the domain to set
     */
    public static void setDomain(String domain) {
        // Affects only link URLs built afterwards; existing panels keep the links they already
        // have.
        UniversalLoginComponent.sDomain = domain;
    }

}
