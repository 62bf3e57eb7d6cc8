/*
 * Feeds a spinner from a list of strings, inflating spinner_listitem for a row and writing the
 * string into its tv_spinner_item text view.
 */
package valrenia.preventloseld.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import valrenia.preventloseld.R;

/**
 * 密保问题下拉框的适配器（直接使用传入的列表，调用方清空并重填后刷新）
 */
public class SpinnerListitemAadapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's own list object, not a copy, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the rows. An empty list shows no rows.
     */
    private List<String> mList;

    public SpinnerListitemAadapter(Context context, List<String> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is handed in; a reused row just has its text
        // replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_listitem, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_spinner_item)).setText(mList.get(position));
        return convertView;
    }
}
