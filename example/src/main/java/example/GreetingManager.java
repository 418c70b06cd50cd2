package example;

import com.quametia.annotate.ResourceManager;
import com.quametia.annotate.ResourcePath;
import com.quametia.core.IncomingRequest;
import com.quametia.core.Response;
import com.quametia.handle.HttpStatus;
import com.quametia.handle.MediaType;

/**
 * The endpoints of the example application
 */
@ResourceManager
public class GreetingManager {

    @ResourcePath(path = "/hello")
    public Response hello() {
        return text(HttpStatus.OK, "Hello, world!\n");
    }

    @ResourcePath(path = "/greet/{name}")
    public Response greet(IncomingRequest request) {
        return text(HttpStatus.OK, "Hello, " + request.getContextVariables().get(0) + "!\n");
    }

    @ResourcePath(path = "/messages", method = "POST")
    public Response message(IncomingRequest request) {
        return text(HttpStatus.CREATED, "Message \"" + request.getBody() + "\" from " + request.getHeaders().get("X-Sender")
                + ", session " + request.cookieMap().get("session") + "\n");
    }

    private static Response text(HttpStatus status, String body) {
        return Response.builder().status(status).header("Content-Type", MediaType.TEXT_PLAIN).body(body).build();
    }
}
