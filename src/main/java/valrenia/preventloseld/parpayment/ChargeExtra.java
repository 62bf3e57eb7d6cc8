/*
 * Declares a charge extra type with no fields or methods, so it carries no data.
 */
package valrenia.preventloseld.parpayment;

public class ChargeExtra {
}
