/*
 * Plain data holder for the fields that every charge type shares, with one getter and setter per
 * field and no checks; subclasses add a credential of their own type. Getter and setter names keep
 * the fields' snake_case, so bean-based JSON mapping sees names like order_no and client_ip.
 */
package valrenia.preventloseld.parpayment;

/**
 * Ping++ 支付凭据(charge)的公共字段; 各渠道的子类带上自己的 credential
 */
public class Charge {
    private String id;
    private String object;
    /**
     * Held in a long, as is time_expire, so values beyond the int range fit.
     */
    private long created;
    private boolean livemode;
    /**
     * The three booleans read false when a reply leaves them out.
     */
    private boolean paid;
    private boolean refunded;
    private String app;
    private String channel;
    /**
     * order_no and client_ip are plain strings passed through without any format check.
     */
    private String order_no;
    private String client_ip;
    /**
     * The amount fields are ints, so they carry whole numbers only and cannot hold a value above
     * 2147483647.
     */
    private int amount;
    private int amount_settle;
    private String currency;
    private String subject;
    private String body;
    private long time_expire;
    private int amount_refunded;
    /**
     * extra and metadata are nested objects that stay null when a reply omits them.
     */
    private ChargeExtra extra;
    private ChargeMetadata metadata;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isLivemode() {
        return livemode;
    }

    public void setLivemode(boolean livemode) {
        this.livemode = livemode;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isRefunded() {
        return refunded;
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getClient_ip() {
        return client_ip;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount_settle() {
        return amount_settle;
    }

    public void setAmount_settle(int amount_settle) {
        this.amount_settle = amount_settle;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTime_expire() {
        return time_expire;
    }

    public void setTime_expire(long time_expire) {
        this.time_expire = time_expire;
    }

    public int getAmount_refunded() {
        return amount_refunded;
    }

    public void setAmount_refunded(int amount_refunded) {
        this.amount_refunded = amount_refunded;
    }

    public ChargeExtra getExtra() {
        return extra;
    }

    public void setExtra(ChargeExtra extra) {
        this.extra = extra;
    }

    public ChargeMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ChargeMetadata metadata) {
        this.metadata = metadata;
    }
}
