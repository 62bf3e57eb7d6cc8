/*
 * Plain data holder for one pager entry: an image address and the link to follow when it is
 * tapped, both stored as strings with getters and setters.
 */
package valrenia.preventloseld.resbean;

public class ViewPagerUrl {
    //响应图片地址
    private String picturesUrl;
    //点击图片跳转连接
    private String linkUrl;

    public String getPicturesUrl() {
        return picturesUrl;
    }

    public void setPicturesUrl(String picturesUrl) {
        this.picturesUrl = picturesUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
