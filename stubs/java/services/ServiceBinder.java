// Stand-in for the library's binder that a bound TaskIntentService returns; it hands requests to the service.
package services;

import android.os.Binder;

import adapters.Relay;

public class ServiceBinder extends Binder {

    private final TaskIntentService service;

    public ServiceBinder(TaskIntentService service) {
        this.service = service;
    }

    synchronized void send(BoundConnection.Request request) {
        service.processIntent(request.intent).addOnCompleteListener(ServiceExecutors.EXECUTOR, new Relay(request, 0));
    }
}
