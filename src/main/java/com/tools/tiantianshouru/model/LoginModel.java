/*
 * Plain holder for one user's login data, exposed as public fields with accessor pairs that only
 * read or assign.
 */
package com.tools.tiantianshouru.model;

public class LoginModel {
    //token
    public String token;
    //用户id
    public int user_id;
    //头像
    public String avatar;
    //手机
    public String mobile;
    public String nick_name;
    /**
     * No accessor carries this field's name: getGuide_url and setGuide_url read and write it, so
     * code using those methods and code touching homelink directly share one value under two
     * names.
     */
    public String homelink;

    public String getAvatar() {
        return avatar;
    }

    public String getGuide_url() {
        return homelink;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getToken() {
        return token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGuide_url(String guide_url) {
        this.homelink = guide_url;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

}
