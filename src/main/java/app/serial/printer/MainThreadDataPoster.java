package app.serial.printer;

class MainThreadDataPoster implements Runnable {
    final SerialDataReceiver receiver;
    final String data;

    MainThreadDataPoster(SerialDataReceiver receiver, String data) {
        this.receiver = receiver;
        this.data = data;
    }

    @Override
    public void run() {
        // Sends the reading that this post was made for, so readings that arrive before the main
        // thread runs are each sent once, in order.
        receiver.eventSink.success(data);
    }
}
