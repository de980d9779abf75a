package com.mathworks.widgets.login;

/**
 * Logs out of the account: the stored login token and user name are reset.
 */
class LogOut {

    void logOutMWA() {
        final LoginPersistenceStrategy stored = new DefaultPersistenceStrategy();
        stored.writeLoginToken("");
        stored.writeMwaUserName("");
    }
}
