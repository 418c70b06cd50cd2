/*
 * Supplies uncaught-exception handlers for the server's threads. One logs the exception type and
 * top stack frame at debug level, one logs and then ends the process, and one logs and starts a
 * replacement worker thread until a retry limit is reached. The retry handler builds replacements
 * from the static server reference, so initialize must run before it handles anything.
 */
package com.quametia.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ExceptionHandlers {

    private ExceptionHandlers() {
    }

    private static boolean initialized = false;
    private static Server server;

    /**
     * Only the first call takes effect; a later server passed here is ignored.
     */
    static void initialize(Server server) {
        if (!initialized) {
            ExceptionHandlers.server = server;
            initialized = true;
        }
    }

    static Thread.UncaughtExceptionHandler logHandler() {
        return new LogHandler();
    }

    static Thread.UncaughtExceptionHandler stopHandler() {
        return (t, e) -> {
            logHandler().uncaughtException(t, e);
            // The exception is logged first, then the whole process exits with status 420.
            System.exit(420);
        };
    }

    static Thread.UncaughtExceptionHandler retryHandler(int maxRetry) {
        return new RetryHandler(maxRetry);
    }

    private static class LogHandler implements Thread.UncaughtExceptionHandler {

        private String additionalMessage;

        LogHandler() {
            this.additionalMessage = null;
        }

        public void additionalMessage(String msg) {
            additionalMessage = msg;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            StringBuilder cause = new StringBuilder(e.getClass().getSimpleName());
            cause.append(' ');
            // Only the first stack frame, where the throwable arose, goes into the message.
            cause.append(e.getStackTrace()[0].toString());
            /* add additional information of the exception if necessary */
            Logger logger = LoggerFactory.getLogger(Server.class);
            if (additionalMessage != null) {
                logger.debug("Exception " + cause.toString() + "at " + t.getName() + ", information: " + additionalMessage);
            }
            else {
                logger.debug("Exception " + cause.toString() + "at " + t.getName());
            }
        }
    }

    private static class RetryHandler implements Thread.UncaughtExceptionHandler {

        /**
         * Counts every failure seen by this handler instance, across all threads it is set on, not
         * per thread.
         */
        private int retryCounter;
        private int maxRetry;
        private LogHandler logHandler;

        RetryHandler(int maxRetry) {
            this.maxRetry = maxRetry;
            this.retryCounter = 0;
            logHandler = (LogHandler) logHandler();
        }

        private void registerRetry() {
            ++retryCounter;
        }

        private boolean validRetry() {
            // The counter rises before the comparison, so with maxRetry 2 the first and second
            // failures restart a thread and the third does not.
            registerRetry();
            return retryCounter <= maxRetry;
        }

        private Thread getNewThread(String threadName) {
            Thread newThread;
            // The failed thread's simple class name picks the replacement, which is also stored in
            // the server's field so later shutdown reaches the new thread; any other class name
            // throws IllegalStateException.
            switch (threadName) {
                case "Listener":
                    server.listener = new Listener(server.port, server.connections, server.domainName);
                    newThread = server.listener;
                    break;
                case "Respondent":
                    server.respondent = new Respondent(server.finishedTasks);
                    newThread = server.respondent;
                    break;
                case "Wrapper":
                    server.wrapper = new Wrapper(server.connections, server.tasks, Server.getMaxThreadPool());
                    newThread = server.wrapper;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + threadName);
            }
            return newThread;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (validRetry()) {
                logHandler.uncaughtException(t, e);
                Thread newThread = getNewThread(t.getClass().getSimpleName());
                newThread.start();
            }
            else {
                // The message stays on this handler's LogHandler, so every later log from it
                // carries the message too.
                logHandler.additionalMessage("Cannot retry anymore!");
                logHandler.uncaughtException(t, e);
            }
        }
    }
}
