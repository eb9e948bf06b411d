// Stand-in for Facebook Audience Network's AdError (an ad service): the "no fill" error the stand-in reports.
package com.facebook.ads;

public class AdError {
    /**
     * The real AdError also carries an error code and message.
     */
    public static final AdError NO_FILL = new AdError();
}
