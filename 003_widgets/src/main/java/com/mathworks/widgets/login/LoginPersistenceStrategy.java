package com.mathworks.widgets.login;

/**
 * Interface for persisting state related to the login component
 */
public interface LoginPersistenceStrategy {

    // Read/Write the remember login checkbox
    public boolean readRememberLogin();
    public void writeRememberLogin(boolean rememberLogin);

    // Read/Write the login web service token
    public String readLoginToken();
    /**
     * Missing values read back as "" in DefaultPersistenceStrategy but null in
     * NonPersistenceStrategy; callers must accept both.
     */
    public void writeLoginToken(String token);

    // Read/Write an Mathworks Account user name
    public String readMwaUserName();
    public void writeMwaUserName(String userName);

    // Remove any persisted login information
    public void removePersistedInformation();
}
