/*
 * Plain holder for a user's token, password, phone, name, gender and ID number, all as Strings
 * with no checks. gender has a setter but no getter, and any field that was never set reads as
 * null.
 */
package wc.china.com.competitivecircle.entityClass;

public class UserInfo {
    private String token;
    private String password;
    private String telephone;
    private String name;
    private String gender;
    private String idcard;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}
