package app.serial.printer;

class MainThreadDataPoster implements Runnable {
    final SerialDataReceiver receiver;

    MainThreadDataPoster(SerialDataReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Sends whatever receivedData holds when this runs, not the value it had when the post was
        // made.
        receiver.eventSink.success(receiver.handler.plugin.receivedData);
    }
}
