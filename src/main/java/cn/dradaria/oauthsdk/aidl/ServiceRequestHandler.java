/*
 * Sends ServiceAsyncRequest tasks to a remote IBinderService, binding to it on demand. sendRequest
 * runs a task at once on the TaskExecutor when a service proxy exists. Otherwise it queues the
 * task and starts a bind on a new thread. onServiceConnected stores the proxy, registers for death
 * notices, starts the idle timer and drains the queue. binderDied, onServiceDisconnected,
 * disconnect and release each clear the proxy, stop the executor threads and drop waiting tasks.
 * DisconnectTimerTask calls disconnect once isConnectionFree reports no queued or recent work.
 */
package cn.dradaria.oauthsdk.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.dradaria.binder.IBinderService;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ServiceRequestHandler implements ServiceConnection, IBinder.DeathRecipient, DisconnectHandler {

    /**
     * A weak reference, so this handler does not keep the Context alive. If it has been collected,
     * connect does nothing and unbinding is skipped.
     */
    private WeakReference<Context> mContext;
    private final TaskExecutor mTaskExecutor;
    private final ConcurrentLinkedQueue<ServiceAsyncRequest> mWaitingQueue;
    private DisconnectTimerTask mTimerTask;
    private IBinderService mService = null;
    private IBinder mBinder;
    /**
     * Prevents a second bindService call while a bind is still pending.
     */
    private boolean mIsConnecting = false;

    public ServiceRequestHandler(Context context) {
        mContext = new WeakReference<Context>(context);
        mTaskExecutor = new TaskExecutor();
        mWaitingQueue = new ConcurrentLinkedQueue<ServiceAsyncRequest>();
        mTimerTask = new DisconnectTimerTask(this);
    }

    public void sendRequest(ServiceAsyncRequest task) {
        if (isConnected()) {
            task.executeOnExecutor(mTaskExecutor, mService);
        } else {
            // If a bind is already in progress, the task simply waits in the queue until
            // onServiceConnected drains it.
            mWaitingQueue.offer(task);
            connect();
        }
    }

    private void handleWaitingQueue() {
        ServiceAsyncRequest task;
        while ((task = mWaitingQueue.poll()) != null) {
            task.executeOnExecutor(mTaskExecutor, mService);
        }
    }

    private synchronized void connect() {
        final Context context = mContext.get();
        if (mService == null && context != null && !mIsConnecting) {
            mIsConnecting = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // BIND_AUTO_CREATE starts the service if it is not running, and the result
                    // arrives through onServiceConnected on this object.
                    context.bindService(createAccessIntent(), ServiceRequestHandler.this,
                            Context.BIND_AUTO_CREATE);
                }
            }).start();
        }
    }

    private boolean isConnected() {
        if (mService != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName cpname, IBinder binder) {
        synchronized (this) {
            mBinder = binder;
            // asInterface wraps the raw binder in the typed IBinderService proxy that the tasks
            // receive.
            mService = IBinderService.Stub.asInterface(binder);
            mIsConnecting = false;
            try {
                // linkToDeath throws RemoteException if the remote process has already died. The
                // catch handles that the same way as a death notice.
                mBinder.linkToDeath(this, 0);           
                // The idle timer starts before the queue is drained, so the idle checks cover the
                // queued work too.
                mTimerTask.start();
                handleWaitingQueue();
            } catch (RemoteException e) {
                binderDied();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName cpname) {
        mIsConnecting = false;
        mService = null;
        mTaskExecutor.release();
        mWaitingQueue.clear();
    }

    private Intent createAccessIntent() {
        // The explicit component limits the bind to this one package and service class.
        ComponentName cpname = new ComponentName("cn.dradaria.accounts",
                "cn.dradaria.accounts.service.NBService");
        Intent intent = new Intent("android.intent.action.NBService");
        intent.setComponent(cpname);
        return intent;
    }

    @Override
    public void binderDied() {
        mIsConnecting = false;
        mService = null;
        mTaskExecutor.release();
        mWaitingQueue.clear();
        mTimerTask.cancel();
    }

    @Override
    public synchronized void disconnect() {
        Log.d("ServicRequestHandler", "disconnect");
        mIsConnecting = false;
        if (mService != null) {
            mBinder.unlinkToDeath(this, 0);
            if(mContext.get()!=null){
                mContext.get().unbindService(this);
            }
            mService = null;
            mTaskExecutor.release();
            mWaitingQueue.clear();
        }
    }

    @Override
    public boolean isConnectionFree() {
        // Free means nothing is waiting to bind and the executor has been idle for its timeout, so
        // a connection in recent use is kept.
        if (mWaitingQueue.isEmpty() && mTaskExecutor.isTaskExecutorFree()) {
            return  true;
        } else {
            return false;
        }
    }

    /**
     * Unlike disconnect, this always stops the executor, clears the queue and cancels the timer,
     * even when no service is bound.
     */
    public void release() {
        mIsConnecting = false;
        if (mService != null) {
            if(mBinder!=null){
                mBinder.unlinkToDeath(this, 0);
            }
            if(mContext.get()!=null){
                mContext.get().unbindService(this);
            }
            mService = null;
        }
        mTaskExecutor.release();
        mWaitingQueue.clear();
        mTimerTask.cancel();
    }
}
