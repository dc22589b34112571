package fr.solrivo.smartguide.widgetcontroller.layout.enumeration;

/**
 * Animation of a {@link fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer} when it
 * replaces its fragment
 */
public enum FragmentAnimation {

    /**
     * The new fragment replaces the old one at once.
     */
    NULL,
    /**
     * The old fragment fades out while the new one fades in.
     */
    FADE,
    /**
     * The container turns around its vertical axis, the new fragment on the back face.
     */
    FLIP
}
