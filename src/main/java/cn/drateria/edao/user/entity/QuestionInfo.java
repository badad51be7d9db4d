package cn.drateria.edao.user.entity;

/**
 * A question the user asked, as kept in the local questions table. type is "0" for text and "1"
 * for voice; time is epoch milliseconds as text.
 */
public class QuestionInfo {
    private String sessionId;
    private String familyName;
    private String type;
    private String content;
    private String imgs;
    private String time;
    private boolean isclosed;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgs() {
        return imgs;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isclosed() {
        return isclosed;
    }
}
