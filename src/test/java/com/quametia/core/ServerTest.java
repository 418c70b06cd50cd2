package com.quametia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerTest {

    static Server server;

    @BeforeAll
    static void startServer() {
        server = new Server(0, 2, 4, "127.0.0.1");
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stopServer();
    }

    /** Sends the text on a new connection to the server and reads until the server closes it */
    static String exchange(Server target, String request) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", target.listener.socket.getLocalPort())) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            InputStream input = socket.getInputStream();
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void servesExactPathAndClosesConnection() throws IOException {
        String reply = exchange(server, "GET /hello HTTP/1.1\r\nHost: localhost\r\n\r\n");

        assertTrue(reply.startsWith("HTTP/1.1 200 OK\n"), reply);
        assertTrue(reply.contains("\nContent-Type: text/plain\n"), reply);
        assertTrue(reply.endsWith("\n\nhello"), reply);
    }

    @Test
    void handlerReceivesPathVariable() throws IOException {
        assertTrue(exchange(server, "GET /users/42 HTTP/1.1\r\n\r\n").endsWith("\n\nuser [42]"));
        assertTrue(exchange(server, "GET /users/s HTTP/1.1\r\n\r\n").endsWith("\n\nuser [s]"));
    }

    @Test
    void handlerReceivesBodyHeaderAndCookies() throws Exception {
        String reply = exchange(server, "POST /echo HTTP/1.1\r\nX-Name: Ada\r\nCookie: session=abc; theme=dark\r\n"
                + "Content-Length: 7\r\n\r\npayload");

        assertTrue(reply.startsWith("HTTP/1.1 201 Created\n"), reply);
        assertTrue(reply.endsWith("\n\nPOST payload Ada [session=abc, theme=dark] abc"), reply);

        // The body arrives after the headers, in a second write
        try (Socket socket = new Socket("127.0.0.1", server.listener.socket.getLocalPort())) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write("POST /echo HTTP/1.1\r\nContent-Length: 5\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            Thread.sleep(200);
            socket.getOutputStream().write("later".getBytes(StandardCharsets.UTF_8));
            reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply.endsWith("\n\nPOST later null [] null"), reply);
        }
    }

    @Test
    void unknownPathGivesNotFound() throws IOException {
        assertEquals("HTTP/1.1 404 Not Found\n\n", exchange(server, "GET /nothing HTTP/1.1\r\n\r\n"));
        assertEquals("HTTP/1.1 404 Not Found\n\n", exchange(server, "PUT /hello HTTP/1.1\r\n\r\n"));
        assertEquals("HTTP/1.1 404 Not Found\n\n", exchange(server, "GET /hellox HTTP/1.1\r\n\r\n"));
    }

    @Test
    void failingHandlerGivesInternalServerErrorAndServerKeepsServing() throws IOException {
        assertEquals("HTTP/1.1 500 Internal Server Error\n\n", exchange(server, "GET /fail HTTP/1.1\r\n\r\n"));
        assertTrue(exchange(server, "GET /hello HTTP/1.1\r\n\r\n").endsWith("hello"));
    }

    @Test
    void emptyOrCutOffConnectionLeavesServerServing() throws Exception {
        new Socket("127.0.0.1", server.listener.socket.getLocalPort()).close();
        assertTrue(exchange(server, "GET /hello HTTP/1.1\r\n\r\n").endsWith("hello"));

        // A client that resets the connection before its request is whole: the request is dropped
        TestManager.slowStarted = new CountDownLatch(1);
        try (Socket cut = new Socket("127.0.0.1", server.listener.socket.getLocalPort())) {
            cut.getOutputStream().write("GET /slow HTTP/1.1\r\n".getBytes(StandardCharsets.UTF_8));
            Thread.sleep(200);
            cut.setSoLinger(true, 0);
        }
        assertTrue(exchange(server, "GET /hello HTTP/1.1\r\n\r\n").endsWith("hello"));
        assertFalse(TestManager.slowStarted.await(500, TimeUnit.MILLISECONDS));
    }

    @Test
    void sendParsesReplies() throws IOException {
        String url = "http://127.0.0.1:" + server.listener.socket.getLocalPort();

        Response hello = Requests.send(Request.builder().GET().URL(url + "/hello").build());
        assertEquals("HTTP/1.1", hello.getVersion());
        assertTrue(hello.toString().startsWith("HTTP/1.1 200 OK\n"), hello.toString());
        assertEquals("text/plain", hello.getHeaders().get("Content-Type"));
        assertEquals("hello", hello.getBody());

        Response echo = Requests.send(Request.builder().POST().URL(url + "/echo").header("X-Name", "Ada").body("data").build());
        assertEquals("POST data Ada [] null", echo.getBody());

        Response missing = Requests.send(Request.builder().GET().URL(url + "/nothing").build());
        assertEquals("HTTP/1.1 404 Not Found\n\n", missing.toString());
        assertEquals("", missing.getBody());
    }

    @Test
    void stopSendsPendingResponsesAndEndsRespondent() throws Exception {
        Server stopping = new Server(0, 1, 2, "127.0.0.1");
        stopping.start();
        int port = stopping.listener.socket.getLocalPort();
        TestManager.slowStarted = new CountDownLatch(1);
        try (Socket running = new Socket("127.0.0.1", port); Socket reading = new Socket()) {
            running.setSoTimeout(5000);
            running.getOutputStream().write("GET /slow HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            assertTrue(TestManager.slowStarted.await(5, TimeUnit.SECONDS));
            // A connection whose request is still being read when the server is stopped
            reading.connect(running.getRemoteSocketAddress());
            reading.setSoTimeout(5000);
            Thread.sleep(200);

            stopping.stopServer();
            reading.getOutputStream().write("GET /hello HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8));

            assertTrue(new String(reading.getInputStream().readAllBytes(), StandardCharsets.UTF_8).endsWith("hello"));
            String reply = new String(running.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply.startsWith("HTTP/1.1 200 OK\n") && reply.endsWith("slow"), reply);
        }
        stopping.respondent.join(5000);
        assertFalse(stopping.respondent.isAlive());
    }
}
