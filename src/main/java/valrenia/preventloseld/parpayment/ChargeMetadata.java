/*
 * Declares a charge metadata type with no fields or methods, so it carries no data.
 */
package valrenia.preventloseld.parpayment;

public class ChargeMetadata {
}
