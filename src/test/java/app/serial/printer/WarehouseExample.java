/*
 * Runs the plugin once from start to end, as an engine and its Dart caller would. It attaches the
 * plugin, listens on the serial event channel, lists paired devices, links a printer by Bluetooth,
 * prints one label and closes the link, printing each method's outcome. It makes no assertions, so
 * it fails only when a call throws. The label's page lines appear in the output just before the
 * getPrinting outcome.
 */
package app.serial.printer;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The start: Robolectric is the Android host, this plays the Flutter engine and the Dart caller.
 * Run it with mvn -q test -Dtest=WarehouseExample.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseExample {

    @Test
    public void run() {
        // the engine attaches the plugin, as Flutter does
        Context context = RuntimeEnvironment.getApplication();
        FlutterEngine engine = new FlutterEngine();
        // Attaching sets the plugin's handlers on this engine's executor; without it every call
        // would answer not-implemented.
        new SerialPrinterPlugin().onAttachedToEngine(new FlutterPluginBinding(context, engine));
        DartExecutor dart = engine.getDartExecutor();

        // the Dart side
        dart.listen("SerialPort_CHARGING_CHANNEL", null, event -> System.out.println("serial reading: " + event));
        call(dart, "getPlatformVersion", null);
        call(dart, "isLoadPairedList", null);
        Map<String, Object> link = new HashMap<>();
        link.put("portSetting", "00:11:22:33:44:55");
        call(dart, "getLinkBluetooth", link);
        Map<String, Object> label = new HashMap<>();
        label.put("brCode", "BR20261216001");
        label.put("component", "废矿物油");
        label.put("wasteName", "废机油");
        label.put("wasteCode", "900-214-08");
        // Fills para1 to para8, each with its own numbered value.
        for (int i = 1; i <= 8; i++) {
            label.put("para" + i, "参数" + i);
        }
        label.put("enterpriseName", "示例企业");
        label.put("createBy", "李四");
        label.put("linkMan", "张三");
        label.put("tel", "13800000000");
        Map<String, Object> printing = new HashMap<>();
        printing.put("data", label);
        call(dart, "getPrinting", printing);
        // Unlinks the printer, whose link is held statically and would otherwise reach later tests
        // in the same JVM.
        call(dart, "getClose", null);
    }

    private static void call(DartExecutor dart, String method, Object arguments) {
        Reply reply = new Reply();
        dart.invokeMethod("warehouse", method, arguments, reply);
        // Reply's toString shows the value, the error code or notImplemented.
        System.out.println(method + " -> " + reply);
    }
}
