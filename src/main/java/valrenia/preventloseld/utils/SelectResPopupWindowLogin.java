/*
 * Reuses the SelectResPopupWindow wiring with popup_select_res_login, forwarding only
 * btn_photograph and btn_local_video; that layout must also contain btn_cancel.
 */
package valrenia.preventloseld.utils;

import android.content.Context;
import android.view.View;

import valrenia.preventloseld.R;

/**
 * 找回密码方式: 密保问题(btn_photograph)、短信验证(btn_local_video)
 */
public class SelectResPopupWindowLogin extends SelectResPopupWindow {

    public SelectResPopupWindowLogin(Context context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_select_res_login, itemsOnClick, R.id.btn_photograph, R.id.btn_local_video);
    }
}
