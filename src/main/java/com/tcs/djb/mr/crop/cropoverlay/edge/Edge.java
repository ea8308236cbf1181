package com.tcs.djb.mr.crop.cropoverlay.edge;

/**
 * The four edges of the crop window, in the overlay's (and the image view's) coordinates. The
 * overlay sets them; the crop reads them.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
