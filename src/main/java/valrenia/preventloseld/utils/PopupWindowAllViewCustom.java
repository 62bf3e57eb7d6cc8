/*
 * Popup that shows a title, message, amount text and six clickable views, each optional view
 * hidden until a setter reveals it. The constructor inflates the layout, and initPopupWindow hides
 * the optional views and sets up the window, so callers use the setters before showing it. Each
 * button setter stores a PopupWindowListener in its own field and registers this popup as that
 * view's click handler. onClick then routes by view id, runs that listener and dismisses the
 * popup.
 */
package valrenia.preventloseld.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import valrenia.preventloseld.R;

/**
 * Acts as its own OnClickListener for every optional view, so all click routing lives in onClick.
 */
public class PopupWindowAllViewCustom extends PopupWindow implements OnClickListener {
    private Context mContext;
    /**
     * Root of the inflated layout; every lookup goes through findViewById on it, so views are
     * fetched again on each call instead of being cached.
     */
    private View popupWindowView;
    private TextView mNgativeButton;
    /**
     * Each listener stays null until its setter runs, and onClick calls it directly, so a view
     * must be made clickable only through its setter with a non-null listener.
     */
    private PopupWindowListener negativeListener;
    private PopupWindowListener positiveListener;
    private PopupWindowListener delListener;
    private PopupWindowListener alipayListener;
    private PopupWindowListener wxListener;
    private PopupWindowListener unionpayListener;
    private TextView tv_title;
    private LinearLayout alipay_image_layout;
    private LinearLayout wx_image_layout;
    private LinearLayout unionpay_image_layout;

