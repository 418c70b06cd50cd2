package com.quametia.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a continuous connection accepting thread, which places the accepted connections into a queue for further processing
 */

/**
 * <p>Class that extends {@link Thread}, with the server socket bound to the port and address defined in <code>Listener's</code> constructor</p>
 * <p>This class works on connection requests immediately calling {@link ServerSocket#accept()} and passing the accepted sockets on</p>
 * <p>Should the {@link ServerSocket} fail to be created, then this is reported in the <i>log</i> and the application exits.</p>
 * <p>The {@link Listener} keeps listening, as long as <code>Listener.running</code> does not change via external activity</p>
 * @see Server
 * @see Wrapper
 * @see Respondent
 */

class Listener extends Thread {

    /**
     * <p>Represents the listening socket, with a backlog of up to <code>Integer.MAX_VALUE</code> pending connection requests</p>
     * <p>It is bound to the port stored in {@link Listener#port}</p>
     */
    ServerSocket socket;
    /**
     * <p>Represents the queue we should place accepted Sockets to</p>
     */
    private BlockingQueue<Socket> requestQueue;
    /**
     * <p><i>Represents</i> the port that {@link Listener#socket} is bound to</p>
     */
    private int port;
    /**
     * Logger for the messages of this listener
     */
    private Logger logger;
    /**
     * <p>Parameter determining whether the underlying {@link Listener} should continue listening for connection requests by <i>executing</i> {@link Listener#run()}</p>
     */
    boolean running;

    /**
     * <p>Creates a new {@link Listener}, with the to-be-used port</p>
     *
     * @param port port that the {@link Listener#socket} should listen for connection requests with
     */
    public Listener(int port, BlockingQueue<Socket> acceptedRequestQueue, String domainName) {
        logger = LoggerFactory.getLogger(this.getClass());
        this.port = port;
        running = true;
        try {
            /* Since default backlog is 50 start this with max integer value of 2^31-1 */
            socket = new ServerSocket(port, Integer.MAX_VALUE, InetAddress.getByName(domainName));
        } catch (IOException e) {
            logger.debug("Invalid address, cannot start QuameTia");
            // Any failure to bind, including a port already in use, ends the JVM from inside the
            // constructor, before any thread is started.
            System.exit(420);
        }
        requestQueue = acceptedRequestQueue;
    }

    /**
     * <p>Starts this {@link Listener} as a daemon thread, should this {@link Listener} throw an uncaught exception, then it is logged and the application exits</p>
     *
     * @see java.lang.Thread#start()
     */
    @Override
    public synchronized void start() {
        // As a daemon, the listener never keeps the JVM alive; the handler set here replaces any
        // handler assigned before start().
        setDaemon(true);
        setUncaughtExceptionHandler(ExceptionHandlers.stopHandler());
        super.start();
        // The banner is printed after super.start(), so the thread may already be accepting
        // connections by then.
        System.out.println("\n=== Listener started ===\n");
    }

    /**
     * @return the current {@link Listener} port
     */
    public int getPort() {
        return port;
    }

    /**
     * <p>Continuously listens for new incoming connections via <code>TCP</code> and saves them to the accepted-requests queue, until server logic removes them for processing</p>
     * <p>Should there be an {@link IOException} or {@link InterruptedException}, then its message is logged and listening continues</p>
     *
     * @see ServerSocket#accept()
     */
    @Override
    public void run() {
        while (running) {
            try {
                // accept() blocks until a client connects; put() waits only when the queue is
                // full, which cannot happen with the unbounded queue Server supplies.
                requestQueue.put(socket.accept());
            } catch (IOException | InterruptedException e) {
                // Failures are logged at debug level and the loop keeps accepting, so a single bad
                // connection does not stop the listener.
                logger.debug(e.getMessage());
            }
        }
    }
}
