// Stand-in for the label printer's SDK and the printer behind it (a device and its SDK, which the
// registries here don't serve). The SDK builds a label page as command lines; the stand-in printer
// writes each line that it is sent to standard output. With no printer linked, the page calls
// throw, as they do when no printer is there.
package printer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

public class LabelPrinter {
    public static final String TEXT_TYPE = "TEXT";
    public static final String QR_CODE = "QRCODE";
    /** Sends the page's lines as text. */
    public static final String TEXT_COMMAND = "TEXT";

    /** The printer linked, by its Bluetooth address or USB device name; null when none is. */
    private static String link;
    /** The page's lines not yet sent to the printer. */
    private static List<String> page;

    /** Links the printer at the Bluetooth address: 0 when linked, -1 for a malformed address. */
    public static int connectBluetooth(Context context, String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            return -1;
        }
        link = mac;
        return 0;
    }

    /** Links the printer on the USB device: 0 when linked, -1 when there is no device. */
    public static int connectUsb(Context context, UsbDevice device) {
        if (device == null) {
            return -1;
        }
        link = device.getDeviceName();
        return 0;
    }

    public static void disconnect() {
        link = null;
    }

    /** Starts a label page. */
    public static void initPrinter(String offset, String horizontalDpi, String verticalDpi, String height,
                                   String quantity) {
        linked();
        page = new ArrayList<>();
        page.add(String.join(" ", "!", offset, horizontalDpi, verticalDpi, height, quantity));
    }

    public static void setEncoding(String encoding) {
        page().add("ENCODING " + encoding);
    }

    public static void setDensity(String density) {
        page().add("DENSITY " + density);
    }

    public static void drawText(String type, String font, String size, String x, String y, String text) {
        page().add(String.join(" ", type, font, size, x, y, text));
    }

    public static void drawCode(String type, String x, String y, String unitWidth, String level, String data) {
        page().add(String.join(" ", type, x, y, unitWidth, level, data));
    }

    /** Sends the lines drawn so far to the printer. */
    public static void sendCommand(String mode) {
        for (String line : page()) {
            System.out.println(line);
        }
        page.clear();
    }

    /** Waits up to the given seconds for the printer's answer; the stand-in printer sends none. */
    public static void readResult(String seconds) {
        linked();
    }

    /** Sends the rest of the page and has the printer print it. */
    public static void print() {
        page().add("PRINT");
        sendCommand(TEXT_COMMAND);
    }

    /** Ends the page. */
    public static void closePrinter() {
        linked();
        page = null;
    }

    private static void linked() {
        if (link == null) {
            throw new IllegalStateException("No printer is linked");
        }
    }

    private static List<String> page() {
        linked();
        if (page == null) {
            throw new IllegalStateException("No page is started");
        }
        return page;
    }
}
