/*
 * Mutable bean of string-only fields describing a competition listing. It carries title, small and
 * large image URLs, type, address and venue, apply end time, a finish flag, competition key, big
 * item code, end data, status, and start and end times. Every field starts null and is returned
 * exactly as stored. Times and the finish flag stay as text, so any comparison needs the caller to
 * parse them.
 */
package wc.china.com.competitivecircle.entityClass;

public class MatchQueryInfo {
   private String matchTitle;
   private String imgUrl;
   private String matchType;
   /**
    * matchAddr and venue are independent fields; setting one leaves the other unchanged.
    */
   private String matchAddr;
   private String applyEndTime;
   private String isFinish;
   private String competitionKey;
   private String bigItemCode;
   private String matchEndData;
   /**
    * The field is capitalised while its accessors are getStatus/setStatus.
    */
   private String Status;
    private String startTime;
   private String endTime;
    private String venue;
    private String bigimgUrl;


    public String getBigimgUrl() {
        return bigimgUrl;
    }

    public void setBigimgUrl(String bigimgUrl) {
        this.bigimgUrl = bigimgUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMatchTitle() {
        return matchTitle;
    }

    public void setMatchTitle(String matchTitle) {
        this.matchTitle = matchTitle;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getMatchAddr() {
        return matchAddr;
    }

    public void setMatchAddr(String matchAddr) {
        this.matchAddr = matchAddr;
    }

    public String getApplyEndTime() {
        return applyEndTime;
    }

    public void setApplyEndTime(String applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public String getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(String isFinish) {
        this.isFinish = isFinish;
    }

    public String getCompetitionKey() {
        return competitionKey;
    }

    public void setCompetitionKey(String competitionKey) {
        this.competitionKey = competitionKey;
    }

    public String getBigItemCode() {
        return bigItemCode;
    }

    public void setBigItemCode(String bigItemCode) {
        this.bigItemCode = bigItemCode;
    }

    public String getMatchEndData() {
        return matchEndData;
    }

    public void setMatchEndData(String matchEndData) {
        this.matchEndData = matchEndData;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        // The parameter differs from the field only in case, so the plain assignment reaches the
        // field without this.
        Status = status;
    }
}
