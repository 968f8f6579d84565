package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's FlutterActivity (Flutter's Android embedding is not served). On create it
 * calls {@link #configureFlutterEngine()}, where the app registers its method channels, like the
 * real configureFlutterEngine; the Dart side (the example and the tests) reaches them by name in
 * {@link #channels}.
 */
public class BaseActivity extends Activity {

    public final Map<String, MethodChannel> channels = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine();
    }

    /**
     * Takes no engine here, unlike Flutter's, which receives the FlutterEngine.
     */
    public void configureFlutterEngine() {
    }
}
