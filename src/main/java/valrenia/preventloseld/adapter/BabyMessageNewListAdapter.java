/*
 * Binds WardsMseeage records to baby_record_new_frg_item rows, reusing recycled rows through a
 * ViewHolder tag. Each bind fills the text fields and shows either a protect button or a protect
 * date range, depending on wardstatus. It also colors the row, loads the avatar through
 * HttpGetImage and syncs a selection CheckBox with the record's checkList flag. Clicks leave the
 * adapter two ways: the protect button reports the record's id to the Callback given at
 * construction, and compile_btn starts BabyDetailsActivity with both the chosen record and the
 * whole list. The list is held by reference, so the checkList flags written here are visible to
 * the caller that passed it in.
 */
package valrenia.preventloseld.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.baby.BabyDetailsActivity;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.resbean.WardsMseeage;
import valrenia.preventloseld.utils.HttpGetImage;

public class BabyMessageNewListAdapter extends BaseAdapter {
    private Context context;
    private List<WardsMseeage> mWards = new ArrayList<WardsMseeage>();
    /**
     * Receives protect-button taps; it is invoked without a null check, so the constructor needs a
     * non-null callback.
     */
    private Callback mCallback;
    /**
     * A hand-off slot: each protect tap overwrites it with that row's id just before passing it to
     * mCallback, so it holds the id of the last tapped row.
     */
    private int ward_id = 0;

    public BabyMessageNewListAdapter(Context context, List<WardsMseeage> wards, Callback callback) {
        this.context = context;
        this.mWards = wards;
        this.mCallback = callback;
    }

    @Override
    public int getCount() {
        return mWards.size();
    }

