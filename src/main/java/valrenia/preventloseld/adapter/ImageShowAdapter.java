/*
 * Feeds a display-only grid of Resource items, inflating griditem_addpic cells and reusing any
 * convertView it is given. Each cell takes its image from the first case that matches. A
 * getPicturenu() of 0 shows the gridview_add drawable. A true getBendi() shows a decoded, cropped
 * and rotated local file. A non-empty thumbnail path goes to the shared JdcodeApp image loader.
 * Anything else leaves the image empty.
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

import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.utils.Resource;

/**
 * 只展示的图片（不能删除）
 */
public class ImageShowAdapter extends BaseAdapter {
    /**
     * Kept as the list passed in, not a copy, so changes the caller makes show up once the grid is
     * refreshed.
     */
    private List<Resource> mResItems;
    private Context context;

    public ImageShowAdapter(Context context, List<Resource> mResItems) {
        this.context = context;
        this.mResItems = mResItems;
    }

    @Override
    public int getCount() {
        return mResItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mResItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused cell still shows the last item's picture, so every branch below must set or
        // clear the image.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.griditem_addpic, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
        Resource res = mResItems.get(position);
        String url = res.getmThumbnailPath();
        // The order of checks matters: a getPicturenu() of 0 wins even if getBendi() is true or a
        // thumbnail path is set.
        if (res.getPicturenu() == 0) {
            imageView.setImageResource(R.drawable.gridview_add);//默认加号
        } else if (res.getBendi()) {
            //加载本地图片（下载好的图片也在本地）
            Bitmap bmp = AppUtil.scanningImage(res.getmPath());
            // Center-crops the decoded bitmap to 200 by 200 before rotating it, so the rotation
            // works on the small thumbnail.
            bmp = ThumbnailUtils.extractThumbnail(bmp, 200, 200);
            bmp = AppUtil.rotaingImageView(AppUtil.readPictureDegree(res.getmPath()), bmp);
            imageView.setImageBitmap(bmp);
        } else if (!url.equals("")) {
            url = AppUtil.urlEncodeUTF8(URLUtil.isNetworkUrl(url) ? url : "http://" + url);
            JdcodeApp.imageLoader.displayImage(url, imageView, JdcodeApp.options);
        } else {
            // 没有缩略图地址：清掉复用格子里上一项的图
            JdcodeApp.imageLoader.cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        }
        return convertView;
    }
}
