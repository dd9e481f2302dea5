/*
 * Manages one server process per JVM for the tests and gives them HTTP access to it on 127.0.0.1.
 * start launches standin.Main with the test class path plus the server.classes property, passing a
 * working directory and stubs/server, then waits for the process to create a ready file. get and
 * post then talk to it on the default HTTP port; post uses the app's form encoding with a single
 * jsonInfo field.
 */
package com.app.testsupport;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts the backend stand-in (stubs/server) once per JVM as its own process, and reads its store. */
public final class StandIn {
    /**
     * Set once by start; a non-null value makes later calls return at once.
     */
    private static Process process;

    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        // A listener on port 5222 from another JVM also counts as running, so no second process is
        // launched.
        if (process != null || listening()) {
            return;
        }
        File dir = new File(System.getProperty("standin.dir", "/tmp/youxuetong-standin"));
        dir.mkdirs();
        File ready = new File(dir, "ready");
        // Deleting an earlier ready file makes the wait below see only this process's signal.
        ready.delete();
        String cp = System.getProperty("server.classes") + File.pathSeparator + System.getProperty("java.class.path");
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", cp, "standin.Main", dir.getPath(), "stubs/server")
                .redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
        // The hook destroys the child process when this JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        // Up to 300 checks 100 ms apart, about 30 s. If the file never appears, start returns
        // without error, and Session.fresh's GET on the store is what shows whether the server
        // answers.
        for (int i = 0; i < 300 && !ready.exists(); i++) {
            if (!process.isAlive()) {
                // A process that exits before it is ready fails at once, naming its log file.
                throw new IllegalStateException("stand-in stopped, see " + new File(dir, "server.log"));
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // A connection failure of any kind counts as not listening.
        try (Socket s = new Socket("127.0.0.1", 5222)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** GET a path of the stand-in over plain HTTP on this machine, e.g. "/standin/store". */
    public static String get(String path) throws Exception {
        // The URL has no port, so HTTP's default port 80 is used.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A call to the stand-in as the app makes it (form field jsonInfo); the reply. */
    public static org.json.JSONObject post(String api, String jsonInfo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/mobileservice/" + api + ".do").openConnection();
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            // The body is URL-encoded as UTF-8, so quotes and Chinese text in the JSON arrive
            // intact.
            out.write(("jsonInfo=" + java.net.URLEncoder.encode(jsonInfo, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The reply must be a JSON object; any other body makes the org.json constructor
            // throw.
            return new org.json.JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
