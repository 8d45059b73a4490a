// Stand-in for the serial port SDK's reader (a device's SDK, which the registries here don't
// serve): a thread that reads the open port and hands each chunk that it reads, as a String, to
// the listener last set. It ends when the port is closed or has no more to read.
package serial;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class SerialDataReader extends Thread {
    private static volatile SerialDataListener listener;

    private final FileChannel port;

    public SerialDataReader(FileChannel port) {
        this.port = port;
        setDaemon(true);
    }

    public static void setListener(SerialDataListener listener) {
        SerialDataReader.listener = listener;
    }

    @Override
    public void run() {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        try {
            int count;
            while ((count = port.read(buffer.clear())) >= 0) {
                SerialDataListener current = listener;
                if (count > 0 && current != null) {
                    current.onDataReceived(new String(buffer.array(), 0, count, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // the port was closed
        }
    }
}
