package standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AV receiver (a device): a TCP server on a free port of this machine that keeps
 * power, volume, mute, input and tuner preset and answers the receiver protocol from that state.
 * Point the app at it with {@code flutter.device_host} 127.0.0.1 and {@code flutter.device_port}.
 */
public final class ReceiverStandIn implements Closeable {

    public volatile boolean power = true;
    /**
     * No command here changes this; only ?M reads it, unlike a receiver, whose mute can be
     * switched.
     */
    public volatile boolean muted;
    public volatile int volume = 80;
    public volatile int input = 4;
    public volatile int preset = 1;
    /** Every command received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

    public ReceiverStandIn() throws IOException {
        Thread thread = new Thread(this::serve, "receiver-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                StringBuilder command = new StringBuilder();
                for (int c = in.read(); c >= 0; c = in.read()) {
                    if (c == '\r') {
                        out.write((answer(command.toString()) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        command.setLength(0);
                    } else if (c != '\n') {
                        command.append((char) c);
                    }
                }
            } catch (IOException e) {
                // The client went away or the stand-in was closed.
            }
        }
    }

    private synchronized String answer(String command) {
        received.add(command);
        switch (command) {
            case "PO": power = true; break;
            case "PF": power = false; break;
            case "VU": volume = Math.min(185, volume + 1); break;
            case "VD": volume = Math.max(0, volume - 1); break;
            case "TPI": preset++; break;
            case "TPD": preset = Math.max(1, preset - 1); break;
            default:
                if (command.matches("\\d\\dFN")) {
                    input = Integer.parseInt(command.substring(0, 2));
                }
        }
        switch (command) {
            case "?P": case "PO": case "PF": return "PWR" + (power ? 0 : 1);
            case "?V": case "VU": case "VD": return String.format("VOL%03d", volume);
            case "?M": return "MUT" + (muted ? 0 : 1);
            case "TPI": case "TPD": return String.format("PRA%02d", preset);
            default: return command.equals("?F") || command.endsWith("FN") ? String.format("FN%02d", input) : "E04";
        }
    }
}
