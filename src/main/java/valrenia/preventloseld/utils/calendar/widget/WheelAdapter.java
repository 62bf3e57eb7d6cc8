/*
 * Supplies wheel items as strings, with a count and maximum length.
 */
package valrenia.preventloseld.utils.calendar.widget;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
