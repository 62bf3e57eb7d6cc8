/*
 * Single callback method; the nested lists are raw, so their element types go unchecked.
 */
package valrenia.preventloseld.utils;

import java.util.List;

/**
 * 上传完成的回调：url.get(0) 为图片地址，url.get(1) 为视频地址
 */
public interface UrlPictrueVideo {
    void urlpictruevideo(List<List> url);
}
