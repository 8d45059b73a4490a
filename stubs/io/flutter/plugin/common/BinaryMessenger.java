// Stand-in for Flutter's BinaryMessenger (the host program's, not served by the registries here):
// a channel sets its handler on it by the channel's name.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sets the channel's handler, or removes it when handler is null. */
    void setMessageHandler(String channel, Object handler);
}
