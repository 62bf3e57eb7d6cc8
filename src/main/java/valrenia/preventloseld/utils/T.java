/*
 * Shows a toast with the caller's text and duration in one call.
 */
package valrenia.preventloseld.utils;

import android.content.Context;
import android.widget.Toast;

public class T {
    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
