/*
 * Records which answer a channel handler gave to one call (success value, error code or
 * not-implemented) for a test to inspect afterward; the error's message and details are dropped.
 */
package app.serial.printer;

import io.flutter.plugin.common.MethodChannel.Result;

/** What the Dart side's future gets for one call on the warehouse channel. */
class Reply implements Result {
    Object value;
    String errorCode;
    boolean notImplemented;

    @Override
    public void success(Object result) {
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.errorCode = errorCode;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
    }

    @Override
    public String toString() {
        // Not-implemented outranks an error code, which outranks the value; with no answer at all
        // this prints null.
        return notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode : String.valueOf(value);
    }
}
