package decoder;

// Stand-in for the media library's decoder output buffer; its owner takes it back when it is
// released.
public abstract class OutputBuffer {

    public interface Owner {
        void recycle(OutputBuffer buffer);
    }
}
