/*
 * Strategy that stores nothing. Writes are dropped, and reads return false or null rather than the
 * empty strings DefaultPersistenceStrategy returns.
 */
package com.mathworks.widgets.login;

public class NonPersistenceStrategy implements LoginPersistenceStrategy {

    public boolean readRememberLogin() {
        return false;
    }

    public void writeRememberLogin(boolean rememberLogin) {

    }

    public String readLoginToken() {
        return null;
    }

    public void writeLoginToken(String token) {

    }

    public String readMwaUserName() {
        return null;
    }

    public void writeMwaUserName(String userName) {

    }

    public void removePersistedInformation() {

    }
}
