// Stand-in for the Flutter engine (the host program, not served by the registries here): it holds
// the Dart executor through which the Dart side and the plugins' channels meet.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
