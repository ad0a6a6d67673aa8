package codec;

import java.util.regex.Pattern;

// Stand-in for the media library's codec utilities: the codecs-string pattern, the score callback
// used to rank codecs, and the failure of a codec query.
public final class CodecUtil {
    // A codecs string such as "avc1.64001F", "mp4a.40.2" or "vp9".
    public static final Pattern CODEC_PATTERN = Pattern.compile("^[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*$");

    public interface ScoreProvider {
        int matches(Object codec);
    }

    public static final class QueryException extends Exception {
        public QueryException(String message) {
            super(message);
        }
    }
}
