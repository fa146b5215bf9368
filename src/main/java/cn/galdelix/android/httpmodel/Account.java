/*
 * Profile data with getters for all nine fields but setters only for first and last name, sex,
 * marry, telephone and avatar. user_name, address and allpoints can be read but not changed here.
 */
package cn.galdelix.android.httpmodel;

/**
 * 个人信息
 */
public class Account {
    private String user_name;
    private String firstname;
    private String lastname;
    private String sex;
    private String marry;
    private String telephone;
    private String address;
    /**
     * Kept as a String, so callers must parse it before doing arithmetic with the points.
     */
    private String allpoints;
    private String avatar;

    public String getUser_name() {
        return user_name;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMarry() {
        return marry;
    }

    public void setMarry(String marry) {
        this.marry = marry;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public String getAllpoints() {
        return allpoints;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
