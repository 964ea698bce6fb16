/*
 * Stand-in for the notice and chat XMPP servers: Debian's prosody, one instance per server, each
 * from stubs/server/prosody.cfg.lua under target/prosody/<name>, with a certificate made at run
 * time. StandInServer starts them, keeps their accounts and stops them when it exits.
 */
package stub;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Prosody {
    static final File ROOT = new File("target/prosody").getAbsoluteFile();
    final File dir;
    final int port;

    Prosody(String name, int port) {
        this.dir = new File(ROOT, name);
        this.port = port;
    }

    void start() throws Exception {
        stop();
        new File(dir, "data/localhost/accounts").mkdirs();
        if (!new File(ROOT, "localhost.crt").exists()) {
            run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-subj", "/CN=localhost",
                    "-addext", "subjectAltName=DNS:localhost,IP:127.0.0.1", "-keyout", ROOT + "/localhost.key", "-out", ROOT + "/localhost.crt");
        }
        String cfg = new String(Files.readAllBytes(Paths.get("stubs/server/prosody.cfg.lua")), "UTF-8")
                .replace("@DIR@", dir.getPath()).replace("@PORT@", String.valueOf(port));
        Files.write(new File(dir, "prosody.cfg.lua").toPath(), cfg.getBytes("UTF-8"));
        new ProcessBuilder("prosody", "--config", dir + "/prosody.cfg.lua", "-F").redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.log")).start();
        for (int i = 0; i < 100 && !listening(port); i++) {
            Thread.sleep(100);
        }
    }

    /** Stops the instance by its pid file (also one left by a stand-in that was killed). */
    void stop() throws Exception {
        File pid = new File(dir, "prosody.pid");
        if (pid.exists()) {
            String id = new String(Files.readAllBytes(pid.toPath()), "UTF-8").trim();
            run("kill", id);
            for (int i = 0; i < 100 && (listening(port) || new File("/proc/" + id).exists()); i++) {
                Thread.sleep(100);
            }
            pid.delete();
        }
    }

    static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sets an account's password; it takes effect at the account's next login. */
    void register(String user, String password) throws Exception {
        StringBuilder name = new StringBuilder();
        for (char c : user.toCharArray()) {
            name.append(Character.isLetterOrDigit(c) && c < 128 ? String.valueOf(c) : String.format("%%%02x", (int) c));
        }
        File f = new File(dir, "data/localhost/accounts/" + name + ".dat");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("return {\n\t[\"password\"] = \"" + password + "\";\n};\n").getBytes("UTF-8"));
    }

    static void run(String... cmd) throws Exception {
        new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(ROOT, "cmd.log")).start().waitFor();
    }

    /** A client connection to an instance on this machine that trusts the generated certificate. */
    public static XMPPTCPConnection login(int port, String user, String password, String resource) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null);
        try (FileInputStream in = new FileInputStream(new File(ROOT, "localhost.crt"))) {
            ks.setCertificateEntry("localhost", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(port).setCustomSSLContext(ssl).build());
        c.connect().login(user, password, Resourcepart.from(resource));
        return c;
    }

    /** A chat message to user@localhost carrying the notice JSON as the notice centre sends it. */
    public static Message notice(String user, String json) throws Exception {
        Message m = new Message(JidCreate.entityBareFrom(user + "@localhost"), Message.Type.chat);
        m.setBody("notice");
        m.addExtension(StandardExtensionElement.builder("GNCustField1", "urn:notice").addAttribute("type", "notice")
                .setText(URLEncoder.encode(json, "UTF-8")).build());
        return m;
    }
}
