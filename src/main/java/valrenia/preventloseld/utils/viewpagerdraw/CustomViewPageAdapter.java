/*
 * Supplies the pages of CustomViewpager as new ImageViews stretched with FIT_XY. The url-list
 * constructor switches it to banner mode: getCount and getView then use mUrls, load each picture
 * through the shared image loader, and open the page's link in a viewer on tap. Otherwise the
 * drawable ids are shown with no click handling.
 */
package valrenia.preventloseld.utils.viewpagerdraw;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.resbean.ViewPagerUrl;

/**
 * CustomViewpager的页面: 每页一张图片(本地图片, 或首页轮播图的网络图片, 点击打开其链接)
 */
public class CustomViewPageAdapter {
    private Context mContext;
    private List<Integer> mDrawableIds;
    private List<ViewPagerUrl> mUrls;

    public CustomViewPageAdapter(Context context, List<Integer> drawableIds) {
        mContext = context;
        mDrawableIds = drawableIds;
    }

    public CustomViewPageAdapter(Context context, List<ViewPagerUrl> urls, boolean web) {
        mContext = context;
        mUrls = urls;
    }

    public int getCount() {
        return mUrls != null ? mUrls.size() : mDrawableIds.size();
    }

    /**
     * A new view is built on every call; CustomViewpager asks for one each time it changes page.
     */
    public View getView(int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (mUrls == null) {
            imageView.setImageResource(mDrawableIds.get(position));
            return imageView;
        }
        final ViewPagerUrl url = mUrls.get(position);
        JdcodeApp.imageLoader.displayImage(url.getPicturesUrl(), imageView, JdcodeApp.options);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.getLinkUrl())));
            }
        });
        return imageView;
    }
}
