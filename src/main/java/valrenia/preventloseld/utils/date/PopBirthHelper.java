/*
 * Builds a year, month and day picker popup from popup_birth and reports the chosen date as plain
 * numbers. The year and month wheels notify onChanged, which rebuilds the day wheel for the chosen
 * month's length. btn_ok and btn_cancel both close the popup, and only btn_ok calls the listener.
 */
package valrenia.preventloseld.utils.date;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.Calendar;

import valrenia.preventloseld.R;
import valrenia.preventloseld.utils.calendar.widget.OnWheelChangedListener;
import valrenia.preventloseld.utils.calendar.widget.WheelAdapter;
import valrenia.preventloseld.utils.calendar.widget.WheelView;

/**
 * 年月日三个滚轮的日期选择弹出框, 默认今天; 确定时把年、月、日(数字文字)交给OnClickOkListener
 */
public class PopBirthHelper implements View.OnClickListener, OnWheelChangedListener {
    private static final int YEARS = 100;
    private final PopupWindow mPopupWindow;
    private final WheelView mYear, mMonth, mDay;
    /**
     * The year shown at index 0 is a hundred years before the current year, so index 100 is the
     * current year.
     */
    private final int mFirstYear;
    private OnClickOkListener mOnClickOkListener;

    public interface OnClickOkListener {
        void onClickOk(String year, String month, String day);
    }

    public PopBirthHelper(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_birth, null);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mYear = (WheelView) view.findViewById(R.id.wheel_year);
        mMonth = (WheelView) view.findViewById(R.id.wheel_month);
        mDay = (WheelView) view.findViewById(R.id.wheel_day);
        Calendar c = Calendar.getInstance();
        mFirstYear = c.get(Calendar.YEAR) - YEARS;
        mYear.setAdapter(numbers(mFirstYear, YEARS + 1));
        // Month indexes 0 to 11 match Calendar.MONTH directly, so the index is used as is, with +1
        // added only when reporting.
        mMonth.setAdapter(numbers(1, 12));
        mYear.setCurrentItem(YEARS);
        mMonth.setCurrentItem(c.get(Calendar.MONTH));
        // Must come before setting the day: until updateDays gives the day wheel an adapter, it
        // has no items and setCurrentItem is ignored.
        updateDays();
        mDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        // Listeners are added last so the setup calls above do not trigger extra day rebuilds.
        mYear.addChangingListener(this);
        mMonth.addChangingListener(this);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
    }

    public void setOnClickOkListener(OnClickOkListener listener) {
        mOnClickOkListener = listener;
    }

    public void show(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        mPopupWindow.dismiss();
        // Values are not zero-padded: March reports "3" and the 5th reports "5".
        if (v.getId() == R.id.btn_ok && mOnClickOkListener != null) {
            mOnClickOkListener.onClickOk(String.valueOf(mFirstYear + mYear.getCurrentItem()),
                    String.valueOf(mMonth.getCurrentItem() + 1), String.valueOf(mDay.getCurrentItem() + 1));
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        updateDays();
    }

    /**
     * Month length comes from Calendar for the selected year and month, so February gets 29 days
     * in a leap year. The old day is read before the adapter is replaced, then kept but clamped:
     * the 31st becomes the 29th.
     */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mFirstYear + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(mDay.getCurrentItem(), days - 1);
        mDay.setAdapter(numbers(1, days));
        mDay.setCurrentItem(day);
    }

    /**
     * Produces count consecutive numbers starting at first; getMaximumLength is the digit count of
     * the last one, so numbers(1, 12) gives 2.
     */
    private static WheelAdapter numbers(final int first, final int count) {
        return new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return count;
            }

            @Override
            public String getItem(int index) {
                return String.valueOf(first + index);
            }

            @Override
            public int getMaximumLength() {
                return String.valueOf(first + count - 1).length();
            }
        };
    }
}
