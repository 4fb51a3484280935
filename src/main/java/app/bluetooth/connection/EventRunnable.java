/*
 * One Runnable class with three behaviours chosen by mode, each run on whatever thread it is
 * posted to. In mode 0 it finishes a socket connection for MicrophoneService. In mode 1 it walks a
 * listener set. In any other mode it forwards a code and a message. The int field named generation
 * also carries the flag in mode 1 and the code in the other mode.
 */
package app.bluetooth.connection;

import android.bluetooth.BluetoothSocket;

import com.zennonor.app.MicrophoneService;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public final class EventRunnable implements Runnable {
    // 0 handles a connected socket, 1 notifies a listener set, otherwise forwards a message
    public final int mode;

    public final Object target;

    public final Object payload;

    public final int generation;

    @Override
    public final void run() {
        Object payload = this.payload;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                MicrophoneService microphoneService = (MicrophoneService) target;
                int generation = this.generation;
                BluetoothSocket bluetoothSocket = (BluetoothSocket) payload;
                // The socket is accepted only while the service is active, the generation is still
                // current and the socket is the one the service holds; any other socket is closed,
                // so a superseded attempt does not stay open.
                if (microphoneService.active && generation == microphoneService.generation && microphoneService.socket == bluetoothSocket) {
                    microphoneService.connectTimeout.cancel();
                    ConnectionWatchdog connectionWatchdog = microphoneService.retryState;
                    // Stamps the watchdog with the current elapsed-realtime milliseconds and
                    // disarms it until received bytes arm it again.
                    connectionWatchdog.lastSeenMs = (Long) ElapsedClock.ELAPSED_REALTIME_CLOCK.b();
                    connectionWatchdog.armed = false;
                    microphoneService.reportDiagnostic("socket_connected", "");
                    microphoneService.setState("connected", null);
                    microphoneService.updateA2dpState();
                } else {
                    try {
                        bluetoothSocket.close();
                    } catch (IOException unused) {
                    }
                }
                return;
            case 1:
                CopyOnWriteArraySet copyOnWriteArraySet = (CopyOnWriteArraySet) target;
                int flag = this.generation;
                p0.f_2 stateListener = (p0.f_2) payload;
                java.util.Iterator it = copyOnWriteArraySet.iterator();
                while (it.hasNext()) {
                    p0.h_2 listenerEntry = (p0.h_2) it.next();
                    // Entries whose d flag is set are skipped entirely.
                    if (!listenerEntry.d) {
                        // A flag of -1 skips the b.a call, but the entry is still marked and
                        // passed to the listener.
                        if (flag != -1) {
                            listenerEntry.b.a(flag);
                        }
                        listenerEntry.c = true;
                        stateListener.a(listenerEntry.a);
                    }
                }
                return;
            default:
                c8.d holder = (c8.d) target;
                int code = this.generation;
                Object message = this.payload;
                ((x2.c_2) holder.c).g(code, message);
                return;
        }
    }

    /**
     * The generation argument comes first and fills the shared int field for every mode.
     */
    public EventRunnable(int generation, int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.generation = generation;
        this.payload = payload;
    }
}
