/*
 * Shows a grid of image URLs. Each cell reads a local cache file when one exists and otherwise
 * hands the URL to the shared JdcodeApp image loader. The cache file is named with the MD5 of the
 * normalized URL plus ".png", under JdcodeApp.localPath. HttpTransfer.download uses the same
 * scheme, so images it saved are shown without a network request.
 */
package valrenia.preventloseld.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.MD5EncryptString;

/**
 * 展示网络图片（已下载到本地缓存的直接读缓存文件）
 */
public class ImageShowAllAdapter extends BaseAdapter {
    private List<String> urls;
    private Context context;

    public ImageShowAllAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused cells keep their old picture until one of the branches below replaces it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.griditem_addpic, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
        String url = urls.get(position);
        url = AppUtil.urlEncodeUTF8(URLUtil.isNetworkUrl(url) ? url : "http://" + url);
        File cache = new File(JdcodeApp.localPath, MD5EncryptString.MD5Encrypt(url) + ".png");
        if (cache.exists()) {
            // 复用的格子上可能还有上一项未完成的网络加载，先取消，免得它之后盖掉这张图
            JdcodeApp.imageLoader.cancelDisplayTask(imageView);
            // The cached file is decoded in full and then center-cropped to 200 by 200, the same
            // size ImageShowAdapter uses for local files.
            Bitmap bmp = ThumbnailUtils.extractThumbnail(AppUtil.scanningImage(cache.getPath()), 200, 200);
            imageView.setImageBitmap(bmp);
        } else {
            JdcodeApp.imageLoader.displayImage(url, imageView, JdcodeApp.options);
        }
        return convertView;
    }
}
