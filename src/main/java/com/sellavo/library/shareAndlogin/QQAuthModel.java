/*
 * Read-only holder for pf, openid and access_token strings; the class itself has no setters or
 * constructor that assigns them.
 */
package com.sellavo.library.shareAndlogin;

public class QQAuthModel {

    private String pf;

    private String openid;

    private String access_token;

    public String getPf() {
        return pf;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }
}
