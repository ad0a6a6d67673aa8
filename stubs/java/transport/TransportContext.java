// Stand-in for the library's transport context: the backend that a stored event is sent to.
package transport;

public final class TransportContext {

    public final String backendName;

    public TransportContext(String backendName) {
        this.backendName = backendName;
    }
}
