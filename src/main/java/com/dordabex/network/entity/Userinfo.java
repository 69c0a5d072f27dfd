/*
 * A user account as the server sends it, including the profile, account type and state, the token
 * and the password fields. It has no setters. Because the class is Serializable with no transient
 * fields, putting it in an Intent or Bundle carries token, password and payPwd along with the
 * profile.
 */
package com.dordabex.network.entity;

import java.io.Serializable;

public class Userinfo implements Serializable {
    private int id;
    private String name;
    private String phone;
    private String photo;
    /**
     * sex is a String, so compare it with "1".equals(sex), not by numeric value.
     */
    private String sex;   //0 女 1 男
    private String addr;
    private String profile;
    private String email;
    /**
     * type and enable are ints, unlike sex, so they are compared with ==.
     */
    private int type;   //1 普通用户 2 商户
    private int enable;
    private String createTime;
    private String updateTime;
    private String token;
    private String password;
    private String payPwd;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSex() {
        return sex;
    }

    public String getAddr() {
        return addr;
    }

    public String getProfile() {
        return profile;
    }

    public String getEmail() {
        return email;
    }

    public int getType() {
        return type;
    }

    public int getEnable() {
        return enable;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }

    public String getPayPwd() {
        return payPwd;
    }
}
