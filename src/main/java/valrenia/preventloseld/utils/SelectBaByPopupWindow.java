/*
 * Shows the given names as a white, full-width list popup with the platform's simple_list_item_1
 * rows. A tap goes to the caller's listener with the row position, which equals the index in
 * names.
 */
package valrenia.preventloseld.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import valrenia.preventloseld.R;

/**
 * 宝贝名字下拉列表, 点击交给调用者
 */
public class SelectBaByPopupWindow extends PopupWindow {

    public SelectBaByPopupWindow(Context context, List<String> names, AdapterView.OnItemClickListener itemClick) {
        super(context);
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.popup_select_baby, null);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        // The popup does not dismiss itself on a tap; the caller's listener must do that if it is
        // wanted.
        listView.setOnItemClickListener(itemClick);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }
}