    /**
     * Returns no item; rows and listeners read records straight from mWards by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // No recycled row is available, so the layout is inflated and every child lookup is cached
        // in a ViewHolder stored as the row's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.baby_record_new_frg_item, null);
            viewHolder.baby_num = (TextView) convertView.findViewById(R.id.baby_num);
            viewHolder.compile_btn = (TextView) convertView.findViewById(R.id.compile_btn);
            viewHolder.head_wx_image = (ImageView) convertView.findViewById(R.id.head_wx_image);
            viewHolder.baby_new_name = (TextView) convertView.findViewById(R.id.baby_new_name);
            viewHolder.date_of_birth = (TextView) convertView.findViewById(R.id.date_of_birth);
            viewHolder.blood_group = (TextView) convertView.findViewById(R.id.blood_group);
            viewHolder.irritability_back = (TextView) convertView.findViewById(R.id.irritability_back);
            viewHolder.taboo_food = (TextView) convertView.findViewById(R.id.taboo_food);
            viewHolder.baby_num_zhuangtai = (TextView) convertView.findViewById(R.id.baby_num_zhuangtai);
            viewHolder.baby_protect_zhuangtai = (TextView) convertView.findViewById(R.id.baby_protect_zhuangtai);
            viewHolder.protect_date_tv = (TextView) convertView.findViewById(R.id.protect_date_tv);
            viewHolder.del_list = (CheckBox) convertView.findViewById(R.id.del_list);
            viewHolder.head_bag_linear = (LinearLayout) convertView.findViewById(R.id.head_bag_linear);
            viewHolder.protect_date_layout = (LinearLayout) convertView.findViewById(R.id.protect_date_layout);
            viewHolder.boom_relarive = (RelativeLayout) convertView.findViewById(R.id.boom_relarive);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rebound on every call, so a recycled row reports the id of the position it now shows
        // rather than the one it first displayed.
        viewHolder.baby_protect_zhuangtai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ward_id = mWards.get(position).getId();
                mCallback.click(v, ward_id);
            }
        });

        viewHolder.compile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BabyDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The whole list goes into a Bundle under "babylist", which travels as the extra
                // "babyl", and the tapped record goes separately under "baby". Both casts need the
                // runtime objects to be Serializable.
                bundle.putSerializable("babylist", (Serializable) mWards);
                intent.putExtra("babyl", bundle);
                intent.putExtra("baby", (Serializable) mWards.get(position));
                context.startActivity(intent);
            }
        });

        // Stays empty unless the record has a picture; an empty value later selects the default
        // avatar.
        String urlImage = "";
        List<String> pics = mWards.get(position).getPictures();
        // A null picture list is treated as empty, so the size check does not dereference null.
        if (pics == null) {
            pics = new ArrayList<String>();
        }
        if (pics.size() != 0) {
            urlImage = mWards.get(position).getPictures().get(0);
            if (URLUtil.isNetworkUrl(urlImage)) {
                urlImage = AppUtil.urlEncodeUTF8(urlImage);
            } else {
                urlImage = AppUtil.urlEncodeUTF8("http://" + urlImage);
            }

        }
        String boomStr = mWards.get(position).getWardstatus();
        // Only wardstatus "1" hides the protect button and shows the date range. A null or any
        // other value shows the button and makes the date range INVISIBLE, which keeps its space
        // in the layout, unlike GONE.
        if (boomStr != null && boomStr.equals("1")) {
            viewHolder.baby_protect_zhuangtai.setVisibility(View.GONE);
            viewHolder.protect_date_layout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.baby_protect_zhuangtai.setVisibility(View.VISIBLE);
            viewHolder.protect_date_layout.setVisibility(View.INVISIBLE);
        }
        // Filled on every bind even while hidden, as start and end joined by "-"; string
        // concatenation prints a null start or end as the text null.
        viewHolder.protect_date_tv.setText(mWards.get(position).getStartdate() + "-" + mWards.get(position).getEnddate());
        viewHolder.baby_new_name.setText(mWards.get(position).getName());
        viewHolder.date_of_birth.setText(mWards.get(position).getBirthday());
        viewHolder.blood_group.setText(mWards.get(position).getBlood_group());
        viewHolder.irritability_back.setText(mWards.get(position).getAllergies());
        viewHolder.taboo_food.setText(mWards.get(position).getFood_taboos());


        // The three colors set here are overwritten by the sex block right after, so in the end
        // secrecy only picks the badge background. For example, secrecy 0 with sex "1" gives the
        // secrecy_yes background but the pink palette.
        if (mWards.get(position).getSecrecy() == 0) {
            viewHolder.baby_num_zhuangtai.setBackgroundResource(R.drawable.secrecy_yes);
            viewHolder.baby_num_zhuangtai.setTextColor(Color.parseColor("#0C3CEF"));
            viewHolder.head_bag_linear.setBackgroundColor(Color.parseColor("#C4E2FC"));
            viewHolder.boom_relarive.setBackgroundColor(Color.parseColor("#E5F2FB"));
        } else {
            viewHolder.baby_num_zhuangtai.setBackgroundResource(R.drawable.secrecy_no);
            viewHolder.baby_num_zhuangtai.setTextColor(Color.parseColor("#0C3CEF"));
            viewHolder.head_bag_linear.setBackgroundColor(Color.parseColor("#FFB6EA"));
            viewHolder.boom_relarive.setBackgroundColor(Color.parseColor("#FDDBF4"));
        }


        // Sex "0" picks the blue palette and the baby_list_img icon; any other value picks the
        // pink palette and baby_list_nv_img.
        if (mWards.get(position).getSex().equals("0")) {
            viewHolder.baby_num_zhuangtai.setTextColor(Color.parseColor("#0C3CEF"));
            viewHolder.head_bag_linear.setBackgroundColor(Color.parseColor("#C4E2FC"));
            viewHolder.boom_relarive.setBackgroundColor(Color.parseColor("#E5F2FB"));
            Drawable nav_up = context.getResources().getDrawable(R.drawable.baby_list_img);
            // setCompoundDrawables only draws a drawable whose bounds are already set, so the icon
            // is fixed at 40 by 40 pixels.
            nav_up.setBounds(0, 0, 40, 40);
            viewHolder.baby_num.setCompoundDrawables(nav_up, null, null, null);
        } else {
            viewHolder.baby_num_zhuangtai.setTextColor(Color.parseColor("#0C3CEF"));
            viewHolder.head_bag_linear.setBackgroundColor(Color.parseColor("#FFB6EA"));
            viewHolder.boom_relarive.setBackgroundColor(Color.parseColor("#FDDBF4"));
            Drawable nav_up = context.getResources().getDrawable(R.drawable.baby_list_nv_img);
            nav_up.setBounds(0, 0, 40, 40);
            viewHolder.baby_num.setCompoundDrawables(nav_up, null, null, null);
        }

        // Both branches set the avatar on every bind, so a recycled row does not keep showing the
        // image of its previous position.
        if (urlImage.equals("")) {
            viewHolder.head_wx_image.setImageResource(R.drawable.setting_head);
        } else {
            if (!urlImage.equals("")) {
                HttpGetImage.imageGlideLag(context, viewHolder.head_wx_image, urlImage);
            }
        }


        // Attached before the setChecked call below, so syncing a recycled box fires this row's
        // listener, which writes this row's own stored value back rather than touching another
        // record. The rebind triggered by notifyDataSetChanged finds the box already matching, so
        // no further change fires.
        viewHolder.del_list.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mWards.get(position).setCheckList(true);
                    notifyDataSetChanged();
                } else {
                    mWards.get(position).setCheckList(false);
                    notifyDataSetChanged();
                }
            }
        });

        if (mWards.get(position).isCheckList()) {
            viewHolder.del_list.setChecked(true);
        } else {
            viewHolder.del_list.setChecked(false);
        }

        // The checkListShow flag of each record decides whether its box appears; GONE also frees
        // the box's space in the row.
        if (mWards.get(position).isCheckListShow()) {
            viewHolder.del_list.setVisibility(View.VISIBLE);
        } else {
            viewHolder.del_list.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Implemented by the adapter's owner to react to a protect-button tap; v is the tapped view
     * and ward_id is the tapped record's getId().
     */
    public interface Callback {
        public void click(View v, int ward_id);
    }

    /**
     * Caches a row's child views; stored as the row's tag and read back when the row is recycled.
     */
    class ViewHolder {
        TextView baby_num;
        TextView compile_btn;
        ImageView head_wx_image;
        TextView baby_new_name;
        TextView date_of_birth;
        TextView blood_group;
        TextView baby_num_zhuangtai;
        TextView baby_protect_zhuangtai;
        TextView protect_date_tv;
        TextView irritability_back;
        TextView taboo_food;
        CheckBox del_list;
        LinearLayout head_bag_linear;
        LinearLayout protect_date_layout;
        RelativeLayout boom_relarive;
    }
}
