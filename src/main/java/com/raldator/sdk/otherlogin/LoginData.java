/*
 * Plain holder for one third-party login result: setters fill the type, openID and nickname, and
 * getters read them back; each field stays null until set.
 */
package com.raldator.sdk.otherlogin;

/**
 * 第三方登录结果：登录类型、openID 与昵称
 */
public class LoginData {
    private String type;
    private String openID;
    private String nickName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
