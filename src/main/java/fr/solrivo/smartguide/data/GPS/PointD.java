package fr.solrivo.smartguide.data.GPS;

/**
 * Simple 2d point struct (x and y in the plane referential)
 */
public class PointD {
    public double x;
    public double y;

    /**
     * The fields are public and mutable, so a shared point can change under its holders.
     */
    public PointD(double x, double y)
    {
        this.x = x;
        this.y = y;
    }
}
