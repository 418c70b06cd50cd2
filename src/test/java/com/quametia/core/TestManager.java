/*
 * Test handlers that each build a fixed Response or throw, covering plain text, path variables, a
 * POST echo of request parts, a failing handler, and a slow call signalled through a shared latch.
 */
package com.quametia.core;

import com.quametia.annotate.ResourceManager;
import com.quametia.annotate.ResourcePath;
import com.quametia.handle.HttpStatus;
import com.quametia.handle.MediaType;

import java.util.concurrent.CountDownLatch;

@ResourceManager
public class TestManager {

    /** Counted down when the slow handler has started */
    static volatile CountDownLatch slowStarted = new CountDownLatch(1);

    @ResourcePath(path = "/hello")
    public Response hello() {
        return Response.builder().status(HttpStatus.OK).header("Content-Type", MediaType.TEXT_PLAIN).body("hello").build();
    }

    @ResourcePath(path = "/users/{id}")
    public Response user(IncomingRequest request) {
        return Response.builder().status(HttpStatus.OK).body("user " + request.getContextVariables()).build();
    }

    @ResourcePath(path = "/echo", method = "POST")
    public Response echo(IncomingRequest request) {
        return Response.builder().status(HttpStatus.CREATED)
                       .body(request.getMethod() + " " + request.getBody() + " " + request.getHeaders().get("X-Name")
                               + " " + request.getCookies() + " " + request.cookieMap().get("session"))
                       .build();
    }

    @ResourcePath(path = "/fail")
    public Response fail() {
        // No Response is built; the exception propagates out of the handler.
        throw new IllegalStateException("handler failed");
    }

    @ResourcePath(path = "/slow")
    public Response slow() throws InterruptedException {
        // Counting down before the 300 ms sleep shows a waiter the handler is running while its
        // response is still pending.
        slowStarted.countDown();
        Thread.sleep(300);
        return Response.builder().status(HttpStatus.OK).body("slow").build();
    }
}
