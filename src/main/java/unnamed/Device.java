/*
 * Opens a new TCP connection for each command, writes the command in ASCII ending with a carriage
 * return, and reads reply lines until one carries the awaited prefix; power builds on send. A
 * failure, a timeout or a closed stream gives null, so callers see either an answer or nothing.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The chosen receiver, and the one place that talks to it. */
public final class Device {

    public final String name;
    public final String host;
    public final int port;

    public Device(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    /**
     * Sends one command and answers the first line that starts with the awaited prefix, or null
     * when the receiver can't be reached or gives no such answer within 3 s.
     */
    public String send(String command, String prefix) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
            // Each read waits up to 3 s; a silent receiver makes readLine throw
            // SocketTimeoutException, an IOException, which ends in null.
            socket.setSoTimeout(3000);
            socket.getOutputStream().write((command + "\r").getBytes(StandardCharsets.US_ASCII));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            // Lines without the prefix, such as other status reports, are skipped.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException e) {
            // Unreachable: answered as null.
        }
        return null;
    }

    /** Sends a power command ({@code ?P}, {@code PO} or {@code PF}) and answers the state it reports. */
    public PowerState power(String command) {
        String answer = send(command, "PWR");
        // Only PWR0 means on; PWR1 or any other PWR line counts as off, and no answer counts as
        // UNREACHABLE.
        return answer == null ? PowerState.UNREACHABLE : answer.equals("PWR0") ? PowerState.ON : PowerState.OFF;
    }
}
