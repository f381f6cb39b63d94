/*
 * Holds two separate circle lists, one of the user's own circles and one of recommended circles.
 */
package com.quadavan.hiyd.social.v2.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleListResponse implements Serializable {

    public ArrayList<Circle> myCircles;
    public ArrayList<Circle> recommendCircles;

}
