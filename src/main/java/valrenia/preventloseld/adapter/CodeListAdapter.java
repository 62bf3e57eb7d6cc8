/*
 * Binds a list of Codes entries to list rows; each row shows that entry's pictures in a grid, a QR
 * code, its description and serial number, and the single name given at construction. The QR code
 * encodes a fixed URL prefix followed by the entry's code. Tapping the modify view opens the
 * clothing details screen with the row's Codes object and that name. getCodeImage can either load
 * a remote image or draw a QR bitmap, and rows here always take the QR branch.
 */
package valrenia.preventloseld.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.baby.BabyClothingDetailsActivity;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.resbean.Codes;
import valrenia.preventloseld.utils.EncodingHandler;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.view.MyGridView;

public class CodeListAdapter extends BaseAdapter{

	private Context context;
	private List<Codes> code = new ArrayList<Codes>();
	/**
	 * Holds the most recent QR bitmap; one field is shared by all rows and is overwritten on every
	 * call that encodes a code.
	 */
	private Bitmap mQrcodeBitmap;
	/**
	 * Reassigned to the current row's picture list on each bind, so it only reflects the last row
	 * drawn.
	 */
	private List<String> imagex = new ArrayList<String>();
	private ImageShowAllAdapter adapter;
	private String name;
	private int mId;
	String phone;

	public CodeListAdapter(Context context, List<Codes> code, String name) {
		this.context = context;
		// The caller's list is held by reference, so changes the caller makes to it show up after
		// notifyDataSetChanged.
		this.code = code;
		this.name = name;
		JdcodeApp app = (JdcodeApp)context.getApplicationContext();
		// Read once from the application's value store under the key "PhoneNumber".
		phone = app.getValue("PhoneNumber");
	}

	@Override
	public int getCount() {
		return code.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read their data straight from the list by position, so no item or id is exposed
		// through these two methods.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.code_list_act_item, null);
			holder.code_list_iv = (ImageView) convertView.findViewById(R.id.code_list_iv);
			holder.code_name_tv = (TextView) convertView.findViewById(R.id.code_name_tv);
			holder.modification_tv = (TextView) convertView.findViewById(R.id.modification_tv);
			holder.relieve_tv = (TextView) convertView.findViewById(R.id.relieve_tv);
			holder.serial_number = (TextView) convertView.findViewById(R.id.serial_number);
			holder.baby_new_name = (TextView) convertView.findViewById(R.id.baby_new_name);
			holder.myGridView = (MyGridView) convertView.findViewById(R.id.closeing_image_gv);

			convertView.setTag(holder);
		}else {
			// A recycled row reuses the holder cached in its tag, so findViewById runs only when a
			// row is first inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		//每个单独衣服的多张图片展示
		imagex = code.get(position).getPictures();
		// A fresh picture adapter is built on every bind, because a recycled row's grid may still
		// hold another entry's pictures.
		adapter = new ImageShowAllAdapter(context,imagex);
		holder.myGridView.setAdapter(adapter);
		holder.myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//点击GridView时背景色

		//二维码显示
		String url = "http://codes.example/tag/?"+code.get(position).getCode();
		// Passing false selects the QR branch, sized to the image view's current width.
		getCodeImage(holder.code_list_iv,url,false);

		//修改操作
		holder.modification_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BabyClothingDetailsActivity.class);
				// The whole Codes object is passed as an extra, which compiles only because Codes
				// is Serializable or Parcelable.
				intent.putExtra("code",code.get(position));
				intent.putExtra("name",name);
				context.startActivity(intent);
			}
		});
		holder.code_name_tv.setText(code.get(position).getDescription());
		holder.serial_number.setText(code.get(position).getSerial_number());
		holder.baby_new_name.setText(name);
		return convertView;
	}

	class ViewHolder{
		public ImageView code_list_iv;
		public TextView code_name_tv;
		public TextView modification_tv;//修改
		public TextView relieve_tv;//解除绑定
		public TextView serial_number;//条码序列号
		public TextView baby_new_name;//对应宝贝名字
		public MyGridView myGridView;//多张图片
	}

	public void getCodeImage(ImageView iv, String content, boolean netImage){
		if (netImage){//如果网图标志为true ,就加载网图，否则生成二维码
			String titleUrl;
			//判断url是否是网络连接，是否带协议
			if(URLUtil.isNetworkUrl(content)){
				//对url编码
				titleUrl = AppUtil.urlEncodeUTF8(content);
			}else {
				titleUrl = AppUtil.urlEncodeUTF8("http://" + content);
			}
			HttpGetImage.imageGlideLag(context,iv,titleUrl);
		}else {
			try {
				mQrcodeBitmap = EncodingHandler.createQRCode(content, iv.getWidth());
				iv.setImageBitmap(mQrcodeBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
