/*
 * Shows a full-width popup from popup_blood with four choice buttons and a cancel button. Each
 * public setter passes its button id, label and listener to setButton, so every button behaves the
 * same way: it runs its own listener, then closes the popup.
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
 * 血型选择: A型、B型、AB型、O型和取消
 */
public class PopupWindowBlood extends PopupWindow {
    private final View popupWindowView;

    public PopupWindowBlood(Context context) {
        super(context);
        popupWindowView = LayoutInflater.from(context).inflate(R.layout.popup_blood, null);
        setContentView(popupWindowView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x90000000));
    }

    /**
     * Setting the same button again replaces its label and click handler; a null listener just
     * closes the popup.
     */
    private void setButton(int id, String text, final PopupWindowListener listener) {
        TextView button = (TextView) popupWindowView.findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the popup is still showing while the
                // listener executes.
                if (listener != null) {
                    listener.onClick();
                }
                dismiss();
            }
        });
    }

    public void setNegativeButton(String text, PopupWindowListener listener) {
        setButton(R.id.btn_negative, text, listener);
    }

    public void setAPositiveButton(String text, PopupWindowListener listener) {
        setButton(R.id.btn_blood_a, text, listener);
    }

    public void setBPositiveButton(String text, PopupWindowListener listener) {
        setButton(R.id.btn_blood_b, text, listener);
    }

    public void setABPositiveButton(String text, PopupWindowListener listener) {
        setButton(R.id.btn_blood_ab, text, listener);
    }

    public void setOPositiveButton(String text, PopupWindowListener listener) {
        setButton(R.id.btn_blood_o, text, listener);
    }

    /**
     * Same shape as PopupWindowAllTrue.PopupWindowListener, but a separate type, so the two cannot
     * be used in place of each other.
     */
    public interface PopupWindowListener {
        void onClick();
    }
}
