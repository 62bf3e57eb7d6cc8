package valrenia.preventloseld.utils;

import android.widget.PopupWindow;

/**
 * 确认解除二维码绑定的弹出框: ScanCodeListActivity 只声明并关闭它, 从不创建
 */
public class SelectResPopupWindowScan extends PopupWindow {
}
