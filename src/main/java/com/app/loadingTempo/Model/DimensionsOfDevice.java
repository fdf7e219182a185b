/*
 * Holds two int fields, height and width, each defaulting to zero.
 */
package com.app.loadingTempo.Model;

public class DimensionsOfDevice {
    public int height;
    public int width;
}
