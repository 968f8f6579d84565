package unnamed;

/** Stand-in for Flutter's MethodCallHandler: handles one call that Dart makes on a channel. */
public interface tj {
    void g(fj call, MethodResult result);
}
