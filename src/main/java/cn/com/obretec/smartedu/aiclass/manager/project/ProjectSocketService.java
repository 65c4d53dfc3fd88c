/*
 * Runs a non-blocking NIO client on its own thread. connect opens the channel and registers for
 * OP_CONNECT. The loop then finishes the connection, switches interest to read and write, and
 * creates sendQueue. On writable events it sends the header command list once and reports the
 * outcome through SendStatusListener. After that it writes at most one queued array per event. The
 * loop ends on requestStop, a write failure or an exception, and its finally block closes the
 * channel and selector and notifies the CloseListener.
 */
package cn.com.obretec.smartedu.aiclass.manager.project;

import com.v.service.lib.base.log.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

public class ProjectSocketService extends Thread {
    private Selector selector;
    private InetSocketAddress address;
    private SocketChannel channel = null;
    private String host;
    private int port;
    /**
     * Once true, the header list is never sent again by this instance.
     */
    private boolean commandsSent = false;
    private List<byte[]> commands = null;
    /**
     * Public so producers can offer into it; it stays null until finishConnect succeeds and is set
     * to null again by close.
     */
    public Queue<byte[]> sendQueue = null;
    private SendStatusListener statusListener = null;
    private CloseListener closeListener = null;
    /**
     * Volatile because requestStop is called from another thread than the loop that reads it.
     */
    private volatile boolean stopRequested = false;
    /**
     * Holds back all writes until finishConnect has succeeded.
     */
    private boolean connected = false;

    public ProjectSocketService(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public interface SendStatusListener {
        void onStatus(boolean status);
    }

    public interface CloseListener {

        void onClose();
    }

    /**
     * Returns false if any header command or the queued element fails to write. On a header
     * failure onStatus(false) is sent and commandsSent stays false, and the loop then stops.
     */
    private boolean sendCommands() {
        boolean result = true;
        boolean bResult = true;
        if (!commandsSent) {
            for (byte[] command : commands) {
                if (!writeBytes(command)) {
                    bResult = false;
                    break;
                }
            }

            if (bResult) {
                if (statusListener != null) {
                    statusListener.onStatus(true);
                }
                commandsSent = true;
            } else {
                if (statusListener != null) {
                    statusListener.onStatus(false);
                }
                result = false;
            }
        }

        // Polls just one element per call, so each writable event, followed by a 2 ms sleep, moves
        // at most one array.
        if (commandsSent && sendQueue != null) {
            byte[] data = sendQueue.poll();
            if (data != null) {
                if (!writeBytes(data)) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Loops because a non-blocking write can take only part of the buffer. A null array counts as
     * success.
     */
    private boolean writeBytes(byte[] bytes) {
        if (bytes != null) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            try {
                while (byteBuffer.hasRemaining()) {
                    channel.write(byteBuffer);
                }
            } catch (IOException e) {
                Logger.w("ProjectNioSocketService", "niosocket-->sendProjectCommand-->send data error=" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Must run before start, since the selector the loop uses is created here. It also clears
     * stopRequested.
     */
    public boolean connect() {
        try {
            stopRequested = false;
            address = new InetSocketAddress(this.host, this.port);
            this.channel = SocketChannel.open();
            this.channel.configureBlocking(false);
            this.selector = Selector.open();
            this.channel.socket().setReuseAddress(true);
            // On a non-blocking channel this usually returns before the connection is made;
            // completion happens in runLoop through finishConnect.
            this.channel.connect(address);
            this.channel.register(this.selector, SelectionKey.OP_CONNECT);
        } catch (Exception e) {
            Logger.e("ProjectNioSocketService", "niosocket-->initClientChannel-->IOException,error=" + e.getMessage());
            return false;
        }

        return true;
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void close() {
        Logger.w("ProjectNioSocketService", "niosocket-->close begin");

        if (this.channel != null) {
            try {
                this.channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.selector != null) {
            try {
                this.selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (sendQueue != null) {
            sendQueue.clear();
        }

        sendQueue = null;
        this.channel = null;
        this.selector = null;

        Logger.w("ProjectNioSocketService", "niosocket-->close end");
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setCommands(List<byte[]> commands) {
        this.commands = commands;
    }

    public void setStatusListener(SendStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Returns false after a write failure or an exception, and true after a requested stop.
     */
    public boolean runLoop() {
        Logger.i("ProjectNioSocketService", "niosocket-->begin work()", false);
        boolean b = true;
        try {
            while (!stopRequested) {
                if (this.selector != null) {
                    //block method
                    this.selector.select(20000);
                    Iterator it = this.selector.selectedKeys().iterator();
                    boolean canWork = true;

                    while (it.hasNext()) {
                        SelectionKey key = (SelectionKey) it.next();

                        if (key.isConnectable()) {
                            if (this.channel.isConnectionPending()) {
                                if (this.channel.finishConnect()) {
                                    // Replaces the OP_CONNECT interest with read and write, and
                                    // creates the send queue only now.
                                    this.channel.register(this.selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                                    this.sendQueue = new ConcurrentLinkedDeque<>();
                                    Logger.i("ProjectNioSocketService", "niosocket-->work()-->connected ok", true);
                                    this.connected = true;
                                } else {
                                    // If the connect could not be finished, the key is canceled
                                    // and stops being selected.
                                    key.cancel();
                                }
                            }
                        }

                        if (key.isWritable() && this.connected) {
                            if (!sendCommands()) {
                                canWork = false;
                                b = false;
                                break;
                            }
                        } else if (key.isReadable()) {
                            //可读，不处理
                        }

                        // Removes the handled key from the selected set so the next select does
                        // not report it again.
                        it.remove();

                        // The 2 ms pause paces sending to about one array per key iteration.
                        Thread.sleep(2L);
                    }

                    if (!canWork) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            b = false;
            e.printStackTrace();
            Logger.i("ProjectNioSocketService", "niosocket-->work exception=" + e.getMessage(), true);
        } finally {
            // Runs on every exit path, so the CloseListener fires even after an exception.
            if (this.channel != null) {
                try {
                    this.channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (this.selector != null) {
                try {
                    this.selector.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (this.closeListener != null) {
                this.closeListener.onClose();
            }
        }
        Logger.i("ProjectNioSocketService", "niosocket-->end work()", false);
        return b;
    }


    /**
     * The thread discards runLoop's result; failures show only through the listeners.
     */
    @Override
    public void run() {
        runLoop();
    }
}
