package valrenia.preventloseld.utils;

import android.content.Context;
import android.view.View;

import valrenia.preventloseld.R;

/**
 * 确认解除二维码绑定(btn_done)
 */
public class SelectResPopupWindowScan extends SelectResPopupWindow {

    public SelectResPopupWindowScan(Context context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_select_res_scan, itemsOnClick, R.id.btn_done);
    }
}
