/*
 * An empty class with no fields or methods.
 */
package fr.solrivo.smartguide.data.function;


public class MoodstockScanDescription {


}
