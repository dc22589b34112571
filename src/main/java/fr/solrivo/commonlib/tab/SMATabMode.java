package fr.solrivo.commonlib.tab;

/**
 * Define tab mode
 */
public enum SMATabMode {

    /**
     * Horizontal and vertical are the only layouts a tab bar can take.
     */
    HORIZONTAL,
    VERTICAL
}
