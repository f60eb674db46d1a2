package vellavio.ru.relaxfm.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import vellavio.ru.relaxfm.NotificationHelper;
import vellavio.ru.relaxfm.config.StaticValues;

/**
 * Started by AlarmScreen while the alarm goes off. It binds PlayerService, which the binding
 * creates when it is not running, and sends it 23 (loop the alarm sound). When it is stopped it
 * sends 20 (stop) and unbinds.
 */
public class AlarmPlayService extends Service {

    private Messenger playerMessenger;
    private boolean isBound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerMessenger = new Messenger(service);
            sendToPlayer(StaticValues.MSG_START_STANDART_ALARM);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerMessenger = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // PlayerService posts its foreground notification to this channel as soon as it is created.
        NotificationHelper.Companion.createNotificationChannel(this);
        isBound = bindService(new Intent(this, PlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted after being killed: the alarm rings only while AlarmScreen runs it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerMessenger != null) {
            sendToPlayer(StaticValues.MSG_STOP_PLAYER);
            playerMessenger = null;
        }
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendToPlayer(int what) {
        try {
            playerMessenger.send(Message.obtain(null, what));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
