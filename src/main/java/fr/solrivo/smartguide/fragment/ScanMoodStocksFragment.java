/*
 * Declares an empty class with no fields, methods or behavior.
 */
package fr.solrivo.smartguide.fragment;

public class ScanMoodStocksFragment {
}
