package com.quametia.core;

import com.quametia.handle.HttpStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a handler for handling requests, that have incoming data with properties specified by HTTP/1.1 protocol
 */

/**
 * <p>Objects of this class represent server-side, are returned by running {@link ClientRequest#call()} and define actual behaviour for functional <i>requests</i> received by the server.</p>
 *
 * <p>Holds a reference to the actual incoming <code>client-connection</code>, from which the incoming <code>data</code> gets extracted, and the <code>response</code> gets sent from</p>
 *
 * @see java.util.concurrent.Callable
 * @see Wrapper
 * @see AutoCloseable
 * @see Respondent
 */

class ClientRequest implements Callable<ClientRequest>, AutoCloseable {

    /**
     * <p>Represents the incoming connection, that the <code>messaging</code> occurs over via HTTP/1.1 protocol</p>
     *
     * @see HttpRequest
     * @see Response
     * @see Listener
     * @see Server
     */
    private Socket connection;
    /**
     * <p>Contains the handling functionality in for of a {@link HttpRequest} object</p>
     */
    private HttpRequest httpRequest;
    /**
     * The mappings to be used in deciding which Java method should react to an incoming request.
     */
    static Map<String, Method> requestMappings;

    /**
     * <p>Represents the incoming data from the {@link ClientRequest#connection}</p>
     */
    private byte[] receivedBytes;
    /**
     * <p>Represents outgoing data to the {@link ClientRequest#connection}</p>
     */
    private Response response;
    /**
     * Represents an {@link InputStream} associated with the {@link ClientRequest#connection} socket.
     */
    private InputStream input;
    /**
     * Represents an {@link OutputStream} associated with the {@link ClientRequest#connection} socket.
     */
    private OutputStream output;

    /**
     * <p>Creates a new <code>{@link ClientRequest} object</code>, from the <i>received-bytes</i> of a {@link Socket} <i>connection</i>.</p>
     *
     * @param socket - the incoming over-the-network <i>connection</i>
     */
    ClientRequest(Socket socket) throws IOException {
        // The streams are fetched once here and reused by readRequest and sendResponse; Socket
        // throws IOException at this point if the socket is already closed or not connected.
        connection = socket;
        input = connection.getInputStream();
        output = connection.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        connection.close();
    }

    /**
     * <p>Reads the <i>bytes</i> received over the defined <i>connection</i> from the client</p>
     * <p>Blocks until the first byte arrives on the stream, then reads until the whole request has arrived or the client closes its side; a connection closed before sending anything yields no bytes</p>
     *
     * @throws IOException
     * @see java.io.InputStream#available()
     * @see java.io.InputStream#read(byte[], int, int)
     * @see java.net.Socket#getInputStream()
     */
    public void readRequest() throws IOException {
        // Blocks until the client sends at least one byte; -1 means the peer closed without
        // sending anything, and the resulting empty array makes the HttpRequest constructor in
        // call() throw InvalidRequestException.
        int first = input.read();
        if (first == -1) {
            receivedBytes = new byte[0];
            return;
        }
        // The bytes already buffered at this moment are read first; the loop below reads the rest.
        int receivedCount = input.available();
        // One extra slot holds the byte already consumed by read(); e.g. 99 available bytes give a
        // 100-byte array.
        byte[] availableBytes = new byte[receivedCount + 1];
        availableBytes[0] = (byte) first;
        int read = receivedCount > 0 ? input.read(availableBytes, 1, receivedCount) : 0;
        // read may return fewer than receivedCount, or -1 at end of stream; the copy keeps the
        // first byte plus what was actually read, e.g. 99 requested and 60 read gives 61 bytes.
        receivedBytes = Arrays.copyOf(availableBytes, 1 + Math.max(read, 0));
        // Reads on until the blank line after the headers and a body of Content-Length bytes have
        // arrived, or until the client closes its side.
        byte[] more = new byte[8192];
        while (!Requests.isComplete(receivedBytes) && (read = input.read(more)) != -1) {
            receivedBytes = Arrays.copyOf(receivedBytes, receivedBytes.length + read);
            System.arraycopy(more, 0, receivedBytes, receivedBytes.length - read, read);
        }
    }

    /**
     * Sends the <i>response</i> in the {@link ClientRequest}, converting the {@link Response} into a <code>String</code> and sending it over the regular <i>connection</i>
     *
     * @throws IOException          if underlying I/O operations fail
     * @throws InterruptedException declared for callers, not thrown by the current implementation
     * @see ClientRequest#response
     * @see java.net.Socket#getOutputStream()
     * @see java.io.OutputStream#write(byte[])
     */
    public void sendResponse() throws IOException, InterruptedException {
        // getBytes() encodes with the platform default charset.
        output.write(response.toString().getBytes());
    }

