/*
 * One record of six strings, Serializable so it can go into an Intent extra.
 * CallPoliceParticularsActivity reads it from the call extra and shows ward_name, nick_name,
 * phone, addr and scandate; head_imgurl is not shown there. Getters return null for any field a
 * reply left out.
 */
package valrenia.preventloseld.resbean;

import java.io.Serializable;

/**
 * 报警/扫码记录
 */
public class Records implements Serializable {
    private String phone;
    private String head_imgurl;
    private String nick_name;
    private String scandate;
    private String addr;
    private String ward_name;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHead_imgurl() {
        return head_imgurl;
    }

    public void setHead_imgurl(String head_imgurl) {
        this.head_imgurl = head_imgurl;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getScandate() {
        return scandate;
    }

    public void setScandate(String scandate) {
        this.scandate = scandate;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getWard_name() {
        return ward_name;
    }

    public void setWard_name(String ward_name) {
        this.ward_name = ward_name;
    }
}
