/*
 * Builds the home screen: seven buttons each open a screen, and a banner pager is filled from a
 * server reply. onXiaoxi sends the banner request with bannerHandler as the reply target. The
 * handler checks the reply and installs an adapter over the returned URLs. onXiaoxi runs once when
 * the view is created and again whenever it is invoked through its override, so each call requests
 * the banner again.
 */
package valrenia.preventloseld.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import valrenia.preventloseld.BaseMainFragment;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.baby.ActivateScanActivity;
import valrenia.preventloseld.baby.BabyClothingActivity;
import valrenia.preventloseld.baby.BabyListActivity;
import valrenia.preventloseld.baby.BabyMessageActivity;
import valrenia.preventloseld.babyfamily.BabyFamilyActivity;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.guardian.GuardianListActivity;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.police.CallPoliceBackActivity;
import valrenia.preventloseld.resbean.ResViewPagerBean;
import valrenia.preventloseld.userbean.ViewPagerBean;
import valrenia.preventloseld.utils.JPushInterfaceNew;
import valrenia.preventloseld.utils.viewpagerdraw.CustomViewPageAdapter;
import valrenia.preventloseld.utils.viewpagerdraw.CustomViewpager;

/**
 * 首页：轮播图和各功能入口
 */
public class HomeNewPageFragment extends BaseMainFragment implements View.OnClickListener, JPushInterfaceNew {
    private View view;
    private CustomViewpager mViewpager;

    /**
     * Bound to the looper of the thread that constructs the fragment, which is where replies are
     * handled.
     */
    Handler bannerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The reply can arrive after the fragment is detached; isAdded skips it then, since
            // getActivity would be null.
            if (msg.what == JsonCmd.RESP_OK && isAdded()) {
                ResViewPagerBean res = (ResViewPagerBean) msg.obj;
                // Only a success code with a URL list changes the pager; other replies leave it as
                // it was.
                if (res.getErrorCode() == JsonCmd.SUCCEEDED && res.getUrls() != null) {
                    mViewpager.updateIndicatorView(res.getUrls().size(), 0);
                    mViewpager.setAdapter(new CustomViewPageAdapter(getActivity(), res.getUrls(), true));
                }
            }
            // Returning false lets the Handler's own handleMessage also run.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_new_page_frg, container, false);
        mViewpager = (CustomViewpager) view.findViewById(R.id.home_viewpager);
        // Every id here must exist in the layout, since a missing one makes findViewById return
        // null and the listener call fail.
        int[] ids = {R.id.home_add_baby, R.id.home_baby_list, R.id.home_guardian, R.id.home_clothing,
                R.id.home_scan, R.id.home_call_back, R.id.home_family};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        ((MainActivity) getActivity()).getReceiveTion(this);
        onXiaoxi();
        return view;
    }

    @Override
    public View initViews() {
        return null;
    }

    @Override
    public void onXiaoxi() {
        JsonCmd.getViewPagerUrl(getActivity(), bannerHandler, CommonBase64.getBase64String(new ViewPagerBean()));
    }

    @Override
    public void onClick(View v) {
        // Unknown ids return in the default branch, so target is never null when the Intent is
        // built.
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.home_add_baby:
                target = BabyMessageActivity.class;
                break;
            case R.id.home_baby_list:
                target = BabyListActivity.class;
                break;
            case R.id.home_guardian:
                target = GuardianListActivity.class;
                break;
            case R.id.home_clothing:
                target = BabyClothingActivity.class;
                break;
            case R.id.home_scan:
                target = ActivateScanActivity.class;
                break;
            case R.id.home_call_back:
                target = CallPoliceBackActivity.class;
                break;
            case R.id.home_family:
                target = BabyFamilyActivity.class;
                break;
            default:
                return;
        }
        startActivity(new Intent(getActivity(), target));
    }
}
