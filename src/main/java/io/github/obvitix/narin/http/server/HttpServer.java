/*
 * Serves HTTP/1.1 over plain sockets. start binds the port and runs an accept loop on its own
 * thread, handing each connection to a fixed thread pool. There, handle reads one request through
 * read and readLine, gets the Router's response or the parse error's JSON response, writes it and
 * closes the socket.
 */
package io.github.obvitix.narin.http.server;

import io.github.obvitix.narin.http.HttpHeader;
import io.github.obvitix.narin.http.HttpPath;
import io.github.obvitix.narin.http.HttpRequest;
import io.github.obvitix.narin.http.HttpRequestMethod;
import io.github.obvitix.narin.http.HttpRequestParam;
import io.github.obvitix.narin.http.HttpResponse;
import io.github.obvitix.narin.http.HttpStatusCode;
import io.github.obvitix.narin.http.HttpVersion;
import io.github.obvitix.narin.http.exception.HttpException;
import io.github.obvitix.narin.router.Router;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * Socket server that reads HTTP requests
 * and writes the router's responses
 *
 */
public class HttpServer {

    private final int    port;
    private final int    threadPoolSize;
    private final Router router;

    /**
     *
     * Binds the port, then accepts connections on
     * its own thread until the process ends, each
     * one handled on the thread pool
     *
     * @throws UncheckedIOException if the port
     * cannot be bound
     */
    public void start() {
        ServerSocket serverSocket;
        try {
            // Binding happens on the caller's thread, so a port that is already taken makes start
            // itself throw, not the background thread.
            serverSocket = new ServerSocket(this.port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // At most threadPoolSize connections are handled at once; the rest wait in the pool's
        // queue.
        ExecutorService threadPool = Executors.newFixedThreadPool(this.threadPoolSize);

        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    threadPool.execute(() -> handle(socket));
                } catch (IOException ignored) {
                    // a connection that failed to open is dropped
                }
            }
        }, "narin-http-server").start();
    }

    private void handle(Socket socket) {
        // Closing the socket after the response ends the connection, which is what lets a client
        // read until end of stream.
        try (socket) {
            HttpResponse response;
            try {
                HttpRequest request = read(socket);
                // A client that closed without sending a line gets no response.
                if (request == null) return;
                response = this.router.route(request);
            } catch (HttpException e) {
                response = e.getResponse();
            }
            response.send(socket.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /**
     * @return the request read from the socket,
     * or null if the client sent nothing
     */
    private static HttpRequest read(Socket socket) throws IOException, HttpException {
        // One buffered stream serves the whole request: body bytes may already sit in its buffer
        // after the headers, so they must be read from it, not from the socket.
        InputStream input = new BufferedInputStream(socket.getInputStream());
        String requestLine = readLine(input);
        if (requestLine == null) return null;

        String[] parts = requestLine.split(" ");
        HttpRequest request = new HttpRequest();
        // The method is parsed before the part count is checked, so its error is the one reported
        // for a line that is wrong in both ways.
        request.setMethod(HttpRequestMethod.parse(parts[0]));
        if (parts.length != 3) {
            throw new HttpException("Request line '" + requestLine + "' does not have 3 parts", HttpStatusCode.BAD_REQUEST);
        }
        request.setVersion(new HttpVersion(parts[2]));

        // Limit 2 keeps any later '?' inside the query; e.g. /api/query?n=41 gives path /api/query
        // and query n=41, while a bare trailing '?' sets no params.
        String[] target = parts[1].split("\\?", 2);
        request.setPath(new HttpPath(target[0]));
        if (target.length == 2 && !target[1].isEmpty()) {
            request.setGetParams(HttpRequestParam.parseMultiple(target[1]));
        }

        ArrayList<HttpHeader> headers = new ArrayList<>();
        String line;
        while ((line = readLine(input)) != null && !line.isEmpty()) {
            headers.add(HttpHeader.parse(line));
        }
        request.setHeaders(headers);

        String contentLength = request.getHeader("Content-Length");
        // Without Content-Length the body is empty; readNBytes returns fewer bytes if the stream
        // ends first.
        request.setBody(contentLength == null ? new byte[0] : input.readNBytes(Integer.parseInt(contentLength.trim())));

        String contentType = request.getHeader("Content-Type");
        // startsWith also accepts a type carrying parameters such as a charset; an empty form body
        // leaves the post params unset.
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded") && request.getBody().length > 0) {
            request.setPostParams(HttpRequestParam.parseMultiple(request.bodyAsString()));
        }

        request.setClientAddress(socket.getInetAddress());
        return request;
    }

    /**
     * @return the line without its ending
     * (\r\n or \n), or null at the end
     * of the stream
     */
    private static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int read;
        while ((read = input.read()) != -1 && read != '\n') {
            line.write(read);
        }
        // A blank line gives an empty string, which ends the headers; null comes only when the
        // stream ends before any byte, so a last line lacking a newline is still returned.
        if (read == -1 && line.size() == 0) return null;

        String text = line.toString(StandardCharsets.UTF_8);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    public HttpServer(final int port, final int threadPoolSize, final Router router) {
        this.port = port;
        this.threadPoolSize = threadPoolSize;
        this.router = router;
    }
}
