/*
 * Holds the name of the app-specific push message permission as a constant.
 */
package valrenia.preventloseld;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String JPUSH_MESSAGE = "valrenia.preventloseld.permission.JPUSH_MESSAGE";
    }
}
