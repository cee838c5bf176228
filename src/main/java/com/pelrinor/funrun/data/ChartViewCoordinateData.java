/*
 * Holds one chart point as an integer x position and its value.
 */
package com.pelrinor.funrun.data;

public class ChartViewCoordinateData {

    public int x;
    public int value;

}
