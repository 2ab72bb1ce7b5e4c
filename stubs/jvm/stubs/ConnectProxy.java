// Stand-in for an HTTPS proxy: answers CONNECT to the tracker and Places hosts with a tunnel to their local stand-ins.
package stubs;

import java.io.*;
import java.net.*;
import java.util.Map;
import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class ConnectProxy {
    private final ServerSocket listener;
    private final Map<String, Integer> targets;

    /** Listens on 127.0.0.1:port (0 = any) and tunnels each "host:port" of targets to 127.0.0.1 at its local port. */
    public ConnectProxy(int port, Map<String, Integer> targets) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.targets = targets;
    }


    public void start() {
        daemon(() -> {
            try {
                while (true) {
                    Socket client = listener.accept();
                    daemon(() -> serve(client));
                }
            } catch (IOException closed) { }
        });
    }

    private void serve(Socket client) {
        try (client; Socket target = new Socket()) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            StringBuilder head = new StringBuilder(); // read byte by byte so nothing of the tunnel is consumed
            for (int b; head.indexOf("\r\n\r\n") < 0 && head.length() < 8192 && (b = in.read()) >= 0; ) head.append((char) b);
            String[] line = head.toString().split("[ \r\n]");
            // Plain HTTP requests get 405 and hosts not in targets get 502 instead of being
            // forwarded, so only the mapped hosts can be reached.
            String refusal = !line[0].equals("CONNECT") ? "405 Method Not Allowed"
                    : !targets.containsKey(line[1].toLowerCase()) ? "502 Bad Gateway" : null;
            if (refusal != null) {
                out.write(("HTTP/1.1 " + refusal + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
                return;
            }
            // Connects to loopback at the mapped port whatever the name resolves to, where a real
            // proxy connects to the named host.
            target.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), targets.get(line[1].toLowerCase())));
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
            daemon(() -> pipe(in, target));
            pipe(target.getInputStream(), client); // either side ending closes both
        } catch (Exception gone) { }
    }

    private static void pipe(InputStream from, Socket to) {
        try (to) { from.transferTo(to.getOutputStream()); } catch (IOException gone) { }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "connect-proxy");
        t.setDaemon(true);
        t.start();
    }
}
