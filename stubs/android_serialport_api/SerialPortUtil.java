// Stand-in for the serial port driver's helper (a device and its SDK, which the registries here
// don't serve). The port is the file at the given path: a FIFO, a pty or a plain file stands in for
// /dev/ttyS*. The baud rate and flags are the driver's business and go unused here.
package android_serialport_api;

import serial.SerialDataReader;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class SerialPortUtil {
    private static FileChannel port;

    /** Opens the port and starts reading it: true when it opened, false when it can't be. */
    public static boolean open(String path, int baudRate, int flags) {
        try {
            // Read and write, as a serial port is opened; so a FIFO's open doesn't wait for a writer.
            port = FileChannel.open(Paths.get(path), StandardOpenOption.READ, StandardOpenOption.WRITE);
        } catch (IOException e) {
            return false;
        }
        new SerialDataReader(port).start();
        return true;
    }

    /** Stops the reader and closes the port: false when no port is open. */
    public static boolean close() throws IOException {
        if (port == null) {
            return false;
        }
        port.close();
        port = null;
        return true;
    }
}
