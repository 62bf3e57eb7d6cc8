/*
 * Inflates a choice layout, forwards clicks on the listed buttons to one caller listener, and
 * closes itself on btn_cancel. The public constructor wires the three source buttons of
 * popup_select_res. Subclasses pass another layout and their own ids through the protected
 * constructor.
 */
package valrenia.preventloseld.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import valrenia.preventloseld.R;

/**
 * 选择图片来源: 拍照(btn_photograph)、本地图片(btn_open_local_pic)、本地视频(btn_local_video), 点击交给调用者; 取消关闭
 */
public class SelectResPopupWindow extends PopupWindow {

    public SelectResPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        this(context, R.layout.popup_select_res, itemsOnClick,
                R.id.btn_photograph, R.id.btn_open_local_pic, R.id.btn_local_video);
    }

    /** 布局layout中ids的按钮交给itemsOnClick, btn_cancel关闭 */
    protected SelectResPopupWindow(Context context, int layout, View.OnClickListener itemsOnClick, int... ids) {
        super(context);
        View view = LayoutInflater.from(context).inflate(layout, null);
        // Each id, and btn_cancel, must exist in the layout, or findViewById returns null and the
        // call throws. The listener tells choices apart by view id and must dismiss the popup
        // itself.
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(itemsOnClick);
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x90000000));
    }
}
