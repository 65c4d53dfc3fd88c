// Stand-in for the teacher PC's screen-broadcast (remote desk) server that StudentRemoteView
// connects to.
package teacherpc;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * On a loopback port, per connection: reads the pad's identity (0A 00 00 then "deviceId_token"),
 * sends the little-endian ints 3, 8, width, height and reads the pad's 3-byte answer
 * (0B 01 00 = ok); then frames go out as little-endian ints 1, length, then width*height
 * RGB565 pixels (the raw test format of the stand-in decoder libtwsmremoteshared), each answered
 * by 0B 01 00. Run from the command line it sends a frame of a changing colour every 200 ms;
 * typing "close" sends the PC-closed message (type 5). Start: see stubs/teacherpc/README.md.
 */
public class RemoteDeskServer extends Thread {
    private final ServerSocket server;
    private final int width, height;
    public volatile String identity;
    public volatile int connections;
    public volatile int acks;
    public volatile boolean resolutionAccepted;
    private volatile Socket current;

    public RemoteDeskServer(int port, int width, int height) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.width = width;
        this.height = height;
        setDaemon(true);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] buf = new byte[256];
                int n = in.read(buf);
                if (n < 3 || buf[0] != 10 || buf[1] != 0 || buf[2] != 0) {
                    log("malformed identity, closing");
                    socket.close();
                    continue;
                }
                identity = new String(buf, 3, n - 3, "UTF-8");
                log("pad " + identity + " connected");
                send(socket, ints(3, 8, width, height));
                byte[] ack = new byte[3];
                in.readFully(ack);
                resolutionAccepted = ack[0] == 11 && ack[1] == 1;
                current = socket;
                connections++;
                new Thread(() -> readAcks(in), "acks").start();
            } catch (IOException e) {
                if (!server.isClosed()) log("error: " + e);
            }
        }
    }

    private void readAcks(DataInputStream in) {
        byte[] ack = new byte[3];
        try {
            while (true) {
                in.readFully(ack);
                acks++;
            }
        } catch (IOException e) {
            log("pad disconnected");
        }
    }

    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    private static void send(Socket socket, byte[]... parts) throws IOException {
        OutputStream out = socket.getOutputStream();
        for (byte[] part : parts) out.write(part);
        out.flush();
    }

    /** Sends one message (little-endian type and length, then the payload) to the current pad. */
    public void sendMessage(int type, byte[] payload) throws IOException {
        send(current, ints(type, payload.length), payload);
    }

    /** Sends a frame of one RGB565 colour. */
    public void sendFrame(int rgb565) throws IOException {
        ByteBuffer pixels = ByteBuffer.allocate(width * height * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (pixels.hasRemaining()) pixels.putShort((short) rgb565);
        sendMessage(1, pixels.array());
    }

    /** Tells the pad the PC has closed the broadcast. */
    public void sendClose() throws IOException {
        sendMessage(5, new byte[4]);
    }

    public void close() throws IOException {
        server.close();
    }

    private static void log(String s) {
        System.out.println("[remote desk server] " + s);
    }

    public static void main(String[] args) throws Exception {
        RemoteDeskServer server = new RemoteDeskServer(Integer.parseInt(args[0]), 320, 240);
        server.start();
        log("listening on 127.0.0.1:" + server.getPort() + "; type close to end the broadcast");
        Thread frames = new Thread(() -> {
            for (int i = 0; ; i++) {
                try {
                    Thread.sleep(200);
                    if (server.current != null && !server.current.isClosed()) server.sendFrame(i * 2113);
                } catch (Exception e) {
                    server.current = null;
                }
            }
        });
        frames.setDaemon(true);
        frames.start();
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null; ) {
            if (line.trim().equals("close")) server.sendClose();
        }
    }
}
