/*
 * Polls its handler every 5 seconds, starting 5 seconds after start, and once the handler reports
 * its connection idle, calls disconnect and stops polling. start cancels any earlier task before
 * scheduling a new one on the same Timer, so restarting replaces the previous poll task.
 */
package cn.dradaria.oauthsdk.aidl;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 断开所有的链接的计时器
 *
 */
class DisconnectTimerTask{

    private DisconnectHandler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    
    public DisconnectTimerTask(DisconnectHandler handler) {
        mHandler = handler;
        mTimer = new Timer();
    }

    public void start() {
        cancel();
        // A TimerTask cannot be scheduled twice, so each start creates a fresh one.
        mTimerTask = new DisTimerTask();
        mTimer.scheduleAtFixedRate(mTimerTask, 5000, 5000);
        Log.i("DisconnectTimerTask", "start--timer");
    }

    public void cancel() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    private class DisTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.i("DisconnectTimerTask", "timer-run");
            if (mHandler.isConnectionFree()) {
                Log.i("DisconnectTimerTask", "disconnect--service");
                mHandler.disconnect();
                // This resolves to the inner task's own TimerTask.cancel, which stops further runs
                // of this task. The Timer thread itself stays alive for the next start.
                cancel();
            }
        }
    }
}
