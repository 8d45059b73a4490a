/*
 * Serves a Flutter method channel that connects a label printer over Bluetooth or USB, opens and
 * closes a serial port, prints two fixed label layouts, reports Bluetooth state and paired
 * devices, reads a sticky broadcast and asks a Bluetooth device for a weight. onAttachedToEngine
 * must run first: it stores the application context and UsbManager that later calls read. It also
 * binds an event channel whose ChargingStreamHandler streams serial readings and lets
 * SerialDataReceiver write receivedData here. onMethodCall picks a branch by exact method name,
 * and most branches turn any exception into a plain false or failure string rather than a channel
 * error. Only the weight query works on a background thread; it answers through the main looper.
 */
package app.serial.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import printer.LabelPrinter;

import android_serialport_api.SerialPortUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SerialPrinterPlugin implements FlutterPlugin, MethodCallHandler {

    /**
     * Application context from the binding, set in initUsb. getLinkUSB hands it to
     * LabelPrinter.connectUsb and getPadData registers against it, so both rely on
     * onAttachedToEngine having run.
     */
    private Context context;
    /**
     * Last serial reading. SerialDataReceiver writes it off the main thread; each reading reaches
     * the event sink through its own MainThreadDataPoster.
     */
    String receivedData;
    /**
     * Its handler is a ChargingStreamHandler given this plugin, which is how serial readings reach
     * Dart and how receivedData gets written.
     */
    private EventChannel eventChannel;//事件通道 推送串口数据
    /**
     * System USB service fetched once in initUsb; getLinkUSB reads its device list afresh on every
     * call.
     */
    private UsbManager usbManager;
    /**
     * Device chosen by getLinkUSB. Being a field rather than a local, it keeps its value across
     * calls: if a later scan finds no match, the earlier device, or null before any match, is
     * still what connectUsb receives.
     */
    private UsbDevice usbDevice;

    /**
     * Kept so that onDetachedFromEngine can remove this plugin as the call handler.
     */
    private MethodChannel methodChannel;

    // 保存上下文并获取 UsbManager
    private void initUsb(Context context,BinaryMessenger binaryMessenger) {
        // Runs from onAttachedToEngine before any method call can arrive, so later branches find
        // context and usbManager already set.
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The name warehouse must match the MethodChannel name on the Dart side, or calls never
        // reach onMethodCall.
        methodChannel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), "warehouse");
        methodChannel.setMethodCallHandler(this);

        initUsb(binding.getApplicationContext(),binding.getBinaryMessenger());

        // Dart listens on SerialPort_CHARGING_CHANNEL, and a reader listener is installed by
        // ChargingStreamHandler only while that listen is active.
        eventChannel= new EventChannel(binding.getBinaryMessenger(), "SerialPort_CHARGING_CHANNEL");
        eventChannel.setStreamHandler(new ChargingStreamHandler(this));

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // After this, messages on warehouse find no handler here.
        methodChannel.setMethodCallHandler(null);
    }

    /**
     * Dispatches on the exact method name, and an unknown name falls through to notImplemented.
     * Branches other than isBluetoothWeight answer on the calling thread; isBluetoothWeight
     * answers later from its own thread via the main looper.
     */
    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if (call.method.equals("getPlatformVersion")) {
            // Replies with the Android release string prefixed by Android, e.g. Android 13 on a
            // device running release 13.
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("getLinkBluetooth")) {

            // The portSetting argument goes straight to connectBluetooth as its second parameter,
            // with null as the first.
            String mac = call.argument("portSetting");
            try {
                boolean isSuccess = false;
                int i = LabelPrinter.connectBluetooth(null,mac);
                // Only a return of 0 counts as connected; any other code, or an exception, makes
                // the reply false.
                if (i == 0) {
                    isSuccess = true;
                }
                result.success(isSuccess);
            } catch (Exception e) {
                result.success(false);
            }
        } else if (call.method.equals("getClosePortUtil")) {
            try {
                // The boolean from SerialPortUtil.close is passed through as is, and a thrown
                // exception becomes false.
                boolean getSerialResult = SerialPortUtil.close();
                result.success(getSerialResult);
            } catch (Exception e) {
                result.success(false);
            }
        } else if (call.method.equals("getSerialPortUtil")) {
            // The caller must send a data map holding porintName as a String and porint as an int.
            // These reads sit outside the try, so a missing map or a wrong type throws out of
            // onMethodCall instead of answering 失败.
            Map Resultdata = call.argument("data");

            String  portName = (String) Resultdata.get("porintName");
            Integer  baudRate = (Integer) Resultdata.get("porint");

            try {
                // The open result is a boolean, and the third argument is fixed at 0 for every
                // open.
                boolean getSerialResult = SerialPortUtil.open(portName, baudRate,0);

                Log.e("TAG", "来自串口的数据:" + getSerialResult);
                // Unlike the other branches, this one answers with a string, 成功 on success and 失败
                // otherwise, so the Dart side must compare text rather than a bool.
                result.success(getSerialResult ? "成功" : "失败");
            } catch (Exception e) {
                result.success("失败");
            }
        } else if (call.method.equals("getLinkUSB")) {

            try {
                boolean isSuccess = false;
                // getDeviceList returns the devices attached right now, keyed by device name. A
                // null map is the only case in this branch answered with a channel error,
                // LIST_DEVICES_ERROR.
                Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
                if (deviceList == null) {
                    result.error("LIST_DEVICES_ERROR", "Could not get USB device list.", null);
                    return;
                }
                List<String> usbDeviceList = new ArrayList<>();
                //遍历usb设备列表，记住设备 ID 为 1003 的设备
                for (UsbDevice device : deviceList.values()) {

                    // Every device is checked and the last one with ID 1003 wins; the scan neither
                    // stops at the first match nor clears usbDevice when nothing matches.
                    if (device.getDeviceId() ==
                            1003) {
                        this.usbDevice = device;
                    }
                }
                // Connects with the application context and whatever usbDevice now holds; as with
                // Bluetooth, only a return of 0 is reported as true.
                int i = LabelPrinter.connectUsb(this.context, this.usbDevice);
                if (i == 0) {
                    isSuccess = true;
                }
                result.success(isSuccess);
            } catch (Exception e) {
                result.success(false);
            }

        } else if (call.method.equals("getClose")) {
            try {
                // The result of disconnect is not read, so the reply is true whenever it does not
                // throw.
                LabelPrinter.disconnect();
                result.success(true);
            } catch (Exception e) {
                result.success(false);
            }
        } else if (call.method.equals("getPrintingSiChuan")) {
            // Builds one label from the data map in a fixed order: initPrinter, then for most
            // fields a drawText followed by sendCommand and readResult, then the encoding, a QR
            // code, density, print and closePrinter. A missing data map throws at the first get
            // and ends as false, while a missing key only yields null, which is handed on to
            // drawText. The first three drawText arguments stay the same for every field; the last
            // two numbers change per field.
            try {
                boolean isSuccess = false;
                Map Resultdata = call.argument("data");
                String component = (String) Resultdata.get("component");


                //初始化打印机
                LabelPrinter.initPrinter("0", "200", "200", "800", "1");

                //设置打印区域
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "160", "66", component);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("1");//从打印机读取结果

                //设置打印区域
                String wasteType = (String) Resultdata.get("wasteType");
                // wasteType and wasteCode share 116 as the fifth argument and differ only in the
                // fourth, 160 against 520; createBy and rukuData repeat that pairing at 166.
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "160", "116", wasteType);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String wasteCode = (String) Resultdata.get("wasteCode");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "520", "116", wasteCode);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String createBy = (String) Resultdata.get("createBy");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "160", "166", createBy);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String rukuData = (String) Resultdata.get("rukuData");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "520", "166", rukuData);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("4");

                //设置打印区域
                String para1 = (String) Resultdata.get("para1");
                // para1 to para5 share 200 as the fifth argument and para6 to para9 share 245,
                // each row stepping the fourth argument. From rukuData through para8, readResult
                // is called with 4 rather than 1.
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "180", "200", para1);
                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("4");

                //设置打印区域
                String para2 = (String) Resultdata.get("para2");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "300", "200", para2);
                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("4");

                //设置打印区域
                String para3 = (String) Resultdata.get("para3");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "430", "200", para3);
                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("4");

                //设置打印区域
                String para4 = (String) Resultdata.get("para4");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "560", "200", para4);
                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("4");

                //设置打印区域
                String para5 = (String) Resultdata.get("para5");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "660", "200", para5);
                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("4");

                //设置打印区域
                String para6 = (String) Resultdata.get("para6");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "180", "245", para6);
                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("4");

                //设置打印区域
                String para7 = (String) Resultdata.get("para7");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "300", "245", para7);
                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("4");

                //设置打印区域
                String para8 = (String) Resultdata.get("para8");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "430", "245", para8);
                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("4");

                //设置打印区域
                String para9 = (String) Resultdata.get("para9");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "570", "245", para9);
                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String componentLabel = (String) Resultdata.get("component");
                // component is read from the map a second time here, so the same string is drawn
                // twice, with 66 and with 300 as the fifth argument.
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "180", "300", componentLabel);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String harm = (String) Resultdata.get("harm");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "180", "340", harm);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String measures = (String) Resultdata.get("measures");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "180", "400", measures);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String brCode = (String) Resultdata.get("brCode");
                // brCode is drawn as text here and read again for the QR step, so the printed text
                // and the code carry the same value.
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "200", "530", brCode);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String enterpriseName = (String) Resultdata.get("enterpriseName");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "300", "570", enterpriseName);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String address = (String) Resultdata.get("address");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "150", "620", address);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String linkMan = (String) Resultdata.get("linkMan");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "150", "670", linkMan);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String tel = (String) Resultdata.get("tel");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "410", "670", tel);

                //发送 TEXT 命令到打印机
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                //从打印机读取结果
                LabelPrinter.readResult("1");

                //设置打印区域
                String dangerous = (String) Resultdata.get("dangerous");
                // In this layout gb2312 is set only after all text has been drawn, whereas
                // getPrinting sets it before drawing anything.
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8",
                        "0", "180",
                        "720", dangerous);
                //设置汉字编码
                LabelPrinter.setEncoding("gb2312");

                //设置打印区域  二维码
                String  brCodeLabel = (String) Resultdata.get("brCode");
                // This layout draws one QR code, while getPrinting draws two.
                LabelPrinter.drawCode(LabelPrinter.QR_CODE,
                        "660", "580",
                        "6", "6",
                        brCodeLabel
                );
                //设置密度
                LabelPrinter.setDensity("40");

                //打印数据
                LabelPrinter.print();

                //关闭打印机
                LabelPrinter.closePrinter();
                // isSuccess becomes true only after every printer call has returned without
                // throwing. The return values of those calls are not read, so success here means
                // only that no exception occurred.
                isSuccess = true;

                result.success(isSuccess);
            } catch (Exception e) {
                result.success(false);
            }
        } else if (call.method.equals("getPrinting")) {
            // Prints the second layout from the same kind of data map, with the same rules for a
            // missing map or key. Unlike getPrintingSiChuan, it sets gb2312 before drawing, starts
            // with a brCode QR code, and draws brCode as a QR code twice with different arguments.
            try {
                boolean isSuccess = false;
                Map Resultdata = call.argument("data");
                String component = (String) Resultdata.get("component");

                //初始化打印机
                LabelPrinter.initPrinter("0", "200", "200", "800", "1");

                //设置汉字编码
                LabelPrinter.setEncoding("gb2312");

                // Read once and reused for both QR codes in this layout.
                String brCode = (String) Resultdata.get("brCode");
                //设置打印区域  二维码
                LabelPrinter.drawCode(LabelPrinter.QR_CODE,
                        "56", "56",
                        "4", "2",
                        brCode
                );
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                //设置打印区域
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0", "180", "166", component);
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND);

                LabelPrinter.readResult("4");//从打印机读取结果
                //设置打印区域
                String para1 = (String) Resultdata.get("para1");
                // para1 to para8 form pairs sharing a fifth argument of 244, 372, 502 and 632,
                // with 478 as the fourth argument for odd numbers and 720 for even.
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "478", "244", para1);

                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("4");//从打印机读取结果
                //设置打印区域
                String para2 = (String) Resultdata.get("para2");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "720", "244", para2);

                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("1");

                //设置打印区域 名称
                String wasteName = (String) Resultdata.get("wasteName");
                // wasteName and the second QR code are drawn back to back and go out with the
                // single sendCommand below.
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0", "180", "254", wasteName);

                //设置打印区域  二维码
                LabelPrinter.drawCode(LabelPrinter.QR_CODE,
                        "350", "176",
                        "4", "4",
                        brCode
                );


                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("1");
                //设置打印区域 编码
                String wasteCode = (String) Resultdata.get("wasteCode");
                // component, wasteName and wasteCode share 180 as the fourth argument, and their
                // fifth arguments run 166, 254 and 334.
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0", "180", "334", wasteCode);
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机

                LabelPrinter.readResult("4");//从打印机读取结果
                //设置打印区域
                String para3 = (String) Resultdata.get("para3");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "478", "372", para3);

                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("4");
                //设置打印区域
                String para4 = (String) Resultdata.get("para4");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "720", "372", para4);
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("4");//从打印机读取结果

                //设置打印区域
                String para5 = (String) Resultdata.get("para5");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "478", "502", para5);

                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("4");

                //设置打印区域
                String para6 = (String) Resultdata.get("para6");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "720", "502", para6);

                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("4");//从打印机读取结果

                //设置打印区域
                String para7 = (String) Resultdata.get("para7");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "478", "632", para7);
                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("4");//从打印机读取结果

                //设置打印区域
                String para8 = (String) Resultdata.get("para8");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0",
                        "720", "632", para8);


                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机

                LabelPrinter.readResult("1");//从打印机读取结果

                //设置打印区域
                String enterpriseName = (String) Resultdata.get("enterpriseName");
                // enterpriseName and createBy share 680 as the fifth argument; tel and linkMan
                // below share 740.
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0", "220", "680",enterpriseName);


                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("1");
                //设置打印区域
                String createBy = (String) Resultdata.get("createBy");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0", "640", "680", createBy);


                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机
                LabelPrinter.readResult("1");

                //电话
                String tel = (String) Resultdata.get("tel");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0", "230", "740", tel);

                LabelPrinter.sendCommand(LabelPrinter.TEXT_COMMAND); //发送 TEXT 命令到打印机

                LabelPrinter.readResult("1");
                //设置打印区域
                String linkMan = (String) Resultdata.get("linkMan");
                LabelPrinter.drawText(LabelPrinter.TEXT_TYPE, "8", "0", "580", "740", linkMan);

                //设置密度
                LabelPrinter.setDensity("40");

                //打印数据
                LabelPrinter.print();

                //关闭打印机
                LabelPrinter.closePrinter();
                // As in the other layout, true here means only that no call threw.
                isSuccess = true;

                result.success(isSuccess);
            } catch (Exception e) {
                result.success(false);
            }
        } else if (call.method.equals("isEnabledBluetooth")) {
            //判断是否开启蓝牙
            BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
            // Reports whether the default adapter is switched on at this moment; the adapter is
            // looked up anew on every call and nothing is cached.
            boolean isEnabled = false;
            if (blueadapter.isEnabled()) {
                isEnabled = true;
            }

            result.success(isEnabled);
        } else if (call.method.equals("getPadData")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION");
            // With no receiver, registering the filter hands back the last sticky broadcast that
            // matches, or null when none has come.
            Intent receiverIntent = context.registerReceiver(null, filter);
            // getStringExtra also gives null when the broadcast lacks a DATA extra, so Dart
            // receives null both when no broadcast has come and when it carries no payload.
            String DataString = receiverIntent == null ? null : receiverIntent.getStringExtra("DATA");
            result.success(DataString);
        } else if (call.method.equals("isLoadPairedList")) {

            BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();

            Set<BluetoothDevice> bluetoothDevicesSet = blueadapter.getBondedDevices();// 获取到匹配上的蓝牙信息

            // Each bonded device becomes a map with the keys name and address, in the set's
            // iteration order; no bonded devices yields an empty list.
            List<Object> data = new ArrayList<Object>();
            for (BluetoothDevice bluetoothDevice : bluetoothDevicesSet) {

                Map<String, Object> nameAndAddress = new HashMap<String, Object>();
                // getName can return null for a device without a cached name, and that null is
                // sent as is.
                nameAndAddress.put("name", bluetoothDevice.getName());
                nameAndAddress.put("address", bluetoothDevice.getAddress());
                data.add(nameAndAddress);
            }
            result.success(data);
        } else if (call.method.equals("isBluetoothWeight")) {
            // Here data is the device address string, unlike the print branches, where data is a
            // map.
            String address = call.argument("data");
            // Connecting to the scale and waiting for its answer block, so they run on a thread of
            // their own; each reply is posted back to the main thread, where Flutter takes it.
            new Thread(() -> {
                // The three nested catches tell the Dart side where it failed. The outer one covers
                // the address lookup, since getRemoteDevice throws on a malformed address. The middle
                // one covers connecting, the streams, a device with no UUIDs and a scale that sends
                // before it is asked or says nothing within 200 ms; it closes the socket. The inner
                // one covers parsing the reply.
                try {
                    BluetoothAdapter bluetoothAdapter= BluetoothAdapter.getDefaultAdapter();

                    BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);

                    if(bluetoothDevice==null){
                        return;
                    }
                    // Declared outside the try so that the middle catch can close it; it stays
                    // null if failure comes before the socket is created.
                    BluetoothSocket bluetoothSocket = null;
                    try {
                        // The first UUID the device reports picks the RFCOMM service record to
                        // connect to.
                        UUID uuid = bluetoothDevice.getUuids()[0].getUuid();
                        bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                        // connect throws IOException when the link cannot be made, e.g. when the
                        // device is off or out of range, leading to the connection-failure
                        // message.
                        bluetoothSocket.connect(); //连接蓝牙
                        InputStream mmInStream = bluetoothSocket.getInputStream();
                        OutputStream mmOutStream = bluetoothSocket.getOutputStream();

                        if (mmInStream.available() != 0) {
                            throw new IOException("The scale sent data before it was asked");
                        }
                        int a;
                        // The request is seven fixed bytes, the same on every call.
                        byte[] buffer = new byte[7];
                        buffer[0] = 0x05;
                        buffer[0] = 0x05;
                        buffer[1] = 0x00;
                        buffer[2] = 0x00;
                        buffer[3] = 0x02;
                        buffer[4] = 0x01;
                        buffer[5] = 0x08;
                        buffer[6] = 0x06;

                        // flush pushes the request out before the wait starts, so the 200 ms below
                        // counts from sending.
                        mmOutStream.write(buffer);
                        mmOutStream.flush();

                        Thread.sleep(200);
                        // After the pause, only bytes already buffered are read, and available
                        // gives that count.
                        a = mmInStream.available();
                        if (a <= 0) {
                            throw new IOException("The scale did not answer within 200 ms");
                        }
                        // The buffer is resized to exactly that count, so the reply must hold at
                        // least 15 bytes for buffer[13] and buffer[14] below. A shorter reply
                        // throws ArrayIndexOutOfBoundsException into the inner catch and answers
                        // 获取失败.
                        buffer = new byte[a];
                        mmInStream.read(buffer);

                        try {
                            // Adding 0x100 to the unsigned byte forces a nine-digit binary string,
                            // and dropping its first digit leaves exactly eight digits with
                            // leading zeros kept. For 0x05, 0x105 gives 100000101, which becomes
                            // 00000101.
                            String binary = Integer.toBinaryString((buffer[0] & 0xFF) + 0x100).substring(1);
                            String bits = "00000000" + binary;
                            bits = bits.substring(bits.length() - 8);
                            // Characters 6 and 7 of the eight are the byte's two lowest bits: for
                            // 00000101, signChar is 0 and dotChar is 1.
                            char signChar = bits.substring(6, 7).charAt(0);
                            char dotChar = bits.substring(7, 8).charAt(0);

                            // dot reads those two bits as a number from 0 to 3: 0*2 + 1 = 1 for
                            // the example.
                            int dot = Integer.parseInt(signChar + "") * 2 + Integer.parseInt(dotChar + "");
                            for (int i = 0; i < dot; i++) {
                            }


                            String strA;
                            String strB;

                            // 第 14、13 字节组成重量值
                            strA = Integer.toHexString((buffer[14] >> 4) & 0x000F);
                            strB = Integer.toHexString((buffer[14]) & 0x000F);

                            // strA and strB are the high and low hex digits of buffer[14], so m is
                            // that byte read unsigned, 0 to 255, whatever its Java sign. For the
                            // byte 0x81, which is -127 in Java, m is 8*16 + 1 = 129.
                            int m = Integer.parseInt(strA, 16) * 16 + Integer.parseInt(strB, 16);

                            // buffer[14] becomes the high byte, so 0x01 gives 256.
                            if (m > 0) {
                                m = m * 256;
                            }

                            strA = Integer.toHexString((buffer[13] >> 4) & 0x000F);
                            strB = Integer.toHexString((buffer[13]) & 0x000F);

                            // buffer[13] is added as the low byte, so bytes 14 and 13 form an
                            // unsigned 16-bit value: 0x01 and 0x2C give 256 + 44 = 300.
                            m = m + Integer.parseInt(strA, 16) * 16 + Integer.parseInt(strB, 16);
                            if (m < 0) {
                                m = m * -1;
                            }

                            // weight is that count as a double, so 300 becomes 300.0.
                            double weight = Double.parseDouble(Integer.toString(m));


                            strA = Integer.toHexString((buffer[2] >> 4) & 0x000F);
                            strB = Integer.toHexString((buffer[2]) & 0x000F);

                            // type is buffer[2], read unsigned in the same way, 0 to 255.
                            int type = Integer.parseInt(strA, 16) * 16 + Integer.parseInt(strB, 16);

                            // On success, the socket is closed first and then both streams, before
                            // the reply is posted.
                            bluetoothSocket.close();
                            mmOutStream.close();
                            mmInStream.close();

                            // The reply map holds type as an int, weight as a double, success true
                            // and a fixed message; the Flutter codec delivers it as a Dart map.
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("type", type);
                            data.put("weight", weight);// 重量
                            data.put("success", true);
                            data.put("message", "获取成功");
                            new Handler(Looper.getMainLooper()).post(() -> result.success(data));

                        }catch (Exception e){
                            // Reached after a successful connect and read, e.g. for a reply under
                            // 15 bytes. The socket is closed here because the close on the success
                            // path was never reached.
                            bluetoothSocket.close();
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("success", false);
                            data.put("message", "获取失败");
                            new Handler(Looper.getMainLooper()).post(() -> result.success(data));
                        }
                    }catch (Exception e){
                        // Null when getUuids or socket creation failed first, in which case there
                        // is nothing to close.
                        if (bluetoothSocket != null) {
                            bluetoothSocket.close();
                        }
                        // Every failure from the UUID lookup through reading the reply ends with
                        // this one message, so Dart cannot tell those causes apart.
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("success", false);
                        data.put("message", "连接电子称失败，请确保设备已开机！");
                        new Handler(Looper.getMainLooper()).post(() -> result.success(data));
                    }
                }catch (Exception e)    {
                    // Reached when the adapter lookup or getRemoteDevice fails, e.g. on a
                    // malformed address, and also when closing the socket in the middle catch
                    // throws.
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("success", false);
                    data.put("message", "未获取到电子秤设备，请确保蓝牙已经匹配！");
                    new Handler(Looper.getMainLooper()).post(() -> result.success(data));
                }
            }).start();
        }else {
            // Any other method name tells Dart the call is not implemented, which surfaces there
            // as a MissingPluginException.
            result.notImplemented();
        }
    }
}
