/*
 * Bridges the serial reader to a Flutter event stream. When Dart listens, a SerialDataReceiver
 * bound to that sink becomes the SerialDataReader listener, and cancelling sets the listener back
 * to null.
 */
package app.serial.printer;

import serial.SerialDataReader;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

class ChargingStreamHandler implements StreamHandler {

    final SerialPrinterPlugin plugin;


    ChargingStreamHandler(SerialPrinterPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onListen(Object arguments, EventSink events) {

        SerialDataReader.setListener(new SerialDataReceiver(this, events));

    }

    @Override
    public void onCancel(Object arguments) {
        SerialDataReader.setListener(null);
    }
}
