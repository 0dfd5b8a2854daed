/*
 * The service is fixed at construction, so every bound client gets that one instance. Callers cast
 * getService() to the concrete service class they expect.
 */
package net.mivorio.dev260045.app472732;

import android.app.Service;
import android.os.Binder;

/** The binder a service returns from onBind: it hands the bound client the service itself. */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
