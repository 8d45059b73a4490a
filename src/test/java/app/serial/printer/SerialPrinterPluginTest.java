/*
 * Drives the plugin through the messenger a Flutter engine hands it. JUnit builds a new instance
 * for each test, so each test gets its own plugin and engine, attached before it runs. Tests call
 * channel methods with a Reply that records the answer. Robolectric shadows supply the Bluetooth
 * adapter, devices, RFCOMM sockets and USB manager, which tests prime before calling. Scale tests
 * answer the plugin's request from a background thread and then run the main looper, where the
 * reply is expected to arrive. Label tests capture standard output, where the linked printer
 * writes each page line.
 */
package app.serial.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelUuid;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Each call of the warehouse channel, made as the Dart side calls it on the engine's messenger. */
@RunWith(RobolectricTestRunner.class)
public class SerialPrinterPluginTest {
    private static final String PRINTER_MAC = "00:11:22:33:44:55";
    private static final String SCALE_MAC = "66:77:88:99:AA:BB";

    private final Context context = RuntimeEnvironment.getApplication();
    private final SerialPrinterPlugin plugin = new SerialPrinterPlugin();
    /**
     * The binding's messenger is the engine's DartExecutor, so the plugin's channels and the dart
     * field below meet on one handler map.
     */
    private final FlutterPluginBinding binding = new FlutterPluginBinding(context, new FlutterEngine());
    private final DartExecutor dart = binding.getFlutterEngine().getDartExecutor();
    /**
     * Robolectric's shadowed adapter, which lets tests set its enabled state and bonded devices
     * and create remote devices by address.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void attach() {
        plugin.onAttachedToEngine(binding);
    }

    @After
    public void release() {
        // Runs after every test, even one that opened nothing. A printer link or an open port is
        // kept in static fields, and without these calls it would carry into the next test.
        call("getClose", null);
        call("getClosePortUtil", null);
    }

    /**
     * The handler runs synchronously inside invokeMethod, but it may answer later from another
     * thread, as isBluetoothWeight does. So the returned Reply can still be empty.
     */
    private Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        dart.invokeMethod("warehouse", method, arguments, reply);
        return reply;
    }

    /**
     * Takes key, value pairs in order; an odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Calls the method with the label's fields, each filled with its own key, and returns what was printed. */
    private String print(String method, String... keys) {
        Map<String, Object> label = new HashMap<>();
        for (String key : keys) {
            // Each field's value is its key plus a suffix: brCode prints as brCode-value. The
            // assertions can then tell where each field landed on the page.
            label.put(key, key + "-value");
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflushing capture of the printer's page lines, which are written with
        // System.out.println.
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(true, call(method, map("data", label)).value);
        } finally {
            // Restored in finally, so a failed assertion doesn't leave later output captured.
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void channelsAnswerWhileAttached() {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null).value);
        // listen throws IllegalStateException when no stream handler is set on that name, so this
        // line checks that the event channel is registered as well.
        dart.listen("SerialPort_CHARGING_CHANNEL", null, event -> { });

        plugin.onDetachedFromEngine(binding);

        // With its handler removed, the messenger answers not-implemented, as Dart's
        // MissingPluginException would.
        assertTrue(call("getPlatformVersion", null).notImplemented);
    }

    @Test
    public void otherMethodIsNotImplemented() {
        assertTrue(call("getPrinter", null).notImplemented);
    }

    @Test
    public void isEnabledBluetoothFollowsTheAdapter() {
        shadowOf(adapter).setEnabled(true);
        assertEquals(true, call("isEnabledBluetooth", null).value);
        shadowOf(adapter).setEnabled(false);
        assertEquals(false, call("isEnabledBluetooth", null).value);
    }

    @Test
    public void isLoadPairedListListsBondedDevices() {
        // With no bonded devices, the answer is an empty list, not null.
        assertEquals(Collections.emptyList(), call("isLoadPairedList", null).value);

        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER_MAC);
        shadowOf(printer).setName("Label printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        // Each bonded device becomes a map of its name and address.
        assertEquals(List.of(map("name", "Label printer", "address", PRINTER_MAC)),
                call("isLoadPairedList", null).value);
    }

    /** Runs what is posted to the main thread until done, for up to 2 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Checks before each sleep, so it returns at once when already done. It gives up silently
        // after 100 rounds of 20 ms, leaving the assertion that follows to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Calls isBluetoothWeight and waits for its reply on the main thread. */
    private Object weigh(String address) throws InterruptedException {
        // The returned value stays null when no reply arrives within 2 s.
        Reply reply = call("isBluetoothWeight", map("data", address));
        idleUntil(() -> reply.value != null);
        return reply.value;
    }

    /**
     * The socket of the latest scaleConnects, kept so a test can check afterward that it was
     * closed.
     */
    private BluetoothSocket socket;

    /** Gives the scale its UUID and a new socket, as each connection has its own. */
    private void scaleConnects() throws Exception {
        ShadowBluetoothDevice.reset();
        BluetoothDevice scale = adapter.getRemoteDevice(SCALE_MAC);
        // The well-known Serial Port Profile UUID.
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        // Without cached UUIDs the weigh is expected to fail as not connected, as the PRINTER_MAC
        // case shows.
        shadowOf(scale).setUuids(new ParcelUuid[] {new ParcelUuid(uuid)});
        socket = scale.createRfcommSocketToServiceRecord(uuid);
    }

    /** Connects the scale, which answers its 7-byte request with the reply, within its 200 ms wait. */
    private byte[] scaleAnswers(byte[] reply) throws Exception {
        scaleConnects();
        // The sink yields what the plugin writes to the socket; the feeder supplies what the
        // plugin reads from it.
        InputStream request = shadowOf(socket).getOutputStreamSink();
        OutputStream answer = shadowOf(socket).getInputStreamFeeder();
        byte[] received = new byte[7];
        Thread thread = new Thread(() -> {
            try {
                // Blocks until all 7 request bytes have been written, so the answer can't precede
                // the request.
                new DataInputStream(request).readFully(received);
                // An empty reply writes nothing, leaving the plugin to wait out its timeout.
                answer.write(reply);
                answer.flush();
            } catch (Exception e) {
                // Thrown on this thread, where it ends only the thread and doesn't fail the test
                // by itself.
                throw new AssertionError(e);
            }
        });
        thread.start();
        // Filled by the thread later; read it only after the reply has arrived.
        return received;
    }

    @Test
    public void isBluetoothWeightReadsTheScale() throws Exception {
        byte[] reply = new byte[15];
        // Read as unsigned, 0x81 becomes type 129.
        reply[2] = (byte) 0x81;
        // Bytes 13 and 14, low byte first, give 0x2C + 0x01 * 256 = 44 + 256 = 300, the expected
        // weight 300.0.
        reply[13] = 0x2C;
        reply[14] = 0x01;
        // The scale is started before the call, so its thread is already waiting for the request.
        byte[] request = scaleAnswers(reply);

        Reply answer = call("isBluetoothWeight", map("data", SCALE_MAC));
        // the main thread is not kept waiting for the scale
        assertNull(answer.value);
        idleUntil(() -> answer.value != null);

        // Checked only after the reply, because the thread filled the array before answering.
        assertArrayEquals(new byte[] {0x05, 0x00, 0x00, 0x02, 0x01, 0x08, 0x06}, request);
        assertEquals(map("type", 129, "weight", 300.0, "success", true, "message", "获取成功"), answer.value);
    }

    @Test
    public void isBluetoothWeightTellsWhereItFailed() throws Exception {
        Map<String, Object> notConnected = map("success", false, "message", "连接电子称失败，请确保设备已开机！");
        // A malformed address fails before any connection is tried, with its own message.
        assertEquals(map("success", false, "message", "未获取到电子秤设备，请确保蓝牙已经匹配！"), weigh("not an address"));
        // no UUIDs cached for the device
        assertEquals(notConnected, weigh(PRINTER_MAC));
        // a reply too short to hold the weight
        scaleAnswers(new byte[8]);
        // The 8-byte reply is shorter than the 15 bytes read above, so the weigh fails with a
        // message other than not-connected.
        assertEquals(map("success", false, "message", "获取失败"), weigh(SCALE_MAC));
        // Each failure after connecting is expected to close the socket.
        assertFalse(socket.isConnected());
        // no reply within 200 ms
        scaleAnswers(new byte[0]);
        assertEquals(notConnected, weigh(SCALE_MAC));
        assertFalse(socket.isConnected());
        // data that came before the request
        scaleConnects();
        // No thread answers here, so this byte is the only data on the socket, present before any
        // request was sent.
        shadowOf(socket).getInputStreamFeeder().write(1);
        assertEquals(notConnected, weigh(SCALE_MAC));
        assertFalse(socket.isConnected());
    }

    @Test
    public void getLinkBluetoothConnectsTheMac() {
        assertEquals(true, call("getLinkBluetooth", map("portSetting", PRINTER_MAC)).value);
        // Three octets fail BluetoothAdapter.checkBluetoothAddress, so
        // LabelPrinter.connectBluetooth gives -1 and the answer is false.
        assertEquals(false, call("getLinkBluetooth", map("portSetting", "00:11:22")).value);
    }

    /** The native part of UsbDevice that Robolectric lacks: a device's ID is its bus * 1000 + its number. */
    @Implements(UsbDevice.class)
    public static class ShadowUsbDeviceId {
        @Implementation
        protected static int native_get_device_id(String name) {
            String[] parts = name.split("/");
            // For /dev/bus/usb/001/003 the split gives "", dev, bus, usb, 001, 003, so parts 4 and
            // 5 make 1 * 1000 + 3 = 1003.
            return Integer.parseInt(parts[4]) * 1000 + Integer.parseInt(parts[5]);
        }
    }

    @Test
    @Config(shadows = ShadowUsbDeviceId.class)
    public void getLinkUsbConnectsDevice1003() {
        // No USB device has been added yet.
        assertEquals(false, call("getLinkUSB", null).value);

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The final true grants permission for the device, whose name gives ID 1003 through
        // ShadowUsbDeviceId.
        shadowOf(usbManager).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/003", 0, 0, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default()), true);

        assertEquals(true, call("getLinkUSB", null).value);
    }

    /** A UsbManager that has no device list. */
    @Implements(UsbManager.class)
    public static class ShadowUsbManagerWithoutList {
        @Implementation
        protected HashMap<String, UsbDevice> getDeviceList() {
            // Null rather than an empty map; the plugin is expected to answer with the
            // LIST_DEVICES_ERROR code.
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowUsbManagerWithoutList.class)
    public void getLinkUsbWithoutDeviceListIsAnError() {
        assertEquals("LIST_DEVICES_ERROR", call("getLinkUSB", null).errorCode);
    }

    @Test
    public void getCloseDisconnectsThePrinter() {
        call("getLinkBluetooth", map("portSetting", PRINTER_MAC));

        assertEquals(true, call("getClose", null).value);

        // With no printer linked, LabelPrinter's page calls throw IllegalStateException, and the
        // plugin is expected to answer false instead.
        assertEquals(false, call("getPrinting", map("data", map("brCode", "BR-1"))).value);
    }

    @Test
    public void getPrintingPrintsTheLabel() {
        call("getLinkBluetooth", map("portSetting", PRINTER_MAC));

        String printed = print("getPrinting", "brCode", "component", "wasteName", "wasteCode", "para1", "para2",
                "para3", "para4", "para5", "para6", "para7", "para8", "enterpriseName", "createBy", "tel", "linkMan");

        // The page opens with initPrinter's header line, where ! is followed by its five values in
        // order.
        assertTrue(printed.startsWith("! 0 200 200 800 1\nENCODING gb2312\nQRCODE 56 56 4 2 brCode-value\n"));
        assertTrue(printed.contains("QRCODE 350 176 4 4 brCode-value\n"));
        assertTrue(printed.contains("TEXT 8 0 180 254 wasteName-value\n"));
        assertTrue(printed.contains("TEXT 8 0 720 632 para8-value\n"));
        assertTrue(printed.endsWith("TEXT 8 0 580 740 linkMan-value\nDENSITY 40\nPRINT\n"));
    }

    @Test
    public void printingFailsWithoutDataOrPrinter() {
        // Null arguments carry no data map at all.
        assertEquals(false, call("getPrinting", null).value);
        // No printer is linked here; earlier tests' links are cleared by release's getClose.
        assertEquals(false, call("getPrintingSiChuan", map("data", map("brCode", "BR-1"))).value);
    }

    @Test
    public void getPrintingSiChuanPrintsTheLabel() {
        call("getLinkBluetooth", map("portSetting", PRINTER_MAC));

        String printed = print("getPrintingSiChuan", "component", "wasteType", "wasteCode", "createBy", "rukuData",
                "para1", "para2", "para3", "para4", "para5", "para6", "para7", "para8", "para9", "harm", "measures",
                "brCode", "enterpriseName", "address", "linkMan", "tel", "dangerous");

        assertTrue(printed.startsWith("! 0 200 200 800 1\nTEXT 8 0 160 66 component-value\n"));
        assertTrue(printed.contains("TEXT 8 0 160 116 wasteType-value\n"));
        assertTrue(printed.contains("TEXT 8 0 570 245 para9-value\n"));
        assertTrue(printed.contains("TEXT 8 0 200 530 brCode-value\n"));
        assertTrue(printed.endsWith("TEXT 8 0 180 720 dangerous-value\nENCODING gb2312\n"
                + "QRCODE 660 580 6 6 brCode-value\nDENSITY 40\nPRINT\n"));
    }

    @Test
    public void serialPortOpensAndCloses() throws Exception {
        // A plain temporary file serves as the port path; SerialPortUtil opens it for reading and
        // writing.
        File port = File.createTempFile("ttyS", null);
        port.deleteOnExit();

        assertEquals("成功", call("getSerialPortUtil", map("data", map("porintName", port.getPath(), "porint", 9600))).value);
        assertEquals(true, call("getClosePortUtil", null).value);
        // A second close finds no port open and answers false.
        assertEquals(false, call("getClosePortUtil", null).value);

        // Opening without a create option fails on a missing file, so this path gives the failure
        // string.
        assertEquals("失败", call("getSerialPortUtil",
                map("data", map("porintName", port.getPath() + ".none", "porint", 9600))).value);
    }

    @Test
    public void serialReadingsReachTheSinkOnTheMainThread() throws Exception {
        List<Object> events = new ArrayList<>();
        dart.listen("SerialPort_CHARGING_CHANNEL", null, event -> {
            // The reader thread delivers the data off the main thread, so the plugin must post
            // each event to the main looper.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            events.add(event);
        });

        // two readings, both before the main thread runs
        for (String reading : new String[] {"12.5", "13.0"}) {
            File port = File.createTempFile("ttyS", null);
            port.deleteOnExit();
            // The reader reads the bytes in one chunk, then ends at end of file.
            Files.write(port.toPath(), reading.getBytes(StandardCharsets.UTF_8));
            call("getSerialPortUtil", map("data", map("porintName", port.getPath(), "porint", 9600)));
            // Waits up to 2 s until the plugin has taken this reading, so the port isn't closed
            // before the reader sees the data.
            for (int i = 0; i < 100 && !reading.equals(plugin.receivedData); i++) {
                Thread.sleep(20);
            }
            call("getClosePortUtil", null);
        }

        // The main looper runs only now, after both readings, so both must have been queued;
        // keeping only the latest would give one event.
        idleUntil(() -> events.size() == 2);
        assertEquals(List.of("12.5", "13.0"), events);
    }

    @Test
    public void getPadDataAnswersTheScannerBroadcast() {
        // Before any scanner broadcast the answer is null.
        assertNull(call("getPadData", null).value);

        // A sticky broadcast stays available, so a receiver registered after it was sent still
        // gets it.
        context.sendStickyBroadcast(new Intent("com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION")
                .putExtra("DATA", "6901234567892"));

        assertEquals("6901234567892", call("getPadData", null).value);
    }
}
