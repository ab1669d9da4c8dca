/*
 * Plain data holder for one entry of an order list. Every field is a String, set and read through
 * accessors with no conversion or validation, so a number such as balance stays exactly as the
 * source text gave it. payStatus, competitionKey and address can be written but have no getter
 * here, so other code cannot read them back through this class.
 */
package wc.china.com.competitivecircle.entityClass;

/** 我的订单列表的一项 */
public class OrderInfo {
    private String key;
    private String code;
    private String orderStatus;
    private String orderStatusDisplay;
    private String payStatus;
    /**
     * Kept as text; parse it where arithmetic is needed, and expect null if it was never set.
     */
    private String balance;
    private String competitionKey;
    private String competitionName;
    private String venue;
    private String address;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatusDisplay() {
        return orderStatusDisplay;
    }

    public void setOrderStatusDisplay(String orderStatusDisplay) {
        this.orderStatusDisplay = orderStatusDisplay;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCompetitionKey(String competitionKey) {
        this.competitionKey = competitionKey;
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public void setCompetitionName(String competitionName) {
        this.competitionName = competitionName;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