    public PopupWindowAllViewCustom(Context context) {
        mContext = context;
        // Inflated without a parent, so the XML root's layout params are not applied;
        // initPopupWindow sets the window size instead.
        popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_all_view_pay, null);
        initPopupWindow();
    }

    /**
     * Shows or hides the title text and the tv_title_view element together; pass View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    public void setTitleVisibility(int visibility) {
        tv_title=(TextView) popupWindowView.findViewById(R.id.tv_title);
        tv_title.setVisibility(visibility);
        popupWindowView.findViewById(R.id.tv_title_view).setVisibility(visibility);
    }
    public void setNegativeButtonVisibility(int visibility) {
        mNgativeButton = (TextView) popupWindowView.findViewById(R.id.btn_negative);
        mNgativeButton.setVisibility(visibility);
    }

    /**
     * Forces the title text visible, so an earlier setTitleVisibility(View.GONE) is undone for the
     * text but not for tv_title_view.
     */
    public void setTitle(String title) {
        tv_title=(TextView) popupWindowView.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        ((TextView) popupWindowView.findViewById(R.id.tv_title)).setText(title);
    }

    public void setMessage(String text) {
        ((TextView) popupWindowView.findViewById(R.id.tv_msg)).setVisibility(View.VISIBLE);
        ((TextView) popupWindowView.findViewById(R.id.tv_msg)).setText(text);
    }
    /**
     * Same as setMessage, but fills the menoy_show text view.
     */
    public void setMessagePay(String text) {
        ((TextView) popupWindowView.findViewById(R.id.menoy_show)).setVisibility(View.VISIBLE);
        ((TextView) popupWindowView.findViewById(R.id.menoy_show)).setText(text);
    }
    /**
     * The listener is kept in negativeListener and run by onClick just before the popup closes;
     * setPositiveButton works the same way for btn_positive.
     */
    public void setNegativeButton(String btnText, PopupWindowListener popupWindowListener) {
        ((TextView) popupWindowView.findViewById(R.id.btn_negative)).setVisibility(View.VISIBLE);
        negativeListener = popupWindowListener;
        ((TextView) popupWindowView.findViewById(R.id.btn_negative)).setText(btnText);
        ((TextView) popupWindowView.findViewById(R.id.btn_negative)).setOnClickListener(this);
    }

    public void setPositiveButton(String btnText, PopupWindowListener popupWindowListener) {
        ((TextView) popupWindowView.findViewById(R.id.btn_positive)).setVisibility(View.VISIBLE);
        positiveListener = popupWindowListener;
        ((TextView) popupWindowView.findViewById(R.id.btn_positive)).setText(btnText);
        ((TextView) popupWindowView.findViewById(R.id.btn_positive)).setOnClickListener(this);
    }
    /**
     * Reveals alipay_image_layout and routes its clicks to the given listener; the three setters
     * below follow the same pattern for their own views.
     */
    public void setAlipayButton(String btnText, PopupWindowListener popupWindowListener) {
        popupWindowView.findViewById(R.id.alipay_image_layout).setVisibility(View.VISIBLE);
        alipayListener = popupWindowListener;
        popupWindowView.findViewById(R.id.alipay_image_layout).setOnClickListener(this);
    }
    public void setWxButton(String btnText, PopupWindowListener popupWindowListener) {
        popupWindowView.findViewById(R.id.wx_image_layout).setVisibility(View.VISIBLE);
        wxListener = popupWindowListener;
        popupWindowView.findViewById(R.id.wx_image_layout).setOnClickListener(this);
    }
    public void setUnionpayButton(String btnText, PopupWindowListener popupWindowListener) {
        popupWindowView.findViewById(R.id.unionpay_image_layout).setVisibility(View.VISIBLE);
        unionpayListener = popupWindowListener;
        popupWindowView.findViewById(R.id.unionpay_image_layout).setOnClickListener(this);
    }
    public void setDelButton(String btnText, PopupWindowListener popupWindowListener) {
        popupWindowView.findViewById(R.id.del_bag_iv).setVisibility(View.VISIBLE);
        delListener = popupWindowListener;
        popupWindowView.findViewById(R.id.del_bag_iv).setOnClickListener(this);
    }
    /**
     * Starts every optional view as GONE so only the ones a setter reveals appear; the title and
     * menoy_show views keep their layout visibility.
     */
    private void initPopupWindow() {
        ((TextView) popupWindowView.findViewById(R.id.tv_msg)).setVisibility(View.GONE);
        ((TextView) popupWindowView.findViewById(R.id.btn_negative)).setVisibility(View.GONE);
        ((TextView) popupWindowView.findViewById(R.id.btn_positive)).setVisibility(View.GONE);
        popupWindowView.findViewById(R.id.alipay_image_layout).setVisibility(View.GONE);
        popupWindowView.findViewById(R.id.wx_image_layout).setVisibility(View.GONE);
        popupWindowView.findViewById(R.id.unionpay_image_layout).setVisibility(View.GONE);
        popupWindowView.findViewById(R.id.del_bag_iv).setVisibility(View.GONE);
        this.setContentView(popupWindowView);
        // Full screen width, with height sized to the content.
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setTouchable(true);
        // Focusable, so the popup takes key input such as Back while shown; together with
        // setOutsideTouchable it also receives touches outside its bounds.
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        // This drawable replaces the one set just above and fills the window behind the content
        // with black at alpha 0x90 out of 0xFF.
        ColorDrawable dw = new ColorDrawable(0x90000000);
        this.setBackgroundDrawable(dw);

        // Dismiss when a touch is released outside the popup content
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pop_layout bounds are in its parent's coordinates while the event x and y are
                // relative to popupWindowView, so the check matches exactly only when pop_layout
                // sits directly in the root.
                int top = popupWindowView.findViewById(R.id.pop_layout).getTop();
                int bottom = popupWindowView.findViewById(R.id.pop_layout).getBottom();
                int left = popupWindowView.findViewById(R.id.pop_layout).getLeft();
                int right = popupWindowView.findViewById(R.id.pop_layout).getRight();
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Only the release is tested; for example, with pop_layout spanning top 200 to
                // bottom 600, an ACTION_UP at y 150 dismisses, while one at y 400 keeps the popup
                // open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left || x > right) {
                        dismiss();
                    }
                }
                // Returning true for every action, including ACTION_DOWN, keeps the gesture on the
                // root so that its ACTION_UP reaches this listener.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes by the id of the clicked view; each case runs the stored listener first and then
        // closes the popup, so the listener runs while the popup is still showing.
        int i = v.getId();
        switch (i) {
            case R.id.btn_positive:
                positiveListener.onClick();
                dismiss();
                break;
            case R.id.btn_negative:
                negativeListener.onClick();
                dismiss();
                break;
            case R.id.del_bag_iv:
                delListener.onClick();
                dismiss();
                break;
            case R.id.alipay_image_layout:
                alipayListener.onClick();
                dismiss();
                break;
            case R.id.wx_image_layout:
                wxListener.onClick();
                dismiss();
                break;
            case R.id.unionpay_image_layout:
                unionpayListener.onClick();
                dismiss();
                break;
            // Any other view id only closes the popup.
            default:
                dismiss();
                break;
        }
    }


    /**
     * Callback with no arguments; the popup dismisses itself after calling it, so implementations
     * need not.
     */
    public interface PopupWindowListener {
        public void onClick();
    }

}
