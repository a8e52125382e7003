/*
 * Holds one string, lastDbName, which stays null until setLastDbName is called.
 */
package com.jalvanor.identikolor.services.response;

public class LoginData {

    private String lastDbName;

    public String getLastDbName() {
        return lastDbName;
    }

    public void setLastDbName(String lastDbName) {
        this.lastDbName = lastDbName;
    }
}
