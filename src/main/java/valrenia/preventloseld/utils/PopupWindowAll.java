/*
 * Popup with an optional title, a message and up to two buttons, built from the popupwindow_all
 * layout. The constructor inflates the layout and hides the message and both buttons, and each
 * setter makes its view visible again, so only what the caller sets is shown. Clicks on either
 * button go to onClick, which calls that button's listener and then dismisses the popup.
 */
package valrenia.preventloseld.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import valrenia.preventloseld.R;

/**
 * 一条提示信息 一个取消 一个确认
 * 
 */
public class PopupWindowAll extends PopupWindow implements View.OnClickListener {
	/**
	 * Inflated once in the constructor; every setter looks up its child views on this root.
	 */
	private View popupWindowView;
	/**
	 * Set only by the matching button setter, which is also the only place the button gets its
	 * click listener, so onClick can reach a listener only after that setter ran.
	 */
	private PopupWindowListener negativeListener, positiveListener;
	private Context mContext;

	public PopupWindowAll(Context context) {
		super();
		mContext = context;
		// Inflated with no parent, so the root's layout params are not applied; the size comes
		// from setWidth and setHeight in initPopupWindow instead.
		popupWindowView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_all, null);
		initPopupWindow();
	}

	public void setTitle(String title) {
		((TextView) popupWindowView.findViewById(R.id.tv_title))
				.setVisibility(View.VISIBLE);
		((TextView) popupWindowView.findViewById(R.id.tv_title)).setText(title);
	}

	public void setMessage(String text) {
		((TextView) popupWindowView.findViewById(R.id.tv_msg))
				.setVisibility(View.VISIBLE);
		((TextView) popupWindowView.findViewById(R.id.tv_msg)).setText(text);
	}

	public void setNegativeButton(String btnText,
			PopupWindowListener popupWindowListener) {
		((TextView) popupWindowView.findViewById(R.id.btn_negative)).setVisibility(View.VISIBLE);
		negativeListener = popupWindowListener;
		((TextView) popupWindowView.findViewById(R.id.btn_negative))
				.setText(btnText);
		((TextView) popupWindowView.findViewById(R.id.btn_negative))
				.setOnClickListener(this);
	}

	public void setPositiveButton(String btnText,
			PopupWindowListener popupWindowListener) {
		((TextView) popupWindowView.findViewById(R.id.btn_positive)).setVisibility(View.VISIBLE);
		positiveListener = popupWindowListener;
		((TextView) popupWindowView.findViewById(R.id.btn_positive))
				.setText(btnText);
		((TextView) popupWindowView.findViewById(R.id.btn_positive))
				.setOnClickListener(this);
	}

	/**
	 * The title keeps the visibility the layout gives it; the message and buttons start hidden
	 * until their setters run.
	 */
	private void initPopupWindow() {
		((TextView) popupWindowView.findViewById(R.id.tv_msg)).setVisibility(View.GONE);
		((TextView) popupWindowView.findViewById(R.id.btn_negative)).setVisibility(View.GONE);
		((TextView) popupWindowView.findViewById(R.id.btn_positive)).setVisibility(View.GONE);
		// 设置弹出窗体的View
		this.setContentView(popupWindowView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0x90000000);
		// 0x90000000 is ARGB black at alpha 0x90, about 56 percent opaque; setFocusable(true)
		// above lets the popup take focus and receive key events.
		this.setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler; the view id picks which listener runs, and the popup is
		// dismissed after that listener returns.
		switch (v.getId()) {

		case R.id.btn_positive:
			positiveListener.onClick();
			dismiss();
			break;

		case R.id.btn_negative:
			negativeListener.onClick();
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Takes no arguments, so a listener must capture anything it needs from the caller.
	 */
	public interface PopupWindowListener {
		public void onClick();
	}
}
