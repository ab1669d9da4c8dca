/*
 * Mutable bean holding one competition entry as text: name, key, start and end times, a sign-up
 * status, a separate general status and a single string of project names. All fields start null
 * and the accessors only store and return them.
 */
package wc.china.com.competitivecircle.entityClass;

public class MyCompetitionInfo {
    private String competitionName;
    private String competitionKey;
    private String startTime;
    private String endTime;
    /**
     * signUpStatus and status are kept apart; updating one does not change the other.
     */
    private String signUpStatus;
    private String status;
    /**
     * Several project names are held as one string, so any splitting is up to the reader.
     */
    private String projectNames;

    public String getCompetitionKey() {
        return competitionKey;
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

    public String getSignUpStatus() {
        return signUpStatus;
    }

    public void setSignUpStatus(String signUpStatus) {
        this.signUpStatus = signUpStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProjectNames() {
        return projectNames;
    }

    public void setProjectNames(String projectNames) {
        this.projectNames = projectNames;
    }
}
