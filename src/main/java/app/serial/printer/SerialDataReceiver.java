/*
 * Receives each serial reading, logs it, and stores it on the plugin as the latest reading. It
 * then posts a MainThreadDataPoster to the main looper so that the string reaches the Flutter
 * event sink on the main thread.
 */
package app.serial.printer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import serial.SerialDataListener;

import io.flutter.plugin.common.EventChannel.EventSink;

class SerialDataReceiver implements SerialDataListener {
    final ChargingStreamHandler handler;
    final EventSink eventSink;

    SerialDataReceiver(ChargingStreamHandler handler, EventSink events) {
        this.handler = handler;
        this.eventSink = events;
    }

    @Override
    public void onDataReceived(String data) {

        Log.e("TAG", "来自串口的数据:" + data);
        handler.plugin.receivedData = data; // Store received data
        new Handler(Looper.getMainLooper()).post(new MainThreadDataPoster(this, data));
    }
}
