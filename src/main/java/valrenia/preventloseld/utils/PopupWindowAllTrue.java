/*
 * Builds a full-width confirmation popup from popupwindow_all_true. Callers fill in the title,
 * message and button texts through the setters, which write straight into the inflated views. Both
 * buttons route to one onClick, which runs the matching listener, if any, and then dismisses the
 * popup.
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
 * 标题、一条提示信息、一个取消、一个确认; 标题和取消默认显示
 */
public class PopupWindowAllTrue extends PopupWindow implements View.OnClickListener {
    private final View popupWindowView;
    /**
     * Either listener may stay null; that button then only dismisses the popup.
     */
    private PopupWindowListener negativeListener, positiveListener;

    public PopupWindowAllTrue(Context context) {
        super(context);
        popupWindowView = LayoutInflater.from(context).inflate(R.layout.popupwindow_all_true, null);
        popupWindowView.findViewById(R.id.btn_negative).setOnClickListener(this);
        popupWindowView.findViewById(R.id.btn_positive).setOnClickListener(this);
        setContentView(popupWindowView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x90000000));
    }

    /**
     * Every view the setters touch is looked up here and cast to TextView, so the buttons must be
     * TextView subclasses in the layout.
     */
    private TextView text(int id) {
        return (TextView) popupWindowView.findViewById(id);
    }

    public void setTitle(String title) {
        text(R.id.tv_title).setText(title);
    }

    public void setTitleVisibility(int visibility) {
        text(R.id.tv_title).setVisibility(visibility);
    }

    public void setMessage(String message) {
        text(R.id.tv_msg).setText(message);
    }

    public void setNegativeButtonVisibility(int visibility) {
        text(R.id.btn_negative).setVisibility(visibility);
    }

    /**
     * Calling this again replaces both the text and the listener; passing null leaves the button
     * only closing the popup.
     */
    public void setNegativeButton(String btnText, PopupWindowListener listener) {
        negativeListener = listener;
        text(R.id.btn_negative).setText(btnText);
    }

    public void setPositiveButton(String btnText, PopupWindowListener listener) {
        positiveListener = listener;
        text(R.id.btn_positive).setText(btnText);
    }

    @Override
    public void onClick(View v) {
        // Any view other than btn_positive counts as the negative button.
        PopupWindowListener listener = v.getId() == R.id.btn_positive ? positiveListener : negativeListener;
        if (listener != null) {
            listener.onClick();
        }
        dismiss();
    }

    public interface PopupWindowListener {
        void onClick();
    }
}
