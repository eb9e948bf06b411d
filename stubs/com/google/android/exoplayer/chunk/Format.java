// Stand-in for the ExoPlayer r1 API (not served): a media format, named in event callbacks only.
package com.google.android.exoplayer.chunk;

public class Format {
}
