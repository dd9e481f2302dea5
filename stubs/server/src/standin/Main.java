// Backend stand-in (a stand-in for the school's server): start-up: certificate, store, handlers, listeners, ready file.
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;

/**
 * Usage: java -cp <classes>:<gson> standin.Main <stateDir> [<serverDir>]
 * serverDir (default stubs/server, from the working directory) holds seed.json and hosts. On the first start it makes
 * stateDir/server.p12 and stateDir/truststore.p12 (PKCS12, password changeit, SAN = every name in hosts plus
 * localhost/127.0.0.1). Listens on 127.0.0.1: HTTP 80, 7071, 8088; HTTPS 443; XMPP 5222; then writes stateDir/ready.
 */
public final class Main {
    static final String PASS = "changeit";

    public static void main(String[] args) throws Exception {
        Path state = Paths.get(args.length > 0 ? args[0] : "target/standin"), dir = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        Files.createDirectories(state);
        Files.deleteIfExists(state.resolve("ready"));
        List<String> hosts = hostNames(dir.resolve("hosts"));
        Path trust = state.resolve("truststore.p12");
        if (!Files.exists(trust) || Files.getLastModifiedTime(trust).compareTo(Files.getLastModifiedTime(dir.resolve("hosts"))) < 0) makeCertificate(state, hosts);

        Store.load(dir.resolve("seed.json"));
        appVersion(dir.toAbsolutePath().resolve("../../src/main/java/com/altavio/youxuetong/BuildConfig.java").normalize());
        registerAreas();

        Http http = new Http();
        for (int port : new int[]{80, 7071, 8088}) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.createContext("/", http);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(state.resolve("server.p12"))));
        https.createContext("/", http);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        Xmpp.start(5222);

        Files.write(state.resolve("ready"), ("pid=" + ProcessHandle.current().pid() + "\n").getBytes(StandardCharsets.UTF_8));
        System.out.println("standin: ready (http 80 7071 8088, https 443, xmpp 5222), state in " + state.toAbsolutePath());
    }

    /** Calls static register() of every standin class whose name ends in Apis or Iqs (CoreApis, ImIqs, and those areas add). */
    static void registerAreas() throws Exception {
        Path classes = Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("standin");
        List<String> names = new ArrayList<>(List.of("CoreApis", "ImIqs"));
        if (Files.isDirectory(classes)) try (DirectoryStream<Path> d = Files.newDirectoryStream(classes, "*{Apis,Iqs}.class")) {
            for (Path p : d) { String n = p.getFileName().toString().replace(".class", ""); if (!names.contains(n)) names.add(n); }
        }
        for (String n : names) {
            java.lang.reflect.Method m = Class.forName("standin." + n).getDeclaredMethod("register");
            m.setAccessible(true);
            m.invoke(null);
        }
        System.out.println("standin: handlers from " + names);
    }

    static List<String> hostNames(Path hostsFile) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(hostsFile)) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < f.length; i++) names.add(f[i]);
        }
        names.remove("localhost");
        return new ArrayList<>(names);
    }

    static void makeCertificate(Path state, List<String> hosts) throws Exception {
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
        for (String h : hosts) san.append(",dns:").append(h);
        String ks = state.resolve("server.p12").toString(), crt = state.resolve("server.crt").toString();
        Files.deleteIfExists(Paths.get(ks));
        Files.deleteIfExists(state.resolve("truststore.p12"));
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend stand-in",
                "-ext", san.toString(), "-keystore", ks, "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
        run(keytool, "-exportcert", "-rfc", "-alias", "standin", "-keystore", ks, "-storepass", PASS, "-file", crt);
        run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", crt, "-keystore", state.resolve("truststore.p12").toString(),
                "-storetype", "PKCS12", "-storepass", PASS);
    }
    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    static SSLContext sslContext(Path p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) { ks.load(in, PASS.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    /** version.xml reports the app's own versionCode (BuildConfig) as version, so the update gate passes. */
    static void appVersion(Path buildConfig) throws IOException {
        if (!Files.exists(buildConfig)) return;
        String src = new String(Files.readAllBytes(buildConfig), StandardCharsets.UTF_8);
        Matcher code = Pattern.compile("VERSION_CODE\\s*=\\s*(\\d+)").matcher(src), name = Pattern.compile("VERSION_NAME\\s*=\\s*\"([^\"]*)\"").matcher(src);
        if (code.find()) Store.obj("version").addProperty("version", code.group(1));
        if (name.find()) Store.obj("version").addProperty("versionName", name.group(1));
    }
}
