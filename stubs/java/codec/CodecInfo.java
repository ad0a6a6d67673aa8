package codec;

import com.google.android.exoplayer2.Format;

// Stand-in for the media library's description of one decoder: the MIME type it decodes and the
// largest picture it takes.
public final class CodecInfo {
    private final String mimeType;
    private final int maxWidth;
    private final int maxHeight;

    public CodecInfo(String mimeType, int maxWidth, int maxHeight) {
        this.mimeType = mimeType;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    // A format is supported when its MIME type is this decoder's and its picture, where known,
    // fits. A codecs string that can't be read fails the query.
    public boolean isFormatSupported(Format format) throws CodecUtil.QueryException {
        if (format.codecs != null && !CodecUtil.CODEC_PATTERN.matcher(format.codecs).matches()) {
            throw new CodecUtil.QueryException("Unreadable codecs string: " + format.codecs);
        }
        if (!mimeType.equals(format.sampleMimeType)) {
            return false;
        }
        if (format.width == Format.NO_VALUE || format.height == Format.NO_VALUE) {
            return true;
        }
        return format.width <= maxWidth && format.height <= maxHeight;
    }
}
