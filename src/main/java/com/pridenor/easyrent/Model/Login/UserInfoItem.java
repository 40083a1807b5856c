/*
 * Plain holder for one user row, with fields matching the UserInfoNew columns, token data
 * included.
 */
package com.pridenor.easyrent.Model.Login;

public class UserInfoItem {

    public String cellNumber;
    public Integer userId;
    public String username;
    public String realname;
    public Integer loginStatus;
    public long sortedKey;

    public String token;
    public long tokenTime;
    public String tokenTimeDescription;
}
