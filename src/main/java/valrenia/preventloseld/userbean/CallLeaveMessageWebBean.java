package valrenia.preventloseld.userbean;

/**
 * 报警人留言
 */
public class CallLeaveMessageWebBean {
    /**
     * Request body for "leave_message". It carries a message with code, latitude, longitude,
     * location, openid, phone, injured, baojing_id and verify_code. The method field is preset,
     * and the setters store values without checks.
     */
    private String method = "leave_message";
    private String message;
    private String code;
    /**
     * Coordinates are kept as strings, so their format and precision are whatever the caller
     * supplies; nothing is parsed here.
     */
    private String latitude;
    private String longitude;
    private String location;
    private String openid;
    private String phone;
    /**
     * An int that defaults to 0 when never set.
     */
    private int injured;
    private String baojing_id;
    /**
     * Stored as entered; this class performs no check on it.
     */
    private String verify_code;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public int getInjured() {
        return injured;
    }

    public void setInjured(int injured) {
        this.injured = injured;
    }

    public String getBaojing_id() {
        return baojing_id;
    }

    public void setBaojing_id(String baojing_id) {
        this.baojing_id = baojing_id;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }
}
