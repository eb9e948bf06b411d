// Stand-in for the ExoPlayer r1 API (not served): buffering policy (nothing is buffered).
package com.google.android.exoplayer;

public interface LoadControl {
}
