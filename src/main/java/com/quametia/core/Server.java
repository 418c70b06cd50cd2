package com.quametia.core;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a server with logic for handling of incoming requests
 * <p>
 * Can be constructed of multiple {@link ClientRequest} objects
 *
 * @see ClientRequest
 */

/**
 * <p>Defines the actual server for application. Essential information necessary for the server configuration is specified by the fields in this top-level class.</p>
 * <p>The server consists of a {@link Listener} accepting connections, a {@link Wrapper} turning them into {@link ClientRequest} tasks, a thread pool executing those tasks and a {@link Respondent} sending the responses.</p>
 *
 * @see ClientRequest
 * @see Listener
 * @see Wrapper
 * @see Respondent
 */

public class Server extends Thread {

    /**
     * <p><i>Immutable</i> host name or address this server binds to</p>
     */
    final String domainName;
    /**
     * <p>The port this server listens on</p>
     */
    final int port;
    /**
     * <p>Represents the <code>connection accepting thread</code> of this server, which passes new {@link Socket} objects to {@link Server#connections}</p>
     *
     * @see Listener
     */
    Listener listener;
    /**
     * <p>Represents the wrapper thread, about to handle the processing of all accepted socket connection requests</p>
     *
     * @see Wrapper
     */
    Wrapper wrapper;

    /**
     * <p>Represents what sends the final responses for ended requests that are put on hold in the {@link BlockingQueue} of {@link Future} entries to this</p>
     *
     * @see Respondent
     */
    Respondent respondent;

    /**
     * <p>Represents the maximum size of the thread pool handling <code>client-connections</code> with this {@link Server}</p>
     */
    private static int maxThreadPool;

    /**
     * <p>Represents the queue between the {@link Listener} thread and the rest of the asynchronous classes</p>
     *
     * @see Listener
     */
    BlockingQueue<Socket> connections;

    /**
     * <p>Represents a thread pool so that there is always at most {@link Server#maxThreadPool} of the {@link ClientRequest} objects running in parallel</p>
     *
     * @see ThreadPoolExecutor
     */
    private ExecutorService scheduler;
    /**
     * <p>Represents the queue of {@link ClientRequest} objects waiting to be submitted to {@link Server#scheduler}</p>
     * <p>This queue is filled by {@link Wrapper}</p>
     *
     * @see com.quametia.core.Server#run()
     */
    BlockingQueue<ClientRequest> tasks;

    /**
     * <p>Represents a queue for those requests, that have been submitted for execution, as <i>Future</i> objects</p>
     * <p>This queue is consumed by {@link Respondent}</p>
     *
     * @see com.quametia.core.Server#run()
     */
    BlockingQueue<Future<ClientRequest>> finishedTasks;

