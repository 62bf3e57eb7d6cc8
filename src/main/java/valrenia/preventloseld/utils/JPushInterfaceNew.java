/*
 * Single callback, onXiaoxi, with no arguments; the receiver gets no message content through it.
 */
package valrenia.preventloseld.utils;

/**
 * 收到推送消息时通知首页
 */
public interface JPushInterfaceNew {
    void onXiaoxi();
}
