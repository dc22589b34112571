/*
 * Names the page transition styles a view pager can use; NULL is an ordinary constant, not Java
 * null.
 */
package fr.solrivo.commonlib.pager;

/**
 * Define view pager transition
 */
public enum Transition {
    ACCORDION,
    BACK_TO_FRONT,
    CUBE_DOWN,
    CUBE_OUT,
    DEPTH_PAGE,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL,
    FRONT_TO_BACK,
    NULL,
    PARALLAX_PAGE,
    ROTATE_DOWN,
    ROTATE_UP,
    STACK,
    TABLET,
    ZOOM_IN,
    ZOOM_OUT_SIDE,
    ZOOM_OUT
}
