/*
 * Callback that receives a WheelView with its old and new values.
 */
package valrenia.preventloseld.utils.calendar.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);

}
