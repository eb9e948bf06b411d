// Stand-in for the Google Cast framework (needs the Play services app, absent here): the
// description of a media item sent to a Cast device.
package com.google.android.gms.cast;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;
    private long streamDuration;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public static class Builder {
        private final MediaInfo info;

        /**
         * Accepts a null or empty content ID, unlike the Cast framework's builder, which throws
         * IllegalArgumentException for either.
         */
        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            info.streamDuration = duration;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
