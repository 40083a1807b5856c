package com.pridenor.easyrent.Model.Login;

/**
 * Plain holder. Long fields default to 0 and boxed fields to null.
 */
public class UserInfoItem {

    public String __cellNumber;
    public Integer __userId;
    public String __username;
    public String __realname;
    public Integer __loginStatus;
    public long __sortedKey;

    public String token;
    public long tokenTime;
    public String tokenTimeDescription;
}
