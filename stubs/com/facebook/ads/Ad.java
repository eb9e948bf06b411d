// Stand-in for Facebook Audience Network's Ad (an ad service): the type the listener callbacks receive.
package com.facebook.ads;

public interface Ad {
}
