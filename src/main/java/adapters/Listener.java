package adapters;

import transport.TransportContext;

public interface Listener {

    /**
     * Relay calls this with 1 for every active context.
     */
    abstract void onItemRemoved(TransportContext context, int newSize);

    abstract void onStateChanged(TransportContext context, int value, boolean success);
    
}
