/*
 * Callback that receives a WheelView and a clicked item's index.
 */
package valrenia.preventloseld.utils.calendar.widget;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);

}
