/*
 * Callbacks that schedule work for a transport context with an attempt number and report its
 * state.
 */
package adapters;

import transport.TransportContext;

public interface Listener {

    abstract void schedule(TransportContext context, int attemptNumber);

    abstract void onStateChanged(TransportContext context, int value, boolean success);
    
}
