package com.quametia.core;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Sends a {@link Request} with {@link Requests#send(Request)}, and holds the parsing helpers for HTTP/1.1 messages, used by {@link HttpRequest}, {@link Response} and {@link ClientRequest}</p>
 *
 * <p>Lines may end in <code>CRLF</code> or in <code>LF</code> alone; the first empty line separates the header block from the body</p>
 *
 * @see HttpRequest
 * @see Response
 */
public class Requests {

    private Requests() {
    }

    /**
     * <p>Sends the request to the host of its URL, at the URL's port or 80, and reads the reply until the server closes the connection</p>
     * <p>A built {@link Request} carries <code>Connection: Close</code>, so the server closes the connection after its response</p>
     *
     * @param request the request to send
     * @return the reply, parsed
     * @throws IOException if the connection fails
     */
    public static Response send(Request request) throws IOException {
        int port = URI.create(request.getUrl()).getPort();
        try (Socket socket = new Socket(request.getAddress(), port == -1 ? 80 : port)) {
            socket.getOutputStream().write(request.toString().getBytes());
            socket.getOutputStream().flush();
            return new Response(new String(socket.getInputStream().readAllBytes()));
        }
    }

    /**
     * @param signature a method followed by a path, e.g. <code>GET/users/42</code>
     * @return the number of path levels, i.e. of '/' in the signature
     */
    static int pathLength(String signature) {
        return (int) signature.chars().filter(c -> c == '/').count();
    }

    /**
     * @param message a whole HTTP message
     * @return the line number of the first empty line, or -1 when the message has none
     */
    static int getBlankLineIndex(String message) {
        String[] lines = message.split("\r?\n", -1);
        for (int i = 0; i < lines.length - 1; i++) {
            if (lines[i].isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param message a whole HTTP message
     * @return its first line, without the line end
     */
    private static String firstLine(String message) {
        return message.split("\r?\n", 2)[0];
    }

    /**
     * @param message a whole HTTP message
     * @return the words of its first line, split at each space
     */
    private static String[] firstLineWords(String message) {
        return firstLine(message).split(" ");
    }

    /**
     * @param request a whole HTTP request
     * @return the method, the first word of the request line
     */
    static String getMethod(String request) {
        return firstLineWords(request)[0];
    }

    /**
     * @param request a whole HTTP request
     * @return the method followed directly by the request target, e.g. <code>GET/users/42</code>
     */
    static String getMethodAndPath(String request) {
        String[] requestLine = firstLineWords(request);
        return requestLine.length > 1 ? requestLine[0] + requestLine[1] : requestLine[0];
    }

    /**
     * @param message a whole HTTP message as bytes
     * @return the header map of the message
     * @see Requests#getHeaders(String)
     */
    static Map<String, String> getHeaders(byte[] message) {
        return getHeaders(new String(message));
    }

    /**
     * @param message a whole HTTP message
     * @return the <code>Name: value</code> lines between the first line and the blank line, or the end of the message
     */
    static Map<String, String> getHeaders(String message) {
        Map<String, String> headers = new LinkedHashMap<>();
        String[] lines = message.split("\r?\n", -1);
        for (int i = 1; i < lines.length && !lines[i].isEmpty(); i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /**
     * @param message        a whole HTTP message
     * @param blankLineIndex the line number of its first empty line
     * @return the text after that line, or <code>null</code> when the index is negative
     */
    static String getBody(String message, int blankLineIndex) {
        if (blankLineIndex < 0) {
            return null;
        }
        int start = 0;
        for (int line = 0; line <= blankLineIndex; line++) {
            start = message.indexOf('\n', start) + 1;
        }
        return message.substring(start);
    }

    /**
     * @param message the bytes of an HTTP request received so far
     * @return whether they hold the blank line after the headers and as many body bytes as a <code>Content-Length</code> header gives
     */
    static boolean isComplete(byte[] message) {
        String text = new String(message);
        int blankLineIndex = getBlankLineIndex(text);
        if (blankLineIndex < 0) {
            return false;
        }
        String length = getHeaders(text).get("Content-Length");
        int headBytes = text.substring(0, text.length() - getBody(text, blankLineIndex).length()).getBytes().length;
        return length == null || !length.matches("\\d{1,9}") || message.length - headBytes >= Integer.parseInt(length);
    }

    /**
     * @param message a whole HTTP message
     * @return the text after the first empty line, or <code>null</code> when the message has none
     */
    static String getBody(String message) {
        return getBody(message, getBlankLineIndex(message));
    }

    /**
     * @param request a whole HTTP request
     * @return each <code>name=value</code> of the <code>Cookie</code> header as it was sent, empty without that header
     */
    static List<String> getCookies(String request) {
        List<String> cookies = new ArrayList<>();
        String header = getHeaders(request).get("Cookie");
        if (header != null) {
            for (String cookie : header.split(";")) {
                if (!cookie.isBlank()) {
                    cookies.add(cookie.trim());
                }
            }
        }
        return cookies;
    }

    /**
     * @param request a whole HTTP request
     * @return the cookies of {@link Requests#getCookies(String)}, split at their first '='
     */
    static Map<String, String> cookieMap(String request) {
        Map<String, String> cookies = new LinkedHashMap<>();
        for (String cookie : getCookies(request)) {
            String[] pair = cookie.split("=", 2);
            cookies.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return cookies;
    }

    /**
     * @param response a whole HTTP response
     * @return the version, the first word of the status line
     */
    static String getVersion(String response) {
        return firstLineWords(response)[0];
    }

    /**
     * @param response a whole HTTP response
     * @return the whole status line, e.g. <code>HTTP/1.1 404 Not Found</code>
     */
    static String getStatus(String response) {
        return firstLine(response);
    }
}
