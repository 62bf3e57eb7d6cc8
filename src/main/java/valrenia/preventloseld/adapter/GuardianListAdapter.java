/*
 * Binds Guardian records to rows that show an avatar, name, phone, addresses and work unit, plus a
 * checkbox used for batch deletion. Selection state lives inside each Guardian (checkList and
 * checkListShow), and the list shared with the caller is the only store for it. Toggling a
 * checkbox writes the flag and redraws; each bind reads the flags back into the checkbox and its
 * visibility. The details view opens GuardianDetailsActivity with the whole list and the tapped
 * Guardian.
 */
package valrenia.preventloseld.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.guardian.GuardianDetailsActivity;
import valrenia.preventloseld.userbean.Guardian;
import valrenia.preventloseld.utils.HttpGetImage;

public class GuardianListAdapter extends BaseAdapter{
	private Context context;
	private List<Guardian> list = new ArrayList<>();

	public GuardianListAdapter(Context context, List<Guardian> list) {
		this.context = context;
		// Held by reference, so the flags the checkboxes write are visible to whoever passed the
		// list in.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder = null;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.guardian_list_item, null);
			holder.head_wx_image = (ImageView) convertView.findViewById(R.id.head_wx_image);
			holder.wx_name_tv = (TextView) convertView.findViewById(R.id.wx_name_tv);
			holder.wx_phone_tv = (TextView) convertView.findViewById(R.id.wx_phone_tv);
			holder.contact_address_et = (TextView) convertView.findViewById(R.id.contact_address_et);
			holder.work_unit_et = (TextView) convertView.findViewById(R.id.work_unit_et);
			holder.wx_particulars_tv = (TextView) convertView.findViewById(R.id.wx_particulars_tv);
			holder.del_list = (CheckBox) convertView.findViewById(R.id.del_list);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		List<String> picture = list.get(position).getPictures();
		// A null picture list is treated as empty, so the size check below can run safely.
		if (picture == null){
			picture = new ArrayList<>();
		}
		//获取照片，默认获取第一个
		String urlTitle = "";
		// Only the first picture is used. With no pictures, urlTitle stays empty and the default
		// avatar is shown further down.
		if (picture.size()!=0) {
			urlTitle = list.get(position).getPictures().get(0);
			if (URLUtil.isNetworkUrl(urlTitle)) {
				//对url编码
				urlTitle = AppUtil.urlEncodeUTF8(urlTitle);
			} else {
				urlTitle = AppUtil.urlEncodeUTF8("http://" + urlTitle);
			}
		}
		//获取各种信息
		String gudian_name = list.get(position).getName();
		String gudian_phone = list.get(position).getPhone();
		String contact_address = list.get(position).getAddress();
		String work_unit = list.get(position).getWork_units();
		String address = list.get(position).getDetailed_address();
		//信息为空，则添加默认信息
		if (gudian_name!=null || gudian_phone!=null) {
			holder.wx_name_tv.setText(context.getString(R.string.urgency_contactss) + (gudian_name == null ? "" : gudian_name));
			holder.wx_phone_tv.setText(context.getString(R.string.user_phones) + (gudian_phone == null ? "" : gudian_phone));
			// A non-empty contact address is joined to the detailed address by a newline;
			// otherwise the detailed address is shown on its own.
			if (contact_address!=null&&!contact_address.equals("")) {
				holder.contact_address_et.setText(contact_address + "\n" + address);
			}else {
				holder.contact_address_et.setText(address);
			}
			holder.work_unit_et.setText(work_unit);
		}else {
			holder.wx_name_tv.setText(context.getString(R.string.urgency_contactss));
			holder.wx_phone_tv.setText(context.getString(R.string.user_phones));
			if (contact_address!=null&&!contact_address.equals("")) {
				holder.contact_address_et.setText(contact_address + "\n" + address);
			}else {
				holder.contact_address_et.setText(address);
			}
			holder.work_unit_et.setText(work_unit);
		}

		//判断照片是否存在，
		if(urlTitle.equals("")){
			holder.head_wx_image.setImageResource(R.drawable.setting_head);
		}else if(!urlTitle.equals("")){
			HttpGetImage.imageGlideLag(context,holder.head_wx_image,urlTitle);
		}
		//绑定用户点击进入监护人详情页面
		holder.wx_particulars_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GuardianDetailsActivity.class);
				Bundle bundle = new Bundle();//这里使用bundle ，你也可以在这里直接使用intent
				// The whole list travels under "gudlist" inside a bundle stored as "gudl", and the
				// tapped entry travels separately as "guardian". Both casts need the runtime
				// objects to be Serializable.
				bundle.putSerializable("gudlist", (Serializable) list);
				intent.putExtra("gudl", bundle);
				intent.putExtra("guardian", (Serializable) list.get(position));
				context.startActivity(intent);
			}
		});
		//删除的全选等操作
		holder.del_list.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					list.get(position).setCheckList(true);
					// Redraws every row so each checkbox is rebound from the flags stored in its
					// Guardian.
					notifyDataSetChanged();
				}else {
					list.get(position).setCheckList(false);
					notifyDataSetChanged();
				}
			}
		});
		//全选
		if (list.get(position).isCheckList()){
			holder.del_list.setChecked(true);
		}else {
			holder.del_list.setChecked(false);
		}
		//全选框消失显示
		if (list.get(position).isCheckListShow()){
			holder.del_list.setVisibility(View.VISIBLE);
		}else {
			holder.del_list.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder{
		ImageView head_wx_image;
		TextView wx_name_tv, wx_phone_tv, contact_address_et, work_unit_et, wx_particulars_tv;
		CheckBox del_list;
	}

}
