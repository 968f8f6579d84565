package unnamed;

/** Stand-in for Flutter's MethodChannel.Result: {@code d} answers, {@code b} is not implemented. */
public interface MethodResult {
    /**
     * Lacks Flutter's error method.
     */
    void d(Object result);

    void b();
}
