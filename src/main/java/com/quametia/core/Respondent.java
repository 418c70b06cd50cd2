package com.quametia.core;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the responses from their dedicated {@link ClientRequest}, until the queue is empty and <i>all of these requests are completed</i>
 */

/**
 * <code>Thread</code> class waiting for completed {@link ClientRequest} objects, which hold the processed response of a corresponding <code>HTTP-request</code> that was received by the server {@link Listener}, and sending them with {@link ClientRequest#sendResponse()}
 * <p>
 * <p>Used internally by the {@link Server} class, should never be instantiated by the programmer nor invoked some other way</p>
 *
 * @see Listener
 * @see Server
 * @see Wrapper
 */
public class Respondent extends Thread {

    /**
     * <p>Represents a queue containing all {@link Future} objects whose responses will be sent by this thread</p>
     *
     * @see ClientRequest
     */
    private BlockingQueue<Future<ClientRequest>> finishedTasks;

    /**
     * Logger for the messages of this respondent
     */
    private Logger logger;

    /**
     * <p>Creates a new <code>Respondent thread</code></p>
     *
     * @param finishedTasks {@link BlockingQueue} of {@link Future} objects to the {@link Respondent}
     */
    Respondent(BlockingQueue<Future<ClientRequest>> finishedTasks) {
        this.finishedTasks = finishedTasks;
        this.logger = LoggerFactory.getLogger(this.getClass());
    }

    /**
     * <p>Starts this {@link Respondent} as a non-daemon thread, should this {@link Respondent} throw an uncaught exception, then it is logged and the application exits</p>
     *
     * @see java.lang.Thread#start()
     */
    @Override
    public synchronized void start() {
        // Non-daemon, so the JVM keeps running until this thread has sent the remaining responses
        // and ended.
        setDaemon(false);
        setUncaughtExceptionHandler(ExceptionHandlers.stopHandler());
        super.start();
    }

    /**
     * Sends the response of the completed {@link ClientRequest} to the client connection and closes it
     *
     * @param processingRequest the {@link Future} to be processed for sending
     */
    private void finalizeRequest(Future<ClientRequest> processingRequest) {
        // get() blocks until the handler task finishes; try-with-resources closes the client
        // socket after sending, even when sending fails.
        try (ClientRequest clientRequest = processingRequest.get()) {
            clientRequest.sendResponse();
        } catch (InterruptedException e) {
            // Interrupted for shutdown while the handler still runs: the request goes back to the
            // queue and run() sees the interrupt again, so the shutdown procedure sends it.
            finishedTasks.add(processingRequest);
            interrupt();
        } catch (ExecutionException | IOException e) {
            // Only the stack trace is logged, at debug level; the exception message is not
            // included.
            logger.debug(Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Responds to the remaining completed tasks i.e. finished tasks
     */
    private void runShutdownProcedure() {
        // Each remaining future is still awaited with get(), so shutdown takes as long as the
        // slowest pending handler.
        while (!finishedTasks.isEmpty()) {
            finalizeRequest(finishedTasks.poll());
        }
        logger.info("QuameTia shuts down");
    }

    /**
     * <p>Finishes all requests that are sent to the finished task-queue, until the thread is <i>interrupted</i>, note that an interrupt while waiting throws {@link InterruptedException} from {@link BlockingQueue#take()}!</p>
     * <p>After the interrupt all the remaining <i>futures</i> are processed before the thread ends</p>
     *
     * @see Server#run()
     * @see com.quametia.core.Server
     */
    @Override
    public void run() {
        try {
            while (true) {
                // Thread.interrupted() is static and clears the flag, so the get() calls in the
                // shutdown procedure are not cut short by this interrupt.
                if (interrupted()) {
                    runShutdownProcedure();
                    return;
                }
                // take() throws InterruptedException when the interrupt arrives during the wait,
                // which also clears the flag before the catch runs the shutdown procedure.
                Future<ClientRequest> processingRequest = finishedTasks.take();
                finalizeRequest(processingRequest);
            }
        } catch (InterruptedException e) { /* interrupted while waiting, send the remaining responses */
            runShutdownProcedure();
        }
    }
}
