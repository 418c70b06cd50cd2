package com.quametia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.tools.ToolProvider;

import org.atteo.classindex.ClassIndex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/** The checks that end the JVM, each run in a new JVM that starts a server through {@link #main(String[])} */
class StartupTest {

    /** System.exit(420), as the parent process sees it: the low eight bits */
    static final String STATUS_420 = String.valueOf(420 & 0xFF);

    public static void main(String[] args) {
        new Server(Integer.parseInt(args[0]), 1, 2, "127.0.0.1").start();
    }

    static String classpath() throws Exception {
        StringBuilder classpath = new StringBuilder();
        for (Class<?> type : List.of(Server.class, StartupTest.class, ClassIndex.class, LoggerFactory.class)) {
            classpath.append(Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI())).append(File.pathSeparator);
        }
        return classpath.toString();
    }

    /** Starts a server on the port in a new JVM, with the extra classpath first, and returns its exit status and output */
    static String[] startServer(String extraClasspath, int port) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-cp", extraClasspath + classpath(), StartupTest.class.getName(), String.valueOf(port))
                .redirectErrorStream(true).start();
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            return new String[]{"running", ""};
        }
        return new String[]{String.valueOf(process.exitValue()), new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8)};
    }

    @Test
    void invalidManagersAbortStartup(@TempDir Path dir) throws Exception {
        String[][] cases = {
                {"NoConstructor", "public NoConstructor(int value) {}", "Manager class must have default constructor!"},
                {"WrongParameter", "@ResourcePath(path = \"/p\") public Response p(String text) { return null; }", "Parameter must be a Request!"},
                {"WrongReturn", "@ResourcePath(path = \"/r\") public String r() { return null; }", "Handling method return type must be a Response!"}};
        for (String[] manager : cases) {
            Path classes = Files.createDirectories(dir.resolve(manager[0]));
            Path source = classes.resolve(manager[0] + ".java");
            Files.writeString(source, "package bad;\nimport com.quametia.annotate.*;\nimport com.quametia.core.*;\n"
                    + "@ResourceManager\npublic class " + manager[0] + " {\n" + manager[1] + "\n}\n");
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                    "-d", classes.toString(), "-cp", classpath(), source.toString()));

            String[] result = startServer(classes + File.pathSeparator, 0);
            assertEquals(STATUS_420, result[0], result[1]);
            assertTrue(result[1].contains(manager[2] + "\n === Startup aborted ==="), result[1]);
        }
    }

    @Test
    void portTakenEndsWithStatus420() throws Exception {
        try (ServerSocket taken = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            assertEquals(STATUS_420, startServer("", taken.getLocalPort())[0]);
        }
    }
}
