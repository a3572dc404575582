/*
 * Holds the profile of one user as Strings only: id and login data (login type, openid, phone,
 * password, username), names, two icon URLs, gender, age, email, introduction, push id and
 * location fields. getIcon picks which of the two icons to show. Being Serializable with only
 * String fields, a whole User can be put in an Intent or written as bytes.
 */
package com.elsaria.minerva.data.entity;

import java.io.Serializable;

/**
 * 用户信息vo
 */
public class User implements Serializable {

    private String id;
    /**
     * ShareHelper.authorize fills loginType, openid and nickname from the platform's answer and
     * leaves every other field null.
     */
    private String loginType;
    private String openid;
    private String phone;
    private String password;
    private String username;
    private String nickname;
    private String name;
    private String userIcon;
    private String fullHeadUrl;
    private String gender;
    /**
     * age is a String, not a number, so callers must parse it themselves.
     */
    private String age;
    private String email;
    private String introduction;
    private String pushId;
    /**
     * Of the four location fields, only state has a setter; location, city and address can only be
     * read.
     */
    private String location;
    private String state;
    private String city;
    private String address;

    public String getId() {
        return id;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /**
     * 显示用的头像: 上传的头像优先, 否则用第三方头像
     */
    public String getIcon() {
        // An empty string counts as absent. For example, a fullHeadUrl of "" with a userIcon of
        // "a.png" gives "a.png", and any non-empty fullHeadUrl wins. userIcon is returned as it
        // is, so the result can still be null or empty.
        return fullHeadUrl != null && fullHeadUrl.length() > 0 ? fullHeadUrl : userIcon;
    }

    public String getFullHeadUrl() {
        return fullHeadUrl;
    }

    public void setFullHeadUrl(String fullHeadUrl) {
        this.fullHeadUrl = fullHeadUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getLocation() {
        return location;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
