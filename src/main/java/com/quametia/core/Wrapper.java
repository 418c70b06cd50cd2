package com.quametia.core;

import com.quametia.annotate.ResourceManager;
import com.quametia.annotate.ResourcePath;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.atteo.classindex.ClassIndex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for ClientRequest creation <br><br>
 *
 * Class is responsible for initializing the request mappings,
 * creating ClientRequests out of connections pool, submitting
 * them for processing.
 */
class Wrapper extends Thread {
    private BlockingQueue<Socket> connections;
    private BlockingQueue<ClientRequest> tasks;
    Map<String, Method> requestMappings = null;
    private int maxThreads;
    private Logger logger;

    Wrapper(BlockingQueue<Socket> connections,
                   BlockingQueue<ClientRequest> tasks,
                   int maxExecutingThreads) {
        this.connections = connections;
        this.tasks = tasks;
        maxThreads = maxExecutingThreads;
        logger = LoggerFactory.getLogger(getClass());
    }

    private void initializeMappings() {

        StringBuilder result = new StringBuilder();

        Response responseCheck = Response.builder().build();

        IncomingRequest requestCheck = new IncomingRequest();

        Iterable<Class<?>> classes = ClassIndex.getAnnotated(ResourceManager.class);

        // Every manager class is checked before any mapping is built, so one class without a
        // public no-argument constructor aborts startup before anything is registered.
        classes.forEach(managerClass -> {
            try {
                managerClass.getConstructor();
            } catch (NoSuchMethodException e) {
                throw new NoDefaultConstructorException("Manager class must have default constructor!");
            }
        });

        //concurrency level matches the number of executing threads
        Map<String, Method> mapping = new ConcurrentHashMap<>(10, .75F, maxThreads);

        for (Class<?> clazz : classes) {

            Method[] methods = clazz.getMethods();

            for (Method method : methods) {

                ResourcePath annotation = method.getAnnotation(ResourcePath.class);

                //if annotated method
                if (annotation != null) {

                    Parameter[] parameters = method.getParameters();

                    // if method has parameters
                    if (parameters.length > 0)
                        //if there is more than one or the parameter isn't match
                        if (parameters.length != 1)
                            throw new IllegalArgumentException("Only one Request parameter, or no parameters can be passed!");
                        else if (!parameters[0]
                                .getType()
                                .isInstance(requestCheck))
                            throw new IllegalArgumentException("Parameter must be a Request!");

                    String resourcePath = annotation.path();

                    String httpMethod = annotation.method();

                    result.append(httpMethod);
                    result.append(resourcePath);

                    // The return type passes when a plain Response is an instance of it, so
                    // Response or any of its supertypes is accepted.
                    if (!method.getReturnType().isInstance(responseCheck))
                        throw new NotResponseException("Handling method return type must be a Response!");

                    // The key is the HTTP method followed by the path, e.g. "GET" and
                    // "/users/{id}" give "GET/users/(\w+)".
                    String signature = result.toString();

                    // path variables like {id} become (\w+) groups
                    if (signature.contains("{"))
                        signature = signature.replaceAll("\\{\\w+}", "(\\\\w+)");

                    // A later method with the same signature replaces the earlier one.
                    mapping.put(signature, method);
                    // Reset so the next annotated method starts from an empty signature.
                    result = new StringBuilder();
                }
            }
        }

        requestMappings = mapping;
        // Published before the thread starts, so requests are never wrapped while the mappings are
        // unset.
        ClientRequest.requestMappings = requestMappings;

        //hint the garbage collector to drop the check objects
        System.gc();
    }

    /**
     * Wraps a connection with a ClientRequest object
     * @param connection Socket connection
     * @return ClientRequest object, or null if reading the request failed
     */
    private ClientRequest wrap(Socket connection)  {

        ClientRequest clientRequest = null;

        try {
            clientRequest = new ClientRequest(connection);
            clientRequest.readRequest();
        } catch (IOException e) {
            logger.debug(e.getMessage());
            // A request that could not be read whole is dropped, and its connection closed.
            clientRequest = null;
            try {
                connection.close();
            } catch (IOException ignored) {
                /* the connection is dropped either way */
            }
        }

        return clientRequest;
    }

    @Override
    public synchronized void start() {

        // Both must be set before super.start(), since setDaemon throws once the thread is
        // running.
        setUncaughtExceptionHandler(ExceptionHandlers.stopHandler());
        setDaemon(true);

        try {
            initializeMappings();
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.err.println(" === Startup aborted ===\n");
            System.exit(420);
        }

        super.start();

        System.out.println(" === Resource managers mapped ===\n");

    }

    /**
     * Wraps the remaining queued connections; the server's shutdown
     * proceeds once this thread has ended
     */
    private void runShutdownProcedure() {

        try {
            while (!connections.isEmpty()) {
                ClientRequest clientRequest = wrap(connections.poll());
                // put() blocks while the task queue is full.
                if (clientRequest != null) tasks.put(clientRequest);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sequentially wraps connections into ClientRequest objects
     * and submits them into ClientRequest queue<br><br>
     *
     * Runs the shutdown procedure once the thread is interrupted
     */
    @Override
    public void run() {

        try {

            while (true) {

                //drain remaining connections if interrupted (for shutdown)
                if (interrupted()) {

                    runShutdownProcedure();
                    break;
                }

                // An interrupt while blocked here also ends in the shutdown procedure through the
                // catch below.
                Socket connection = connections.take();

                ClientRequest clientRequest = wrap(connection);
                // add() does not throw when the interrupt for shutdown arrived during wrap(), so
                // the request read is not lost.
                if (clientRequest != null) tasks.add(clientRequest);
            }

        } catch (InterruptedException e) {

            runShutdownProcedure();
        }
    }
}
