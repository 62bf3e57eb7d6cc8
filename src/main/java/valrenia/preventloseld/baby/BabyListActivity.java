/*
 * Loads the wards linked to the stored phone number from the server and shows them in a list. From
 * the list the user can open a ward's details, add a ward, delete the wards they tick, or start a
 * renewal payment. A successful list response builds a new adapter and then requests the renewal
 * price, which is kept in mMoney for the renewal popup. Delete mode is a pair of check flags on
 * each WardsMseeage, switched by setDelZhuangtai. Deleting sends the ticked ids and reloads the
 * list on success, and onResume reloads it when the app flag "Baby" is set.
 */
package valrenia.preventloseld.baby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.BabyMessageNewListAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.CodePrices;
import valrenia.preventloseld.resbean.ResActCodePriceBean;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResUnderGuardBean;
import valrenia.preventloseld.resbean.WardsMseeage;
import valrenia.preventloseld.userbean.ActCodePricesBean;
import valrenia.preventloseld.userbean.DeletBabyBean;
import valrenia.preventloseld.userbean.UnderGuardBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowAllViewCustom;
import valrenia.preventloseld.utils.T;
import valrenia.preventloseld.wxpays.BabyRePayActivity;

/**
 * 宝贝页面
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class BabyListActivity extends Activity implements View.OnClickListener{
    
    // Shows mWards through a BabyMessageNewListAdapter that is rebuilt on every successful load.
    private ListView mBaby_list;
    private TextView mTitle_hint;
    private Button iv_allview_navigation;
    private Button add_baby_true_tv;
    private Button del_list_btn;
    // Counts how often the footer was added; getAddMesageBtn runs only while this is 0, so reloads
    // do not stack extra footers.
    private int first = 0;
    private LinearLayout mAdd_baby_true;
    // Shared popup used by getTostShow; the delete flow replaces it with a new instance each time
    // it opens a dialog.
    private PopupWindowAllTrue popupWindowAllTrue;
    
    // Id of the ward picked for renewal, stored as text; the adapter callback sets it and the
    // payment buttons read it.
    private String mWard_id = "0";
    private BabyMessageNewListAdapter adapter;
    private BabyMessageNewListAdapter.Callback mCallback;
    
    //续费
    private int time_id = 1;
    // Renewal price from actCodePriceHandler; 0 means no price has arrived yet, and then the
    // renewal callback refuses to open the payment popup.
    private float mMoney = 0;
    private PopupWindowAllViewCustom mPopupWindowAllViewCustom;
    private List<CodePrices> prices = new ArrayList<CodePrices>();
    
    //管理员
    private String strPhone ;
    // Server list of wards; null until the first successful response, which is why setDelZhuangtai
    // checks for null.
    private List<WardsMseeage> mWards;    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_record_new_frg);
        ActivityQueueManager.getInstance().pushActivity(this);
        // The phone number stored in the application object identifies the user in every request
        // this screen sends.
        strPhone = ((JdcodeApp)getApplicationContext()).getValue("PhoneNumber");
        // Created early so getTostShow has a popup to show even if the delete flow has never run.
        popupWindowAllTrue = new PopupWindowAllTrue(this);
        initView();
        initData();
        // Builds mCallback, which the list handler passes to each new adapter, so it must exist
        // before a list response is handled.
        click();
        ((JdcodeApp)getApplicationContext()).setBoolean("Baby", false);
    }

    private void initData() {
        getBabyMessageList();
    }

    private void initView() {
    	findViewById(R.id.btn_allview_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_allview_name)).setText("宝贝信息列表");
        iv_allview_navigation = (Button)findViewById(R.id.iv_allview_navigation);
        iv_allview_navigation.setVisibility(View.VISIBLE);
        iv_allview_navigation.setText("删除");
        iv_allview_navigation.setOnClickListener(this);
        add_baby_true_tv = (Button) findViewById(R.id.add_baby_true_tv);
        add_baby_true_tv.setVisibility(View.VISIBLE);
		add_baby_true_tv.setOnClickListener(this);
    	mBaby_list = (ListView) findViewById(R.id.baby_list);
    	// A row tap sends the whole list inside a Bundle under "babyl" and the tapped ward under
    	// "baby" to the details screen.
    	mBaby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BabyListActivity.this,BabyDetailsActivity.class);
                Bundle bundle =new Bundle();
                bundle.putSerializable("babylist", (Serializable) mWards);
                intent.putExtra("babyl", bundle);
                intent.putExtra("baby", (Serializable) mWards.get(position));
                startActivity(intent);
            }
        });
    	mTitle_hint = (TextView) findViewById(R.id.title_hint);
    	del_list_btn = (Button) findViewById(R.id.del_list_btn);
    	del_list_btn.setOnClickListener(this);
    }
    
    /**
     * 获取宝贝信息
     */
    private void getBabyMessageList() {
        // When offline, no request is sent; the dialog's only button closes the screen.
        if(!CheckNetworkUtils.isNetworkConnected(this)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.no_network_connection));
            builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }else{
            // The number is read again so that a reload from onResume uses the current value.
            strPhone = ((JdcodeApp)getApplicationContext()).getValue("PhoneNumber");
            UnderGuardBean underGuardBean = new UnderGuardBean();
            underGuardBean.setPhone(strPhone);
            // The request bean is turned into a Base64 string, which is the form JsonCmd takes for
            // the request.
            String urlunder = CommonBase64.getBase64String(underGuardBean);
            JsonCmd.getUnderMessage(BabyListActivity.this, getUnderMessageHandler, urlunder);
        }
    }
    
    /**
     * 获取到已关联列表数据
     */
    @SuppressWarnings("unchecked")
    Handler getUnderMessageHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            
            // msg.what tells success (RESP_OK, obj is the parsed bean) from failure (RESP_ERR).
            switch (msg.what) {
            case JsonCmd.RESP_OK:
                ResUnderGuardBean res = (ResUnderGuardBean) msg.obj;
                switch(res.getErrorCode()){
                case 0:
                    mWards = res.getWards();
                    // The empty-list hint shows only when the server returns no wards.
                    if(mWards.size() == 0){
                        mTitle_hint.setVisibility(View.VISIBLE);
                    }else{
                        mTitle_hint.setVisibility(View.GONE);
                    }
                    for(int i=0;i<mWards.size();i++){
                        mWards.get(i).setCheckList(false);
                        mWards.get(i).setCheckListShow(false);
                    }
                    // The adapter holds mCallback as it is at this moment; a row's renew action
                    // calls it with that ward's id.
                    adapter = new BabyMessageNewListAdapter(BabyListActivity.this,mWards,mCallback);
                    
                    // The footer is added before setAdapter on the first load, and never again
                    // after that.
                    if(first == 0){
                        getAddMesageBtn();
                        first ++;
                    }
                    iv_allview_navigation.setText("删除");
                    del_list_btn.setVisibility(View.GONE);
                    add_baby_true_tv.setVisibility(View.VISIBLE);
                    mBaby_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // The price request is sent only after a successful list load, so mMoney is
                    // refreshed on each reload.
                    ActCodePricesBean actCodePricesBean = new ActCodePricesBean();
                    actCodePricesBean.setPhone(strPhone);
                    String url = CommonBase64.getBase64String(actCodePricesBean);
                    JsonCmd.actCodePrice(BabyListActivity.this, actCodePriceHandler,url);
                    break;
                default:
                    // A nonzero error code is shown through getTostShow, whose button also closes
                    // the screen.
                    getTostShow(getResources().getString(R.string.network_error));
                    break;
                }
                break;

            case JsonCmd.RESP_ERR:
                getTostShow(getResources().getString(R.string.network_error));
                break;
            default:
                break;
            }            
            return false;
        }
    });
    
    // Builds the "add ward" footer row. It starts hidden, and every path in this class keeps it
    // hidden while the header button add_baby_true_tv handles adding.
    private void getAddMesageBtn() {
        View views = LayoutInflater.from(this).inflate(R.layout.all_add_message_btn, null);
		mAdd_baby_true = (LinearLayout) views.findViewById(R.id.add_guardian_true);
		TextView add_guardian_true_tv = (TextView) views.findViewById(R.id.add_guardian_true_tv);
		add_guardian_true_tv.setText("添加宝贝信息");
		mAdd_baby_true.setOnClickListener(this);
		mAdd_baby_true.setVisibility(View.GONE);
		mBaby_list.addFooterView(views);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The footer row and the header add button do the same thing: open the edit screen with
        // the current list.
        case R.id.add_guardian_true:
        	Intent intent = new Intent(this,BabyModificationActivity.class);
        	Bundle bundle =new Bundle();
            bundle.putSerializable("babylist", (Serializable) mWards);
            intent.putExtra("babyl", bundle);
        	this.startActivity(intent);		
            break;
        case R.id.add_baby_true_tv:
        	Intent add_baby_intent = new Intent(this,BabyModificationActivity.class);
        	Bundle add_baby_bundle =new Bundle();
        	add_baby_bundle.putSerializable("babylist", (Serializable) mWards);
            add_baby_intent.putExtra("babyl", add_baby_bundle);
            this.startActivity(add_baby_intent);        
            break;
        case R.id.btn_allview_back:
        	InputTools.HideKeyboard(v);
        	BabyListActivity.this.finish();
        	break;
        case R.id.del_list_btn:
            // Collects the server ids of ticked wards; for example, with three wards where the
            // second and third are ticked, idList holds those two ids in list order.
            final List<Integer> idList = new ArrayList<Integer>(); 
        	idList.clear();
        	for(int i = 0;i < mWards.size();i++){
        		boolean check = mWards.get(i).isCheckList();
        		if(check){
        			int id_str = mWards.get(i).getId();
        			idList.add(id_str);
        			Log.e("name==", id_str+ "");
        		}
        	}
        	// With nothing ticked, only a notice with a single OK button is shown and no request
        	// is sent.
        	if(idList.size() == 0){
        	    popupWindowAllTrue = new PopupWindowAllTrue(this);
        	    popupWindowAllTrue.setMessage("请选中需要删除的宝贝");
        	    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
        	    popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
        	        
        	        @Override
        	        public void onClick() {
        	            popupWindowAllTrue.dismiss();
        	        }
        	    });
        	    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
        	}else{
        	    popupWindowAllTrue = new PopupWindowAllTrue(this);
        	    popupWindowAllTrue.setMessage("确定要删除所选宝贝?\n删除之后不可恢复!");
        	    // Cancel calls setDelZhuangtai; the list is in delete mode here, so the call
        	    // switches it back to normal mode and clears the ticks.
        	    popupWindowAllTrue.setNegativeButton("取消", new PopupWindowAllTrue.PopupWindowListener() {
        	        
        	        @Override
        	        public void onClick() {
        	            setDelZhuangtai();
        	            popupWindowAllTrue.dismiss();
        	        }
        	    });
        	    popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                    
                    @Override
                    public void onClick() {
                        // idList is final, so the confirm button sends the ids collected when the
                        // delete button was pressed.
                        DeletBabyBean deletBabyBean = new DeletBabyBean();
                        deletBabyBean.setPhone(((JdcodeApp)getApplicationContext()).getValue("PhoneNumber"));
                        deletBabyBean.setIds(idList);
                        String url = CommonBase64.getBase64String(deletBabyBean);
                        // The progress dialog stays up until cmdDelPersonHandler hides it.
                        CommonDialog.showProgressDialog(BabyListActivity.this, getResources().getString(R.string.loading));
                        JsonCmd.cmdDelPerson(BabyListActivity.this, cmdDelPersonHandler, url);
                        popupWindowAllTrue.dismiss();
                    }
                });
        	    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
        	}
            break;
        case R.id.iv_allview_navigation:
        	setDelZhuangtai();
        	break;
        default:
            break;
        }
    }
    
    Handler cmdDelPersonHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog is hidden first, whatever the outcome, so it cannot stay on
            // screen after a failure.
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
            case JsonCmd.RESP_OK:
                ResAllBean res = (ResAllBean) msg.obj;
                switch (res.getErrorCode()) {
                case 0:
                    // Reloads the list, and that load resets all flags; the lines below put the
                    // buttons back into normal mode at once, before the reload finishes.
                    getBabyMessageList();
                    iv_allview_navigation.setText("删除");
                    del_list_btn.setVisibility(View.GONE);
                     add_baby_true_tv.setVisibility(View.VISIBLE);
                     mAdd_baby_true.setVisibility(View.GONE);
                    Toast.makeText(BabyListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    getTostShow(getResources().getString(R.string.network_error));
                    break;
                }
                break;
            case JsonCmd.RESP_ERR:
                // On RESP_ERR the message object is the error text, shown as is.
                getTostShow((String) msg.obj);
                break;
            default:
                break;
            }
            return false;
        }
    });
    
    /**
     * 切换删除状态
     */
    private void setDelZhuangtai(){   
        // With no list, or an empty one, there is nothing to toggle, and get(0) below would fail.
        if (mWards == null || mWards.size() == 0) {
            return;
        }
        // All items are switched together, so the first item's flag tells the mode of the whole
        // list.
        boolean check_show = mWards.get(0).isCheckListShow();
        // Leaving delete mode hides the checkboxes, clears every tick, and brings back the delete
        // label and the add button.
        if(check_show){
        	for(int i = 0;i<mWards.size();i++){
        		mWards.get(i).setCheckListShow(false);
        		mWards.get(i).setCheckList(false);
        	}
        	iv_allview_navigation.setText("删除");
        	del_list_btn.setVisibility(View.GONE);
        	add_baby_true_tv.setVisibility(View.VISIBLE);
            mAdd_baby_true.setVisibility(View.GONE);
        }else if(!check_show){
        	// Entering delete mode shows the checkboxes but keeps existing ticks, which are
        	// already false after a load or a cancel.
        	for(int i = 0;i<mWards.size();i++){
        		mWards.get(i).setCheckListShow(true);
        	}
        	del_list_btn.setVisibility(View.VISIBLE);
        	iv_allview_navigation.setText("取消");
        	add_baby_true_tv.setVisibility(View.GONE);
            mAdd_baby_true.setVisibility(View.GONE);
        }
        // Makes the adapter redraw the rows so the checkbox change shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Another screen sets the "Baby" flag to say the list changed; it is cleared after the
    	// reload, and onCreate clears it too, so the first resume does not load twice.
    	boolean guardian = ((JdcodeApp)getApplicationContext()).getGuidBoolean("Baby");
    	if(guardian){
    		getBabyMessageList();
    		((JdcodeApp)getApplicationContext()).setBoolean("Baby", false);
    	}
    }
    
    /******************************** 续费功能  *************************************************/
    public void click() {
    	// The adapter calls this with the ward id of the row whose renew control was pressed.
    	mCallback = new BabyMessageNewListAdapter.Callback() {
            
            @Override
            public void click(View v, int ward_id) {
                
            	mWard_id = ward_id+"";
            	// A price of 0 counts as "no price received", so the user sees a network error
            	// instead of a payment popup.
            	if(mMoney == 0 ){
            		T.show(BabyListActivity.this, "网络错误！", 0);
            	}else{
            		if(!CheckNetworkUtils.isNetworkConnected(BabyListActivity.this)){
            			T.show(BabyListActivity.this, "当前无网络！", 0);
            		}else{
            			mPopupWindowAllViewCustom = new PopupWindowAllViewCustom(BabyListActivity.this);
						// Shows the yearly price, for example "保护您的宝贝只需30.0元每年" when mMoney is 30.
						mPopupWindowAllViewCustom.setMessagePay("保护您的宝贝只需"+mMoney+"元每年");
						mPopupWindowAllViewCustom.setAlipayButton("支付宝", new PopupWindowAllViewCustom.PopupWindowListener() {
                            Intent intent;

                            @Override
                            public void onClick() {
                                // The three payment buttons start BabyRePayActivity with the same
                                // method, phone, ward id, time_id and price, and differ only in
                                // the mChannel value: "alipay", "wx" or "upacp".
                                intent = new Intent(BabyListActivity.this,BabyRePayActivity.class);
                                intent.putExtra("method", "renewals_ward_203");
                                intent.putExtra("phone", strPhone);
                                intent.putExtra("ward_id",mWard_id);
                                intent.putExtra("time_id",time_id);
                                intent.putExtra("mChannel","alipay");
                                intent.putExtra("pay",mMoney);
                                startActivity(intent);
                                mPopupWindowAllViewCustom.dismiss();
                            }
                        });
						mPopupWindowAllViewCustom.setWxButton("微信", new PopupWindowAllViewCustom.PopupWindowListener() {
                            Intent intent;

                            @Override
                            public void onClick() {
                                intent = new Intent(BabyListActivity.this,BabyRePayActivity.class);
                                intent.putExtra("method", "renewals_ward_203");
                                intent.putExtra("phone", strPhone);
                                intent.putExtra("ward_id",mWard_id);
                                intent.putExtra("time_id",time_id);
                                intent.putExtra("mChannel","wx");
                                intent.putExtra("pay",mMoney);
                                startActivity(intent);
                                mPopupWindowAllViewCustom.dismiss();
                            }
                        });
						mPopupWindowAllViewCustom.setUnionpayButton("银联", new PopupWindowAllViewCustom.PopupWindowListener() {
                            Intent intent;

                            @Override
                            public void onClick() {
                                intent = new Intent(BabyListActivity.this,BabyRePayActivity.class);
                                intent.putExtra("method", "renewals_ward_203");
                                intent.putExtra("phone", strPhone);
                                intent.putExtra("ward_id",mWard_id);
                                intent.putExtra("time_id",time_id);
                                intent.putExtra("mChannel","upacp");
                                intent.putExtra("pay",mMoney);
                                startActivity(intent);
                                mPopupWindowAllViewCustom.dismiss();
                            }
                        });
						// This button only closes the popup, with no payment started.
						mPopupWindowAllViewCustom.setDelButton("del", new PopupWindowAllViewCustom.PopupWindowListener() {
                            @Override
                            public void onClick() {
                                mPopupWindowAllViewCustom.dismiss();
                            }
                        });
						// The payment popup is anchored to the bottom of the root layout
						// ll_bind_activity.
						mPopupWindowAllViewCustom.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            		}
            	}

            }
        };
    }
    
    /**
     * 获取续费信息
     */
    private Handler actCodePriceHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            
            // Here the literal values 0 and 1 pick the cases: in case 0 obj is the price bean, and
            // in case 1 obj is an error string.
            switch (msg.what) {
            case 0:
                ResActCodePriceBean res = (ResActCodePriceBean) msg.obj;
                switch (res.getErrorCode()) {
                case 0:
                    // Stores the price that the renewal callback checks and shows.
                    mMoney = res.getPrice();
                    Log.e("mMoney=" , mMoney+"");
                    break;
                default:
                    getTostShow(getResources().getString(R.string.network_error));
                    break;
                }
                break;

            case 1:
                getTostShow((String) msg.obj);
                break;
            default:
                break;
            }
            return false;
        }
    });
    
  
    // Shows the shared popup with only an OK button; pressing it closes the popup and finishes the
    // screen, so every error shown this way ends the screen.
    private void getTostShow(String message){
        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
        popupWindowAllTrue.setMessage(message);
        popupWindowAllTrue.setPositiveButton("确定",new PopupWindowAllTrue.PopupWindowListener() {
            @Override
            public void onClick() {
                popupWindowAllTrue.dismiss();
                BabyListActivity.this.finish();
            }
        });
        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }
}
