// Stand-in for the ExoPlayer r1 API (not served): the default buffer allocator.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
