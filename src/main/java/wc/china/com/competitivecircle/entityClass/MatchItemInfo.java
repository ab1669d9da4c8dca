/*
 * Mutable data holder for one item, with a code, a value, limit and enrolled counts, a pay account
 * and a price type. The setters store whatever they receive, with no range or consistency checks
 * between the two counts.
 */
package wc.china.com.competitivecircle.entityClass;

public class MatchItemInfo {
    private String code;
    private String value;
    /**
     * Both ints default to 0, so an item that was never filled reads as a limit of 0 with nobody
     * enrolled.
     */
    private int limitNum;
    private int enrollNum;
    private String payAccount;
    private String priceType;

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public int getEnrollNum() {
        return enrollNum;
    }

    public void setEnrollNum(int enrollNum) {
        this.enrollNum = enrollNum;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
