/*
 * Test helpers that speak raw HTTP to a local server and split off the body of its answer.
 */
package io.github.obvitix.narin;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends a raw request to a Narin server on this
 * machine and reads its whole answer
 */
public class TestClient {

    public static String send(int port, String request) throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            // readAllBytes returns once the server closes the socket, which it does after one
            // response.
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String get(int port, String target, String... headers) throws IOException {
        // Each extra header must end in \r\n; the final \r\n closes the header block.
        return send(port, "GET " + target + " HTTP/1.1\r\nHost: localhost\r\n" + String.join("", headers) + "\r\n");
    }

    public static String body(String response) {
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }
}
