/*
 * Callbacks for when a WheelView starts and finishes scrolling.
 */
package valrenia.preventloseld.utils.calendar.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);

}
