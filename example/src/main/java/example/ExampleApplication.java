package example;

import com.quametia.core.Request;
import com.quametia.core.Requests;
import com.quametia.core.Server;

import java.io.IOException;

/**
 * Starts a server with the endpoints of {@link GreetingManager} on localhost, port 8080 or the first argument,
 * fetches one of them with {@link Requests#send(Request)}, and stops when Enter is pressed or standard input ends
 */
public class ExampleApplication {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = new Server(port, 2, 8, "localhost");
        server.start();

        Request request = Request.builder().GET().URL("http://localhost:" + port + "/greet/Example").build();
        System.out.println(" Fetched with Requests.send:\n" + Requests.send(request) + "\n");

        System.out.println(" Press Enter to stop");
        System.in.read();
        server.stopServer();
    }
}
