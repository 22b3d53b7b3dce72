/*
 * Runs processRequest on the AsyncTask's background thread with the bound service passed as the
 * single execute argument; subclasses put their binder call there and report through their own
 * callbacks.
 */
package cn.dradaria.oauthsdk.aidl;

import android.os.AsyncTask;

import cn.dradaria.binder.IBinderService;

/**
 * A request to the accounts service, run by ServiceRequestHandler on its executor once the service
 * is bound.
 */
public abstract class ServiceAsyncRequest extends AsyncTask<IBinderService, Void, Void> {

    @Override
    protected Void doInBackground(IBinderService... services) {
        // Only the first argument is used; callers pass exactly one service.
        processRequest(services[0]);
        return null;
    }

    protected abstract void processRequest(IBinderService service);
}