    /**
     * <p>Uses Java <i>reflection</i> and the <i>path</i> of this {@link ClientRequest#httpRequest} to invoke a correct method that will handle it and return a corresponding {@link Response}</p>
     *
     * @throws IllegalAccessException    if this <code>Method</code> object is enforcing Java language access control and this Method object is inaccessible
     * @throws InvocationTargetException if the underlying method throws an exception
     * @throws InstantiationException    if creating the mapped functional interface <code>Object</code> for invoking the <i>handling-method</i> fails
     * @return the {@link Response} returned from the mapped <i>handling-method</i> or <i>not found</i> when no mapping matches
     * @see Response
     * @see Method#invoke(Object, Object...)
     * @see com.quametia.annotate.ResourceManager
     * @see com.quametia.annotate.ResourcePath
     */
    private Response invokeImplementedMethod() throws IllegalAccessException, InvocationTargetException, InstantiationException {
        final String handlingSignature = httpRequest.getHandlingSignature();

        // An exact match on the method-and-path signature is tried first; the pattern search below
        // runs only when it fails.
        Method handlingMethod = requestMappings.get(handlingSignature);
        List<String> contextVariables = new ArrayList<>();
        if (handlingMethod == null) {
            /* Fall back to mappings with the same path length whose pattern matches, collecting the path variables its groups capture */
            Optional<Map.Entry<String, Method>> optional = requestMappings.entrySet().stream()
                                                                          .filter(kv -> Requests.pathLength(kv.getKey()) == Requests.pathLength(handlingSignature))
                                                                          .filter(kv -> {
                                                                              // Each mapping key is compiled as a regular
                                                                              // expression, so metacharacters in a key act as
                                                                              // pattern syntax, and matches() needs the whole
                                                                              // signature, up to a query, to match it.
                                                                              Pattern methodPattern = Pattern.compile(kv.getKey() + "(?:\\?.*)?");
                                                                              Matcher matcher = methodPattern.matcher(handlingSignature);
                                                                              boolean found = matcher.matches();
                                                                              if (found) {
                                                                                  // Groups are appended only for the matching entry;
                                                                                  // the stream is sequential and findFirst stops at
                                                                                  // the first match, so only that entry's path
                                                                                  // variables are collected, in signature order.
                                                                                  for (int group = 1; group <= matcher.groupCount(); group++) {
                                                                                      contextVariables.add(matcher.group(group));
                                                                                  }
                                                                              }
                                                                              return found;
                                                                          }).findFirst();
            if (optional.isEmpty()) {
                // When no mapping matches, the client gets 404 Not Found.
                return Response.builder().status(HttpStatus.NOT_FOUND).build();
            }
            handlingMethod = optional.get().getValue();
        }

        Class<?> declaringClass = handlingMethod.getDeclaringClass();
        Parameter[] parameters = handlingMethod.getParameters();
        Constructor<?> defaultConstructor = null;
        try {
            // getConstructor finds only a public no-argument constructor; without one
            // defaultConstructor stays null.
            defaultConstructor = declaringClass.getConstructor();
        } catch (NoSuchMethodException ignored) {
            /* the declaring class has no public no-argument constructor */
        }

        // A one-parameter handler receives the request and the collected path variables; a handler
        // with any other parameter count is invoked with no arguments.
        if (parameters.length == 1) {
            // A new instance of the declaring class is created for every request, so instance
            // fields are never shared between requests.
            return (Response) handlingMethod.invoke(defaultConstructor.newInstance(), new IncomingRequest(httpRequest, contextVariables));
        }

        return (Response) handlingMethod.invoke(defaultConstructor.newInstance());
    }

    /**
     * <p>Converts the bytes received from the {@link ClientRequest#connection} into a <i>standalone</i> {@link HttpRequest} or <i>http-request</i></p>
     * <p>Extracts the <i>path</i> of the incoming request to call a correct method from the <code>endpoints</code> annotated by {@link com.quametia.annotate.ResourcePath}</p>
     * <p>An <i>appropriate response</i> arises from execution of above procedures, is constructed and passed to {@link ClientRequest#response}, which is sent as feedback to the clients over-the-network connection, using {@link ClientRequest#sendResponse()}</p>
     *
     * @return <i>this object</i> with processed response, setting it for sending
     * @see java.util.concurrent.Callable#call()
     * @see HttpRequest
     */
    @Override
    public ClientRequest call() {
        try {
            // Decoded with the platform default charset; InvalidRequestException for an empty
            // request is unchecked and not caught here, so it leaves call() and reaches
            // Future.get() as an ExecutionException.
            httpRequest = new HttpRequest(new String(receivedBytes));
            response = invokeImplementedMethod();
            return this;
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            // The handler threw or could not be made or invoked: answer with internal server error.
            e.printStackTrace();
            response = Response.builder().status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
        return this;
    }
}