    /**
     * <p>Initializes and constructs a {@link Server} by creating instances of necessary classes and preparing the {@link Server} to be started trough {@link Server#start()} -method</p>
     *
     * @param port          the port to which the server should listen connections i.e. accept them, and pass them to queue handled by {@link Wrapper}
     * @param minThreadPool minimum amount of threads to lazily provide to the {@link ClientRequest} objects
     * @param maxThreadPool maximum number of concurrent handlers for {@link ClientRequest} objects
     * @param domainName    host name or address to bind the listener to
     * @see ExceptionHandlers
     * @see ClientRequest
     */
    public Server(int port, int minThreadPool, int maxThreadPool, String domainName) {
        // Registered first, so retry handlers rebuild threads for this Server; a second Server is
        // ignored by ExceptionHandlers.
        ExceptionHandlers.initialize(this);
        // Static, so the last constructed Server sets the value Wrapper replacements read through
        // getMaxThreadPool().
        Server.maxThreadPool = maxThreadPool;
        this.port = port;
        this.domainName = domainName;
        connections = new LinkedBlockingQueue<>();
        tasks = new LinkedBlockingQueue<>();
        finishedTasks = new LinkedBlockingQueue<>();
        // With an unbounded work queue ThreadPoolExecutor adds threads beyond the core size only
        // when the queue is full, which never happens, so at most minThreadPool tasks run at once;
        // the 5 ms keep-alive applies only to threads above the core.
        scheduler = new ThreadPoolExecutor(minThreadPool, maxThreadPool,
                5L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        // Exceptions thrown inside submitted tasks are stored in their Futures and
                        // never reach this handler.
                        thread.setUncaughtExceptionHandler(ExceptionHandlers.logHandler());
                        return thread;
                    }
                });
        wrapper = new Wrapper(connections, tasks, maxThreadPool);
        // The Listener constructor binds the socket immediately, so a bind failure ends the JVM
        // here, before start().
        listener = new Listener(this.port, connections, domainName);
        respondent = new Respondent(finishedTasks);
    }

    /**
     * <p>Returns the <i>maximum</i> size of {@link Server} thread-pool, as static value i.e. only value for all instances</p>
     *
     * @return maximum thread-pool capacity from {@link Server#maxThreadPool}
     */
    static int getMaxThreadPool() {
        return maxThreadPool;
    }

    /**
     * Starts the {@link Listener}, the {@link Wrapper}, the {@link Respondent} and this {@link Server} thread, printing the elapsed start-up time.
     * <p>
     * <b>Note that in order to shut down the resources must run {@link Server#stopServer()}</b>
     *
     * @see Listener#running
     * @see Server#stopServer()
     */
    @Override
    public void start() {
        // Daemon, so only the non-daemon Respondent keeps the JVM alive after shutdown begins.
        setDaemon(true);
        setUncaughtExceptionHandler(ExceptionHandlers.stopHandler());
        long zeroTime = System.nanoTime();
        System.out.println(" Server staring up...");
        listener.start();                 // start listener first
        wrapper.start();                  // then start wrapper for request handling
        respondent.start();               // then start respondent for (! finishedTasks) QUEUE
        super.start();
        // Integer division of nanoseconds by 1000000 truncates, e.g. 2500000 ns prints 2ms.
        System.out.println(" Finished starting up, elapsed time: " + ((System.nanoTime() - zeroTime) / (int) 1e6) + "ms");
        System.out.println(" Listening on port " + listener.getPort());
        Logger logger = LoggerFactory.getLogger(this.getClass());
        logger.info(" Server successfully started");
    }

    /**
     * <p>Interrupts this {@link Server} thread, which then runs its shutdown procedure</p>
     *
     * @see Wrapper
     * @see Server
     * @see Listener
     */
    public void stopServer() {
        // The interrupt is seen either by the interrupted() check in run() or by tasks.take()
        // throwing InterruptedException; both lead to runShutdownProcedure.
        interrupt();
    }

    /**
     * Runs the shutdown procedure: stops the {@link Wrapper}, submits the remaining tasks and interrupts the {@link Respondent}
     *
     * @see ExceptionHandlers
     * @see Wrapper
     * @see Respondent
     */
    private void runShutdownProcedure() {
        wrapper.interrupt(); // Stop the wrapper from running as well
        try {
            /* Wait for the wrapper to wrap the remaining connections and end, then submit the remaining tasks */
            wrapper.join();
            while (!tasks.isEmpty()) {
                // Futures are queued before the Respondent is interrupted, so its shutdown loop
                // finds and sends all of them.
                finishedTasks.put(scheduler.submit(tasks.poll()));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Interrupted last, after the remaining tasks are queued, even when the join was itself
        // interrupted.
        respondent.interrupt();
    }

    /**
     * <p>Takes tasks from the queue, submits them to the thread pool and passes the resulting futures to the {@link Respondent}</p>
     * <p>If the queue is <code>empty</code> it waits for new entries to appear</p>
     * <p>Should the taking of ClientRequest be interrupted, then the shutdown procedure is run</p>
     *
     * @see Wrapper
     * @see com.quametia.core.Server
     */
    @Override
    public void run() {
        try {
            while (true) {
                // interrupted() clears the flag, so wrapper.join() in the shutdown procedure
                // does not throw at once; the flag is likewise already cleared when the catch path
                // runs.
                if (interrupted()) {
                    runShutdownProcedure();
                    return;
                }
                ClientRequest clientRequest = tasks.take();
                Future<ClientRequest> runningTask = scheduler.submit(clientRequest);
                // Futures are queued in the order tasks were taken, so the single Respondent sends
                // responses in that order, waiting on slower earlier requests. add() does not throw
                // when the interrupt for shutdown has just arrived, so the submitted task is not lost.
                finishedTasks.add(runningTask);
            }
        } catch (InterruptedException e) {
            runShutdownProcedure();
        }
    }
}
