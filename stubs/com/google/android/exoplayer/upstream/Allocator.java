// Stand-in for the ExoPlayer r1 API (not served): buffer allocator (nothing is allocated).
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
