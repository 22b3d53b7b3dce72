/*
 * A fixed-size thread pool that runs submitted Runnables in FIFO order from a shared LinkedList
 * guarded by the list's own monitor. Threads are created lazily on the first execute and stopped
 * by release, which also drops queued tasks, and a later execute starts a fresh set. Each worker
 * loops on popTask, which waits until the queue has an item. An atomic count of running tasks and
 * the time the last task finished let isTaskExecutorFree report idle only after 15 seconds without
 * work.
 */
package cn.dradaria.oauthsdk.aidl;

import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor implements Executor {

    private final LinkedList<Runnable> mTaskQ = new LinkedList<Runnable>();
    private final ExecutorThread[] mThreadPool;
    private final int mThreadPriority;
    private final AtomicInteger mCurrentExecuteTask = new AtomicInteger();
    /**
     * Set only when a task finishes without throwing. It starts at 0, so an executor that has
     * never run anything counts as free at once.
     */
    private volatile long mLaskTaskRunningTime;

    private final static long FREE_TIME_OUT = 15000;
    public TaskExecutor(int numThreads, int threadPriority) {
        if (numThreads <= 0) {
            // For example, 4 processors give 4*3/4 = 3 threads, and 1 processor gives 0, which is
            // raised to 1.
            numThreads = Runtime.getRuntime().availableProcessors() * 3 / 4;
            numThreads = numThreads > 0 ? numThreads : 1;
        }

        // This only warns, and the requested count is still used.
        if (numThreads > Runtime.getRuntime().availableProcessors() * 2) {
            Log.w("TaskExecutor", "Too many threads");
        }

        mThreadPriority = threadPriority;
        mThreadPool = new ExecutorThread[numThreads];
    }

    public TaskExecutor() {
        this(0, Thread.NORM_PRIORITY);
    }

    private Runnable popTask() {
        Runnable r = null;

        synchronized (mTaskQ) {
            // The loop re-checks after each wakeup. An interrupt from quit breaks out, and popTask
            // then returns null if the queue is still empty.
            while (mTaskQ.size() == 0) {
                try {
                    mTaskQ.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }

            if (mTaskQ.size() > 0) {
                r = mTaskQ.removeFirst();

                if (mTaskQ.size() > 0) {
                    // execute wakes only one thread, so each pop passes the signal on while items
                    // remain, letting several idle threads start work.
                    mTaskQ.notify();
                }
            }

            return r;
        }
    }

    @Override
    public void execute(Runnable r) {
        synchronized (mTaskQ) {
            mTaskQ.add(r);
            startThreads();
            mTaskQ.notify();
        }
    }

    private void startThreads() {
        // All slots are filled and cleared together, so slot 0 stands for the whole pool's started
        // state.
        if (mThreadPool[0] == null) {
            for (int i = 0; i < mThreadPool.length; i++) {
                mThreadPool[i] = new ExecutorThread(i + 1, mThreadPriority);
                mThreadPool[i].start();
            }
        }
    }

    public void release() {
        synchronized (mTaskQ) {
            stopThreads();
            mTaskQ.clear();
        }
    }

    private void stopThreads() {
        if (mThreadPool[0] != null) {
            for (int i = 0; i < mThreadPool.length; i++) {
                mThreadPool[i].quit();
                // Clearing the slots lets the next execute build new threads. A quitting thread
                // may still finish the task it is running.
                mThreadPool[i] = null;
            }
        }
    }

    public boolean isTaskExecutorFree() {
        synchronized (mTaskQ) {
            // For example, if the last task finished at 100000 ms, the executor counts as free
            // only once the current time passes 115000 ms.
            return mTaskQ.isEmpty() && mCurrentExecuteTask.get() == 0 &&
                    (mLaskTaskRunningTime + FREE_TIME_OUT) < System.currentTimeMillis();
        }
    }

    private final class ExecutorThread extends Thread {

        private volatile boolean mQuit = false;

        ExecutorThread(int id, int priority) {
            super(String.format("TaskExecutorThread#%d", id));
            this.setPriority(priority);
        }

        @Override
        public void run() {
            // mQuit is volatile so that quit, called from another thread, is seen here.
            while (!mQuit) {
                Runnable r = popTask();
                if (r != null) {
                    runTask(r);
                }
            }
        }

        private void runTask(Runnable r){
            try {
                // The count goes up before run, so isTaskExecutorFree reports busy for the whole
                // task.
                mCurrentExecuteTask.incrementAndGet();
                r.run();
                mCurrentExecuteTask.decrementAndGet();
                mLaskTaskRunningTime = System.currentTimeMillis();
            } catch (Exception e) {
                // After an exception the task leaves the running count and all queued tasks are
                // discarded.
                mCurrentExecuteTask.decrementAndGet();
                synchronized (mTaskQ) {
                    mTaskQ.clear();
                }
                e.printStackTrace();
            }
        }

        void quit() {
            mQuit = true;
            // The interrupt wakes a thread blocked in mTaskQ.wait inside popTask, so it can see
            // mQuit and exit.
            interrupt();
        }
    }
}
