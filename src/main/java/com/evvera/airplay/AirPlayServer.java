/*
 * Advertises a `_raop._tcp.local.` service over multicast DNS with JmDNS, and accepts TCP
 * connections on the first free port from 5000 upward, passing each one to an RtspRequestHandler.
 * The constructor binds the socket, registers the service, and then starts ServerTask on its own
 * single-thread executor. ServerTask accepts connections in a loop and runs only one ClientTask at
 * a time, cancelling the previous client and waiting on its latch before it starts the next.
 * stop() cancels the server task and closes the listening socket, which is what ends the blocked
 * accept, then unregisters and closes the registry.
 */
package com.evvera.airplay;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import com.evvera.common.util.CryptoUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

public class AirPlayServer {

    static private final Logger logger = Logger.getLogger(AirPlayServer.class.getName());
    /**
     * The currently advertised service; register() replaces it and stop() unregisters it.
     */
    private ServiceInfo service;
    /**
     * Set once the constructor has submitted ServerTask; stop() cancels it with interruption.
     */
    private Future<?> serverTaskFuture = null;
    private RaopContext context;
    private JmDNS registry;
    private ServerSocket serverSocket;


    public AirPlayServer(RaopContext context, String name) throws Exception {

        this.context = context;

        registry = JmDNS.create();

        // Ports 5000 through 5009 are tried in order, and the first successful bind leaves the
        // loop. For example, engagePort 5003 means ports 5000 to 5002 failed. If the tenth
        // attempt, on port 5009, also fails, the constructor throws and no service is registered.
        final int startPort = 5000;
        int engagePort = startPort;
        final int MAX_BIND_ATTEMPTS = 10;

        for (int i = 0; i < MAX_BIND_ATTEMPTS; ++i, ++engagePort) {
            // A new ServerSocket is created on each attempt, so a socket whose bind failed is
            // never bound again.
            serverSocket = new ServerSocket();
            // try to enable SO_REUSEADDR
            try {
                // SO_REUSEADDR lets the port be bound while an earlier connection on it is still
                // in TIME_WAIT. A failure to set it is only logged and does not stop the bind.
                serverSocket.setReuseAddress(true);
                if (!serverSocket.getReuseAddress()) {
                    logger.warning("could not enable SO_REUSEADDR on Server socket");
                }
            } catch (SocketException e) {
                logger.warning("error with set/get SO_REUSEADDR on Server socket: " + e);
            }

            try {
                serverSocket.bind(new InetSocketAddress(engagePort));
            } catch (Exception e) {
                logger.warning(String.format("could not bind Server socket on port: %d: %s", engagePort, e));
                if (i == MAX_BIND_ATTEMPTS - 1)
                    throw new Exception("Could not bind Server socket on any port: " + e);
                continue;
            }
            break;
        }

        // This must come after the bind loop, because register() advertises
        // serverSocket.getLocalPort().
        register(name, false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        serverTaskFuture = executor.submit(new ServerTask());
        // shutdown() only stops the executor from taking new tasks; ServerTask keeps running, and
        // the thread ends when the task returns.
        executor.shutdown();
    }

    public void stop() {
        logger.info("shutdown...");

        // cancel(true) interrupts the server thread, but a blocking ServerSocket.accept does not
        // react to interruption. The socket close below is what makes accept throw so the loop can
        // exit.
        if (serverTaskFuture != null)
            serverTaskFuture.cancel(true);

        try {
            if (serverSocket != null)
                serverSocket.close();
            if (registry != null) {
                if (service != null) {
                    registry.unregisterService(service);
                    logger.info("unregistered service: " + service.getName());
                }
                registry.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Unregisters any earlier service first, so a rename leaves no stale entry. Requires
     * serverSocket to be bound already, because the advertised port is read from it.
     */
    public void register(String displayName, boolean protect) throws IOException {
        if (service != null) {
            registry.unregisterService(service);
            logger.info("unregistered service: " + service.getName());
        }

        Map<String, String> properties = new HashMap<String, String>();
        properties.put("tp", "UDP");
        properties.put("sm", "false");
        properties.put("sv", "false");
        properties.put("ek", "1");
        properties.put("et", "0,1");
        properties.put("cn", "0,1");
        properties.put("ch", "2");
        properties.put("ss", "16");
        properties.put("sr", "44100");
        properties.put("pw", "false");
        properties.put("vn", "3");
        properties.put("txtvers", "1");

        // A 6-byte address 00:1A:2B:3C:4D:5E with display name "Living Room" gives the service
        // name "001A2B3C4D5E@Living Room".
        String deviceId = toHex(context.getHardwareAddress());
        String serviceName = deviceId + "@" + displayName;
        // The two zeros are the weight and priority arguments of JmDNS ServiceInfo.create.
        service = ServiceInfo.create("_raop._tcp.local.", serviceName, serverSocket.getLocalPort(), 0, 0, properties);
        registry.registerService(service);
        logger.info("registered service: " + serviceName);
    }


    /**
     * Runs one RtspRequestHandler on an accepted socket until serve() returns, then releases
     * doneLatch. This lets ServerTask.cancelClient wait until the handler has stopped decoding and
     * closed its socket.
     */
    class ClientTask implements Runnable {

        Socket socket;
        volatile CountDownLatch doneLatch = new CountDownLatch(1);

        public ClientTask(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            logger.info("started client thread");
            RtspRequestHandler requestHandler = new RtspRequestHandler(socket, context);
            try {
                requestHandler.serve();
            } catch (InterruptedException e) {
                logger.info("client thread interrupted");
            }
            logger.info("exited client thread");
            // This is reached only after serve() has returned, including its finally block, so
            // waiters see a handler that has already cleaned up.
            doneLatch.countDown();
        }

        public CountDownLatch getDoneLatch() {
            return doneLatch;
        }
    }

    class ServerTask implements Runnable {

        private volatile Future<?> clientFuture = null;
        private volatile ClientTask clientTask = null;

        /**
         * Cancels the running client with interruption and blocks on its latch, so the old handler
         * has stopped the shared decoder session before a new one starts. When cancel returns
         * false (the task has already finished or been cancelled), nothing is awaited and the
         * reference is simply cleared.
         */
        private void cancelClient() throws InterruptedException {
            if (clientFuture == null)
                return;

            if (clientFuture.cancel(true)) {
                logger.info("cancelling current client connection...");
                clientTask.getDoneLatch().await();
                logger.info("cancelled current client connection...");
            } else {
                logger.warning("cannot cancel current client connection");
            }
            clientFuture = null;
        }

        /**
         * A new connection always displaces the current one, so at most one client is served at a
         * time.
         */
        private void handleConnection(Socket socket) throws InterruptedException {

            cancelClient();

            clientTask = new ClientTask(socket);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            clientFuture = executor.submit(clientTask);
            executor.shutdown();
        }

        public void run() {

            logger.info("started server task on port " + serverSocket.getLocalPort());
            Thread.currentThread().setName(AirPlayServer.class.getName());

            Socket socket;
            try {
                while (true) {

                    socket = serverSocket.accept();
                    // The 100 ms read timeout makes the handler's readLine return regularly, which
                    // lets RtspRequestHandler.serve check its thread's interrupt flag between
                    // reads.
                    socket.setSoTimeout(100);

                    logger.info("accepted connection from " + socket.getInetAddress().getHostAddress());
                    handleConnection(socket);
                }
            } catch (Exception e) {
                // The loop ends only through an exception, for example the SocketException that
                // accept throws after stop() closes serverSocket.
                logger.info("server task cancelled: " + e);
            } finally {
                try {
                    // However the loop ended, the current client is cancelled and awaited before
                    // the task exits.
                    cancelClient();
                } catch (InterruptedException e) {
                }
            }
            logger.info("exited server task");
        }
    }

    /**
     * Turns each byte into two upper-case hex digits with no separator, for example {0x0A, 0xFF}
     * gives "0AFF".
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(16);
        for (byte b : bytes) {
            sb.append(String.format("%02X", CryptoUtil.toUnsigned(b)));
        }

        return sb.toString();
    }
}
