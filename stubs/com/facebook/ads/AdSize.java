// Stand-in for Facebook Audience Network's AdSize (an ad service): the sizes the code names.
package com.facebook.ads;

/**
 * The real AdSize is a class carrying width and height.
 */
public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90, RECTANGLE_HEIGHT_250
}
