// Stand-in for the serial port SDK's listener type (a device's SDK, which the registries here don't
// serve).
package serial;

public interface SerialDataListener {

    /** One chunk read from the port. */
    void onDataReceived(String data);
}
