package fr.solrivo.commonlib.video;

/**
 * Represent pivot point in one layer frame
 * <p>
 * It's represent the point in flat where layer origin position point would be place
 * E.g. CENTER put position point in flat center, RIGHT_BOTTOM in the edge in flat
 */
enum PivotPoint {

    /**
     * Constants name horizontal position first, then vertical, across the three-by-three grid.
     */
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    CENTER_TOP,
    CENTER,
    CENTER_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM
}
