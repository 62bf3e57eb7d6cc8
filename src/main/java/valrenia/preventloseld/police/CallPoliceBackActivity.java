/*
 * Screen listing the alert feedback records for the user's stored phone number. initData sends the
 * request and callHandler receives the reply. It splits the records into those with a phone and
 * those without, then rebuilds mRecordsAll as the with-phone records followed by the rest. The
 * navigation button toggles the list between mRecords and mRecordsAll, and a tapped row opens
 * CallPoliceParticularsActivity with the record at that position in mRecordsAll.
 */
package valrenia.preventloseld.police;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.CallPoliceAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.Records;
import valrenia.preventloseld.resbean.ResCallPoliceBackBean;
import valrenia.preventloseld.userbean.CallPolicBacekBean;
import valrenia.preventloseld.utils.PopupWindowAll;
import valrenia.preventloseld.utils.PopupWindowAllTrue;

public class CallPoliceBackActivity extends Activity implements View.OnClickListener{
	private ListView mCouple_back_lv;
	/**
	 * Records whose phone is not empty, in server order.
	 */
	private List<Records> mRecords;
	/**
	 * Records whose phone is an empty string.
	 */
	private List<Records> mRecordsAllCode;
	/**
	 * mRecords followed by mRecordsAllCode; because mRecords is its prefix, a row position means
	 * the same record in either list.
	 */
	private List<Records> mRecordsAll;
	/**
	 * 1 means the list shows mRecords; 2 means it shows mRecordsAll.
	 */
	private int  mNumImage = 1;
	private CallPoliceAdapter mCallPoliceAdapter;
	private Button mIv_allview_navigation;
	private PopupWindowAll popupWindowAll;
	/**
	 * Runs on the main thread because it is built during activity construction; it hides the
	 * loading dialog before any other step.
	 */
	Handler callHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			// A reply arriving after the screen has begun closing is dropped without showing a
			// popup.
			if (isFinishing()) {// 界面已关闭，不再显示
				return false;
			}
			switch(msg.what){
			case JsonCmd.RESP_OK:
				ResCallPoliceBackBean res = (ResCallPoliceBackBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					// The previous results are cleared first, so a repeated reply never adds
					// duplicates to the lists.
					mRecords.clear();
					mRecordsAll.clear();
					mRecordsAllCode.clear();
					mRecordsAll  = res.getRecords();
					if(mRecordsAllCode != null){
						// Example: A(phone ""), B("x"), C("y") gives mRecords [B,C],
						// mRecordsAllCode [A], and after the rebuild mRecordsAll [B,C,A].
						for (int i = 0; i < mRecordsAll.size(); i++) {
							if(mRecordsAll.get(i).getPhone().equals("")){
								mRecordsAllCode.add(mRecordsAll.get(i));
							}else{
								mRecords.add(mRecordsAll.get(i));
							}
						}
						mRecordsAll.clear();
						mRecordsAll.addAll(mRecords);
						mRecordsAll.addAll(mRecordsAllCode);
						// The waiting popup appears only when no record has a phone, even if
						// records without one exist.
						if(mRecords.size() == 0){
							popupWindowAll = new PopupWindowAll(CallPoliceBackActivity.this);
							popupWindowAll.setMessage("系统暂时还没有收到报警信息,请继续等待.一旦收到我们将立即通知您");
							popupWindowAll.setPositiveButton("确定", new PopupWindowAll.PopupWindowListener() {
								
								@Override
								public void onClick() {
									popupWindowAll.dismiss();
								}
							});
							popupWindowAll.showAtLocation(findViewById(R.id.ll_bind_activity),Gravity.CENTER, 0, 0);
						}
						// The reply always resets the view to mRecords, but mNumImage and the
						// button text are left as they were.
						mCallPoliceAdapter = new  CallPoliceAdapter(CallPoliceBackActivity.this, mRecords);
						mCouple_back_lv.setAdapter(mCallPoliceAdapter);
						mCallPoliceAdapter.notifyDataSetChanged();
					}else{
						getTostShow(CallPoliceBackActivity.this, getResources().getString(R.string.network_error));
					}
					break;
				default:
					getTostShow(CallPoliceBackActivity.this, getResources().getString(R.string.network_error));
					break;
				}
				break;
			case JsonCmd.RESP_ERR:
				getTostShow(CallPoliceBackActivity.this, (String) msg.obj);
				break;
				default:
					break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couple_back_act);
		initView();
		initData();
		
	}
	/**
	 * The phone number stored in the app under PhoneNumber is the only request field.
	 */
	private void initData() {
		CallPolicBacekBean callPolicBacekBean = new CallPolicBacekBean();
		callPolicBacekBean.setPhone(((JdcodeApp) getApplicationContext()).getValue("PhoneNumber"));
		String url = CommonBase64.getBase64String(callPolicBacekBean);
		CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));
		JsonCmd.callPoliceBack(this, callHandler, url);
	}

	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.couple_back_title);
		mIv_allview_navigation =(Button)findViewById(R.id.iv_allview_navigation);
		mIv_allview_navigation.setText("扫码反馈");
		mIv_allview_navigation.setTextSize(12);
		mIv_allview_navigation.setVisibility(View.VISIBLE);
		mIv_allview_navigation.setOnClickListener(this);
		
		mCouple_back_lv = (ListView)findViewById(R.id.couple_back_lv);
		// The lists are created before the first adapter, so the list starts empty and bound to
		// mRecordsAll until the reply arrives.
		mRecordsAll = new ArrayList<Records>();
		mRecordsAllCode = new ArrayList<Records>();
		mRecords = new ArrayList<Records>();
		mCallPoliceAdapter = new CallPoliceAdapter(this, mRecordsAll);
		mCouple_back_lv.setAdapter(mCallPoliceAdapter);
		mCouple_back_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(CallPoliceBackActivity.this,CallPoliceParticularsActivity.class);
				Bundle bundle = new Bundle();
				// Indexes mRecordsAll in both views; this is correct for the mRecords view only
				// because mRecords is the leading part of mRecordsAll.
				bundle.putSerializable("call", (Serializable) mRecordsAll.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back://返回
			finish();
			break;
		case R.id.iv_allview_navigation://切换扫码反馈和信息反馈
			// Each press builds a new adapter over the other list and flips mNumImage, so two
			// presses return to the starting view.
			if(mNumImage==1){
				mIv_allview_navigation.setText("信息反馈");
				mIv_allview_navigation.setTextSize(12);
				mIv_allview_navigation.setTextColor(Color.parseColor("#12B7F5"));
				mNumImage = 2;
				mCallPoliceAdapter = new  CallPoliceAdapter(CallPoliceBackActivity.this, mRecordsAll);
				mCouple_back_lv.setAdapter(mCallPoliceAdapter);
				mCallPoliceAdapter.notifyDataSetChanged();
			}else if(mNumImage==2){
				mNumImage = 1;
				mIv_allview_navigation.setText("扫码反馈");
				mIv_allview_navigation.setTextSize(12);
				mIv_allview_navigation.setTextColor(Color.parseColor("#12B7F5"));
			
				mCallPoliceAdapter = new  CallPoliceAdapter(CallPoliceBackActivity.this, mRecords);
				mCouple_back_lv.setAdapter(mCallPoliceAdapter);
				mCallPoliceAdapter.notifyDataSetChanged();
			}
		
			break;

		default:
			break;
		}
	}
	/**
	 * Shows a one-button popup at the bottom centre of the screen; the button only dismisses it.
	 */
	private void getTostShow(Context context,String message) {
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {

			@Override
			public void onClick() {
				popupWindowAllTrue.dismiss();
			}
		});
		popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	
	}
	
	
}
