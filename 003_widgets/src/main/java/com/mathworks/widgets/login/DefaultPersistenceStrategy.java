/*
 * Stores login state in the shared Prefs store under keys built from BASE_KEY, one each for the
 * remember-login flag, the web service token and the account user name. Each read passes a default
 * to Prefs: the constructor-chosen flag for remember-login, and an empty string for the token and
 * the user name. The private helpers pass straight through to Prefs.
 */
package com.mathworks.widgets.login;

import com.mathworks.services.Prefs;

/**
 * Default strategy for persisting login information
 */
public class DefaultPersistenceStrategy implements LoginPersistenceStrategy {

    public static final String BASE_KEY = "com.mathworks.widgets.login.LoginProperties";

    private static final String REMEMBER_LOGIN_KEY = BASE_KEY + ".rememberLogin";
    private static final String WS_LOGIN_TOKEN_KEY = BASE_KEY + ".loginWsToken";
    private static final String MWA_USER_NAME_KEY = BASE_KEY + ".mwa";

    /**
     * Passed as the default value whenever the remember-login flag is read.
     */
    private final boolean fRememberLoginDefault;

    /**
     * Default constructor
     * Sets the default value for the remember login checkbox to false.
     */
    public DefaultPersistenceStrategy() {
        // Chains to the one-argument constructor with false, so readRememberLogin passes false as
        // its default.
        this(false);
    }

    /**
     * Constructor
     *
     * @param rememberLoginDefault boolean default value for the remember login
     * checkbox.
     */
    public DefaultPersistenceStrategy(boolean rememberLoginDefault) {
        fRememberLoginDefault = rememberLoginDefault;
    }

    public boolean readRememberLogin() {
        return getBoolean(REMEMBER_LOGIN_KEY, fRememberLoginDefault);
    }

    public void writeRememberLogin(boolean rememberLogin) {
        setBoolean(REMEMBER_LOGIN_KEY, rememberLogin);
    }

    public String readLoginToken() {
        // The empty-string default here differs from NonPersistenceStrategy, which returns null
        // for the same read.
        return getString(WS_LOGIN_TOKEN_KEY, "");
    }

    public void writeLoginToken(String token) {
        setString(WS_LOGIN_TOKEN_KEY, token);
    }

    public String readMwaUserName() {
        return getString(MWA_USER_NAME_KEY, "");
    }

    public void writeMwaUserName(String mwaUserName) {
        setString(MWA_USER_NAME_KEY, mwaUserName);
    }

    /**
     * Removes only the token and remember-login keys, and the account user name written by
     * writeMwaUserName stays in Prefs.
     */
    public void removePersistedInformation() {
        Prefs.remove(WS_LOGIN_TOKEN_KEY);
        Prefs.remove(REMEMBER_LOGIN_KEY) ;
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return Prefs.getBooleanPref(key, defaultValue);
    }

    private static void setBoolean(String key, boolean value) {
        Prefs.setBooleanPref(key, value);
    }

    private static String getString(String key, String defaultValue) {
        return Prefs.getStringPref(key, defaultValue);
    }

    private static void setString(String key, String value) {
        Prefs.setStringPref(key, value);
    }
}
