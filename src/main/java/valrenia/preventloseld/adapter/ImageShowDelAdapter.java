/*
 * Shows a grid of Resource images where every cell except the last has a delete button; deleting
 * removes the entry from the list passed in and redraws the grid. Each cell's image is chosen in a
 * fixed order. Picture number 0 shows the add placeholder. A local entry is decoded from its path,
 * cut to a 200x200 thumbnail and rotated. Otherwise a non-empty thumbnail path is loaded through
 * the application's shared image loader.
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

import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.utils.Resource;

/**
 * 可以删除的展示图片
 */

public class ImageShowDelAdapter extends BaseAdapter {
    private List<Resource> mResItems = new ArrayList<>();//实体类集合

    private Context context;

    public ImageShowDelAdapter(Context context, List<Resource> mResItems) {
        this.context = context;
        // The caller's list is held by reference, so removals made here change that same list.
        this.mResItems = mResItems;
    }
    @Override
    public int getCount() {
        return mResItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHandler viewHandler = null;
        if (convertView == null){
            viewHandler = new ViewHandler();
            convertView = LayoutInflater.from(context).inflate(R.layout.griditem_del_addpic, null);
            viewHandler.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            viewHandler.image_del = (ImageView) convertView.findViewById(R.id.imageview_del);
            convertView.setTag(viewHandler);
        }else {
            viewHandler = (ViewHandler) convertView.getTag();
        }

        // The thumbnail path is read up front but only used by the last image branch.
        String url = mResItems.get(position).getmThumbnailPath();
        //最后一个不显示删除键
        if (position==mResItems.size()-1){
            viewHandler.image_del.setVisibility(View.GONE);
        }else {
            viewHandler.image_del.setVisibility(View.VISIBLE);
        }
        //删除事件
        viewHandler.image_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击删除移除相应位置的item
                mResItems.remove(position);
                notifyDataSetChanged();
            }
        });
        // The branches are checked in order, so a picture number of 0 always shows the
        // placeholder, even for a local entry.
        if(mResItems.get(position).getPicturenu()==0){
            viewHandler.imageView.setImageResource(R.drawable.gridview_add);//摄像头，默认加号
        }else if (mResItems.get(position).getBendi()&&mResItems.get(position).getPicturenu()!=0){
            //加载本地图片
            Bitmap addbmp=AppUtil.scanningImage(mResItems.get(position).getmPath());
            // extractThumbnail scales and center-crops the decoded bitmap to exactly 200x200
            // before it is rotated.
            addbmp = ThumbnailUtils.extractThumbnail(addbmp,200,200);
            //处理一下图片旋转
            int degree = AppUtil.readPictureDegree(mResItems.get(position).getmPath());
            addbmp=AppUtil.rotaingImageView(degree,addbmp);
            viewHandler.imageView.setImageBitmap(addbmp);

        }else if(!url.equals("")){
            //判断url是否是网络连接，是否带协议
            if(URLUtil.isNetworkUrl(url)){
                //对url编码
                url = AppUtil.urlEncodeUTF8(url);
            }else {
                url = AppUtil.urlEncodeUTF8("http://"+url);
            }
            // Uses the image loader and display options shared on JdcodeApp.
            JdcodeApp.imageLoader.displayImage(url, viewHandler.imageView, JdcodeApp.options);
        }
        return convertView;
    }
    
    class ViewHandler{
        ImageView imageView, image_del;
    }
}
