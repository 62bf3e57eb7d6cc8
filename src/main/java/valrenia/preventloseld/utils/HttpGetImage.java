package valrenia.preventloseld.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;

/**
 * 打开图片/视频，加载网络头像
 */
public class HttpGetImage {

    /** type 1 图片，2 视频：交给 BindResoucePlayerActivity 播放 */
    public static void openFile(Context context, int type, String path) {
        Intent intent = new Intent(context, BindResoucePlayerActivity.class);
        // The player takes 3 for video and 2 otherwise: type 2 becomes 3, and 1 or any other value
        // becomes 2.
        intent.putExtra("type", type == 2 ? 3 : 2);
        intent.putExtra("url", path);
        context.startActivity(intent);
    }

    /** 加载网络图片（头像），加载中和失败时显示默认头像 */
    public static void imageGlideLag(Context context, ImageView iv, String url) {
        url = AppUtil.urlEncodeUTF8(URLUtil.isNetworkUrl(url) ? url : "http://" + url);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(JdcodeApp.options)
                .showImageOnLoading(R.drawable.setting_head)
                .showImageOnFail(R.drawable.setting_head)
                .showImageForEmptyUri(R.drawable.setting_head)
                .build();
        JdcodeApp.imageLoader.displayImage(url, iv, options);
    }
}
