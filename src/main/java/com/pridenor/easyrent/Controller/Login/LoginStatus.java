/*
 * Records whether login is by quick login (0) or by password (1), and starts at quick login.
 */
package com.pridenor.easyrent.Controller.Login;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoginStatus {
    public static final int LOGIN_STATUS_QUICK_LOGIN = 0;
    public static final int LOGIN_STATUS_PASSWOED_LOGIN = 1;

    /**
     * Kept only in source, it tags the field and setter argument that should hold one of the two
     * constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginStatusDef {}

    @LoginStatusDef int loginStatus = LOGIN_STATUS_QUICK_LOGIN;

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(@LoginStatusDef int loginStatus) {
        this.loginStatus = loginStatus;
    }
}
