/*
 * Shows a list of Records in two row styles, chosen per record by getItemViewType from whether its
 * phone is empty. When no recycled row is given, getView inflates the matching layout and caches
 * its views in a ViewHolder tag, then fills the fields by type. Type 1 rows show phone and address
 * and load the avatar through JdcodeApp.imageLoader; type 2 rows skip those fields and load the
 * avatar through HttpGetImage. Every row's particulars link opens CallPoliceParticularsActivity
 * with that row's Records in the extras. The caller's list is held by reference and indexed by
 * position throughout.
 */
package valrenia.preventloseld.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.police.CallPoliceParticularsActivity;
import valrenia.preventloseld.resbean.Records;
import valrenia.preventloseld.utils.HttpGetImage;

/*
 * 类描述：扫描列表
 */
public class CallPoliceAdapter extends BaseAdapter {

    private List<Records> mRecords = new ArrayList<Records>();
    private Context context;

    public CallPoliceAdapter(Context context, List<Records> records) {
        this.context = context;
        this.mRecords = records;
    }

    @Override
    public int getCount() {
        return mRecords.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; getView and the click listener read records straight from mRecords by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Final copy of the position for the click listener created below.
        final int num = position;
        // The list view hands a row back only to a position of the same view type, so a recycled
        // convertView already has the layout this type needs and keeps its ViewHolder.
        if (convertView == null) {
            vh = new ViewHolder();
            // Both layouts expose the same ids, so the two cases fill the same holder fields and
            // differ only in which layout file is inflated.
            switch (getItemViewType(position)) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.call_police_item1, null);
                    vh.head_wx_image = (ImageView) convertView.findViewById(R.id.head_wx_image);
                    vh.head_wx_image2 = (ImageView) convertView.findViewById(R.id.head_wx_image2);
                    vh.wx_name_tv = (TextView) convertView.findViewById(R.id.wx_name_tv);

                    vh.wx_phone_tv = (TextView) convertView.findViewById(R.id.wx_phone_tv);
                    vh.wx_num_tv = (TextView) convertView.findViewById(R.id.wx_num_tv);
                    vh.wx_address_tv = (TextView) convertView.findViewById(R.id.wx_address_tv);
                    vh.wx_date_tv = (TextView) convertView.findViewById(R.id.wx_date_tv);
                    vh.date_fack = (TextView) convertView.findViewById(R.id.date_fack);
                    vh.wx_particulars_tv = (TextView)convertView.findViewById(R.id.wx_particulars_tv);
                    convertView.setTag(vh);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.call_police_item2, null);
                    vh.head_wx_image = (ImageView) convertView.findViewById(R.id.head_wx_image);
                    vh.head_wx_image2 = (ImageView) convertView.findViewById(R.id.head_wx_image2);
                    vh.wx_name_tv = (TextView) convertView.findViewById(R.id.wx_name_tv);
                    vh.wx_num_tv = (TextView) convertView.findViewById(R.id.wx_num_tv);
                    vh.wx_phone_tv = (TextView) convertView.findViewById(R.id.wx_phone_tv);
                    vh.wx_address_tv = (TextView) convertView.findViewById(R.id.wx_address_tv);
                    vh.wx_date_tv = (TextView) convertView.findViewById(R.id.wx_date_tv);
                    vh.date_fack = (TextView) convertView.findViewById(R.id.date_fack);
                    vh.wx_particulars_tv = (TextView)convertView.findViewById(R.id.wx_particulars_tv);
                    convertView.setTag(vh);
                    break;
            }
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        switch (getItemViewType(position)) {
            case 1:
                // An empty head_imgurl falls back to the setting_head resource; otherwise the
                // shared JdcodeApp loader and options fetch it.
                if (mRecords.get(position).getHead_imgurl().equals("")) {
                    vh.head_wx_image.setImageResource(R.drawable.setting_head);
                } else {
                    JdcodeApp.imageLoader.displayImage(mRecords.get(position).getHead_imgurl(),
                            vh.head_wx_image, JdcodeApp.options);
                }
                // Type 1 hides the name line when the nick name is empty instead of showing the
                // bare prefix; type 2 below always shows it.
                if (mRecords.get(position).getNick_name().equals("")) {
                    vh.wx_name_tv.setVisibility(View.GONE);
                } else {
                    vh.wx_name_tv.setVisibility(View.VISIBLE);
                    vh.wx_name_tv.setText("好心人：" + mRecords.get(position).getNick_name());
                }

                // The scan date is written into both wx_date_tv and date_fack.
                vh.wx_date_tv.setText(mRecords.get(position).getScandate());
                vh.date_fack.setText(mRecords.get(position).getScandate());
                // Phone and address are filled only for type 1 rows, which getItemViewType gives
                // only to records whose phone is not empty.
                vh.wx_phone_tv.setText(context.getResources().getString(R.string.user_phones) + mRecords.get(position).getPhone());
                vh.wx_address_tv.setText("联系地址：" + mRecords.get(position).getAddr());
                vh.wx_num_tv.setText("所属宝贝：" + mRecords.get(position).getWard_name());
                break;
            case 2:
                // Type 2 rows load a non-empty avatar address through HttpGetImage instead of the
                // JdcodeApp loader.
                if (mRecords.get(position).getHead_imgurl().equals("")) {
                    vh.head_wx_image.setImageResource(R.drawable.setting_head);
                } else {
                    HttpGetImage.imageGlideLag(context, vh.head_wx_image,
                            mRecords.get(position).getHead_imgurl());
                }

                vh.wx_name_tv.setText("好心人：" + mRecords.get(position).getNick_name());
                vh.wx_date_tv.setText(mRecords.get(position).getScandate());
                vh.date_fack.setText(mRecords.get(position).getScandate());
                vh.wx_num_tv.setText("所属宝贝：" + mRecords.get(position).getWard_name());
                break;
        }
        // Set on each bind, so a recycled row opens the record of its current position. The record
        // travels under "call", and the cast needs it to be Serializable at runtime.
        vh.wx_particulars_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CallPoliceParticularsActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("call", (Serializable) mRecords.get(num));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * One holder class serves both layouts, since getView looks up the same ids in each.
     */
    class ViewHolder {
        public ImageView head_wx_image2;
        public TextView back_message_show;
        public TextView scan_message_show;
        public ImageView head_wx_image;
        public TextView wx_name_tv;
        public TextView wx_phone_tv;
        public TextView wx_num_tv;
        public TextView wx_address_tv;
        public TextView wx_date_tv;
        public TextView date_fack;
        public TextView wx_particulars_tv;
    }

    /**
     * The type values returned below are 1 and 2, both below this count of 3, which the list view
     * requires so it can keep a separate recycle pool per type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * For example, a phone of "" gives 2 and "123" gives 1; a null phone also gives 1, because
     * "".equals(null) is false.
     */
    @Override
    public int getItemViewType(int position) {
        Records records = mRecords.get(position);

        String phone = records.getPhone();

        // Records with a phone number use layout 1, the rest layout 2
        return "".equals(phone) ? 2 : 1;
    }


}
