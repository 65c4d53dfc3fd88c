// Stand-in for the teacher PC's projection receiver, the program the pad's screen projection
// (ScreenProjector) and camera streaming (ProjectManager) send to.
package teacherpc;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * On a loopback port it takes one session at a time: the user-info packet
 * [05 01 00 06][4-byte big-endian length][text], the five size packets
 * [05 01 00 00..04][length 4][big-endian int], then frame packets
 * [05 01 00 05][big-endian length][H.264 data], which it counts and appends to
 * target/frames-PORT.h264.
 * Typing "quit" sends the quit command 05 01 00 07 to the pad. Start: see stubs/teacherpc/README.md.
 */
public class ProjectionReceiver extends Thread {
    public static final byte[] QUIT = {5, 1, 0, 7};

    private final ServerSocket server;
    public final String outputFile;
    public volatile String userInfo;
    public final int[] sizes = new int[5];
    public volatile int frames;
    public volatile int sessions;
    /** Why the last session ended: "closed" by the pad, or what was malformed. */
    public volatile String lastEnd;
    private volatile Socket current;

    public ProjectionReceiver(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        outputFile = "target/frames-" + getPort() + ".h264";
        setDaemon(true);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept();
                 FileOutputStream out = new FileOutputStream(outputFile, true)) {
                current = socket;
                sessions++;
                log("pad connected from " + socket.getRemoteSocketAddress());
                lastEnd = session(new DataInputStream(socket.getInputStream()), out);
                log("session ended: " + lastEnd + ", frames=" + frames);
            } catch (IOException e) {
                if (!server.isClosed()) log("error: " + e);
            }
        }
    }

    private String session(DataInputStream in, FileOutputStream out) throws IOException {
        try {
            byte[] type = new byte[4];
            in.readFully(type);
            if (type[0] != 5 || type[1] != 1 || type[2] != 0 || type[3] != 6) return "malformed user info " + Arrays.toString(type);
            byte[] text = new byte[in.readInt()];
            in.readFully(text);
            userInfo = new String(text, "UTF-8");
            log("user info " + userInfo);
            for (int i = 0; i < 5; i++) {
                in.readFully(type);
                if (type[0] != 5 || type[1] != 1 || type[2] != 0 || type[3] != i || in.readInt() != 4) return "malformed size packet " + Arrays.toString(type);
                sizes[i] = in.readInt();
            }
            log("device " + sizes[0] + "x" + sizes[1] + ", image " + sizes[2] + "x" + sizes[3] + ", depth " + sizes[4]);
            while (true) {
                in.readFully(type);
                int length = in.readInt();
                if (type[0] != 5 || type[1] != 1 || type[2] != 0 || type[3] != 5 || length < 0) return "malformed frame packet " + Arrays.toString(type);
                byte[] frame = new byte[length];
                in.readFully(frame);
                out.write(frame);
                frames++;
            }
        } catch (IOException e) {
            return "closed (" + e + ")";
        }
    }

    /** Sends the quit command to the pad of the current session. */
    public void sendQuit() throws IOException {
        OutputStream out = current.getOutputStream();
        out.write(QUIT);
        out.flush();
        log("quit sent");
    }

    public void close() throws IOException {
        server.close();
    }

    private static void log(String s) {
        System.out.println("[projection receiver] " + s);
    }

    public static void main(String[] args) throws Exception {
        ProjectionReceiver receiver = new ProjectionReceiver(Integer.parseInt(args[0]));
        receiver.start();
        log("listening on 127.0.0.1:" + receiver.getPort() + ", frames go to " + receiver.outputFile + "; type quit to send the quit command");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null; ) {
            if (line.trim().equals("quit")) receiver.sendQuit();
        }
        receiver.join();
    }
}
