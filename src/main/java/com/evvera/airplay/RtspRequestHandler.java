/*
 * Serves one RTSP control connection. serve() reads a request line, parseRequest() collects the
 * headers and a Content-Length body, and handleRequest() dispatches on the method and builds the
 * text reply that serve() writes back. State carries across the requests of one connection:
 * announce() decodes the AES IV, RSA-decrypts the AES key and keeps the fmtp value, and setup()
 * later passes these to the decoder session from RaopContext. Decoding is stopped whenever the
 * connection ends.
 */
package com.evvera.airplay;

import com.evvera.decoder.base.AbstractDecoder;
import com.evvera.common.RtspHeaders;
import com.evvera.common.util.Base64Util;
import com.evvera.common.util.CryptoUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class RtspRequestHandler {

    static private final Logger logger = Logger.getLogger(RtspRequestHandler.class.getName());
    RaopContext context;
    Socket socket;
    /**
     * aesIv, aesKey and fmtp are filled in by announce() and read by setup(); until an ANNOUNCE
     * arrives they are null.
     */
    byte[] aesIv;
    byte[] aesKey;
    String fmtp;

    public RtspRequestHandler(Socket socket, RaopContext context) {
        this.socket = socket;
        this.context = context;
    }

    /**
     * Reads up to length characters, stopping early at end of stream or on a socket read timeout,
     * so a slow sender can yield a short body. Each character is stored as its low 8 bits by
     * ByteArrayOutputStream.write(int), and a length of 0 returns an empty array.
     */
    public static byte[] readRemaining(BufferedReader reader, int length) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int c;
            while (baos.size() < length && (c = reader.read()) != -1) {
                baos.write(c);
            }
        } catch (SocketTimeoutException e) {
        }
        return baos.toByteArray();
    }

    /**
     * Returns null when the stream ends before the blank line that closes the headers, which
     * serve() treats as a closed connection.
     */
    public RtspRequest parseRequest(String requestLine, BufferedReader reader) throws RtspException, IOException {
        logger.info("request line: " + requestLine);
        // A line such as "OPTIONS * RTSP/1.0" splits into exactly three tokens; the middle URI
        // token is never used.
        String[] command = requestLine.split(" ");
        if (command.length != 3)
            throw new RtspException("bad request method token count");
        String method = command[0];
        String version = command[2];
        StringBuilder sb = new StringBuilder();

        String headerLine;
        while (true) {
            headerLine = reader.readLine();
            if (headerLine == null)
                break;
            logger.info("request line: " + headerLine);
            // The blank line ends the headers. The collected lines, joined by "\n", are parsed by
            // RtspHeaders, and the body is read right away with the reader left positioned at the
            // next request.
            if (headerLine.equals("")) {
                RtspHeaders headers = new RtspHeaders(new ByteArrayInputStream(sb.toString().getBytes()));
                String contentLength = headers.get("Content-Length");
                // A missing Content-Length means no body; a non-numeric value throws
                // NumberFormatException out to serve().
                byte[] body = readRemaining(reader, contentLength == null ? 0 : Integer.parseInt(contentLength));
                return new RtspRequest(method, version, headers, body);
            }

            sb.append(headerLine);
            sb.append("\n");
        }

        return null;
    }

    /**
     * Every reply echoes CSeq, so the client can match it to its request. The only non-200 status
     * is the 503 that setup() returns, which is written as "SERVICE UNAVAILABLE".
     */
    public String handleRequest(RtspRequest request, String clientIPAddress) throws Exception {

        logger.info("REQUEST BODY");
        for (String s : request.getBodyLines())
            logger.info(s);
        RtspHeaders headers = new RtspHeaders();
        int responseCode = 200;

        headers.setValues("CSeq", request.getHeaders().getValues("CSeq"));
        headers.set("Audio-Jack-Status", "connected; type=analog");
        String appleChallenge = request.getHeaders().get("Apple-Challenge");
        // Any method can carry the challenge; the response header is computed before the method
        // dispatch.
        if (appleChallenge != null)
            headers.set("Apple-Response", computeAppleResponse(appleChallenge));

        if (request.getMethod().equals("OPTIONS")) {
            headers.set("Public", "ANNOUNCE, SETUP, RECORD, PAUSE, FLUSH, TEARDOWN, OPTIONS, GET_PARAMETER, SET_PARAMETER");
        } else if (request.getMethod().equals("ANNOUNCE")) {
            announce(request);
        } else if (request.getMethod().equals("SETUP")) {
            responseCode = setup(clientIPAddress, request, headers);
        } else if (request.getMethod().equals("RECORD")) {
        } else if (request.getMethod().equals("FLUSH")) {
            flush();
        } else if (request.getMethod().equals("TEARDOWN")) {
            teardown(headers);
        } else if (request.getMethod().equals("SET_PARAMETER")) {
            setParameter(request);
        } else if (request.getMethod().equals("GET_PARAMETER") || request.getMethod().equals("DENIED")) {
        } else {
            throw new RtspException("unhandled method: " + request.getMethod());
        }

        StringBuffer sbResponse = new StringBuffer(2048);

        sbResponse.append(request.getVersion());
        sbResponse.append(" ");
        sbResponse.append(responseCode);
        sbResponse.append(" ");
        if (responseCode == 200)
            sbResponse.append("OK");
        else
            sbResponse.append("SERVICE UNAVAILABLE");
        sbResponse.append("\r\n");

        // The headers are followed by one extra CRLF, which ends the reply; no body is ever sent.
        sbResponse.append(headers.toString());
        sbResponse.append("\r\n");

        return sbResponse.toString();
    }

    /**
     * Handles requests in order until the thread is interrupted, the peer closes the connection,
     * or an exception occurs. The finally block always stops the session's decoding and closes the
     * socket, whichever way the loop ends.
     */
    public void serve() throws InterruptedException {
        String clientIP = socket.getInetAddress().getHostAddress();

        logger.info("processing requests from " + clientIP);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()), 8192);
            PrintWriter writer = new PrintWriter(socket.getOutputStream());

            while (!Thread.currentThread().isInterrupted()) {
                String headerLine;
                try {
                    headerLine = reader.readLine();
                } catch (java.net.SocketTimeoutException e) {
                    continue;
                }
                if (headerLine == null) {
                    logger.info("connection was closed (null header line)");
                    return;
                }
                RtspRequest request = parseRequest(headerLine, reader);
                if (request == null) {
                    logger.info("connection was closed (null request)");
                    return;
                }
                String response = handleRequest(request, clientIP);

                writer.print(response);
                writer.flush();

                logger.info("\n");
                logger.info("== REQUEST REPLY ==");
                logger.info(response);
            }
        } catch (Exception e) {
            logger.warning("client ip: " + clientIP + ": " + e);
            // Interrupted exits are only logged; other failures also print their stack trace.
            if (!(e instanceof InterruptedException))
                e.printStackTrace();
        } finally {
            try {
                if (context.getSession() != null)
                    context.getSession().stopDecoding();
            } finally {
                try {
                    if (!socket.isClosed()) {
                        socket.close();
                        logger.info("closed client socket");
                    } else {
                        logger.info("client socket already closed");
                    }
                } catch (IOException e) {
                    logger.info("error closing client socket: " + e);
                }

                logger.info("stopped request task client ip: " + clientIP);
            }
        }
    }

    private void teardown(RtspHeaders headers) throws InterruptedException {
        // Connection: close tells the client that this connection is done, and the decoder is
        // stopped straight away.
        headers.set("Connection", "close");
        if (context.getSession() != null)
            context.getSession().stopDecoding();
    }

    private void flush() {
        if (context.getSession() != null)
            context.getSession().requestFlush();
    }

    private void setParameter(RtspRequest request) {
        String contentType = request.getHeaders().get("Content-Type");
        if (contentType == null) {
            logger.warning("SET_PARAMETER has no Content-Type");
            return;
        }
        if (!contentType.equals("text/parameters")) {
            logger.info("ignoring SET_PARAMETER with Content-Type " + contentType);
            return;
        }
        // A body line such as "volume: -15.0" splits into "volume" and " -15.0";
        // Double.parseDouble ignores the leading space. Lines without exactly one colon are
        // skipped, and only the volume key has an effect.
        String[] parameters = request.getBodyLines();
        for (String kv : parameters) {
            String[] p = kv.split(":");
            if (p.length != 2)
                continue;
            String name = p[0];
            String value = p[1];

            if (name.equals("volume") && context.getSession() != null) {
                double volume = Double.parseDouble(value);
                context.getSession().setVolume(volume);
                logger.info("set volume: " + volume);
            }
        }
    }

    /**
     * Returns 200 or 503. Ports default to data 6000, control 6001 and timing 6002 unless the
     * Transport header overrides them.
     */
    private int setup(String clientIPAddress, RtspRequest request, RtspHeaders headers) throws Exception {
        String transport = request.getHeaders().get("Transport");
        if (transport == null)
            throw new RtspException("cannot find Transport header");

        int controlPort = 6001, dataPort = 6000, timingPort = 6002;
        // For "RTP/AVP/UDP;unicast;mode=record;control_port=6001;timing_port=6002", the fields
        // without "=" are skipped, control_port and timing_port are taken, and dataPort stays at
        // 6000 unless server_port is given.
        String[] transportFields = transport.split(";");

        for (String field : transportFields) {
            String[] kv = field.split("=");
            if (kv.length != 2) {
                continue;
            }
            String key = kv[0];
            String value = kv[1];
            try {
                if (key.equals("control_port"))
                    controlPort = Integer.parseInt(value);
                else if (key.equals("timing_port"))
                    timingPort = Integer.parseInt(value);
                else if (key.equals("server_port"))
                    dataPort = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new RtspException(e);
            }
        }

        logger.info("controlPort: " + controlPort + " serverPort: " + dataPort + " timingPort: " + timingPort);
        headers.set("Session", "Blargh");

        AbstractDecoder session = context.getSession();

        // Without a decoder session the reply is 200 and carries only the Session header, with no
        // Transport.
        if (session == null)
            return 200;

        // A session that is already decoding for another client is refused with 503 rather than
        // being taken over.
        if (session.isDecoding())
            return 503;

        session.stopDecoding();

        // The session gets the key material kept by announce(). The port it returns is sent back
        // to the client as server_port.
        int serverPort = session.startDecoding(clientIPAddress, aesIv, aesKey, fmtp, controlPort, timingPort, dataPort);

        // The control and timing ports in use are appended when the client did not send them, so
        // the reply always names both.
        if (!transport.contains(";control_port="))
            transport = transport + ";control_port=" + controlPort;
        if (!transport.contains(";timing_port="))
            transport = transport + ";timing_port=" + timingPort;

        headers.set("Transport", transport + ";server_port=" + serverPort);
        return 200;
    }

    /**
     * Every body line must contain exactly one "=", or the request fails, so an empty body (one
     * empty line) is rejected. Only "a=" lines are kept, split once more on ":". For example,
     * "a=aesiv:XYZ" stores "XYZ" under aesiv, and a later line with the same key replaces an
     * earlier one.
     */
    private void announce(RtspRequest request) throws RtspException {
        String[] bodyLines = request.getBodyLines();
        Map<String, String> fields = new HashMap<String, String>();
        for (String kv : bodyLines) {
            String[] a = kv.split("=");
            if (a.length != 2)
                throw new RtspException("error splitting line: " + kv);
            String field = a[0];
            String value = a[1];
            if (!field.equals("a"))
                continue;

            a = value.split(":");
            if (a.length != 2)
                throw new RtspException("error splitting line: " + kv);
            String subfield = a[0];
            value = a[1];
            fields.put(subfield, value);
        }

        fmtp = fields.get("fmtp");

        String aesiv = fields.get("aesiv");
        if (aesiv == null)
            throw new RtspException("missing AESIV");

        String rsaaeskey = fields.get("rsaaeskey");
        if (rsaaeskey == null)
            throw new RtspException("missing RSAAESKEY");

        try {

            // Two padding characters are appended to the transmitted value before it is decoded.
            aesIv = Base64Util.decode(aesiv + "==");

            byte[] encryptedRemoteAesKey = Base64Util.decode(rsaaeskey + "==");

            // The AES key arrives RSA-encrypted; any decode or decrypt failure is wrapped in
            // RtspException.
            aesKey = context.getRsaCipher().doFinal(encryptedRemoteAesKey);

        } catch (Exception e) {
            throw new RtspException(e);
        }
    }

    /**
     * Signs the challenge bytes followed by this host's address and the hardware address,
     * zero-padded to at least 32 bytes. For example, a 16-byte challenge, a 4-byte IPv4 address
     * and a 6-byte hardware address total 26, so 6 zero bytes are added; with a 16-byte IPv6
     * address the total is 38 and nothing is added.
     */
    private String computeAppleResponse(String appleChallenge) throws IOException, BadPaddingException, IllegalBlockSizeException {

        byte[] challengeData;
        byte[] addressData;
        byte[] paddingBytes;

        challengeData = Base64Util.decode(appleChallenge + "==");

        InetAddress addr = context.getLocalAddress();
        if (addr == null)
            addr = this.socket.getLocalAddress();

        addressData = addr.getAddress();
        // pad the response data up to 32 bytes; longer data gets no padding
        int paddingLen = Math.max(0, 32 - (challengeData.length + addressData.length + context.getHardwareAddress().length));
        paddingBytes = new byte[paddingLen];
        for (int i = 0; i < paddingLen; ++i)
            paddingBytes[i] = (byte) 0;
        byte[] response = CryptoUtil.concat(
                challengeData,
                addressData,
                context.getHardwareAddress(),
                paddingBytes);
        Cipher cipher = context.getSigningCipher();
        byte[] encryptedResponse = cipher.doFinal(response);
        // Trailing "=" characters are removed from the Base64 result before it goes into the
        // header.
        return Base64Util.encode(encryptedResponse).replaceAll("=*$", "");
    }

    static class RtspRequest {
        String method;
        String version;
        RtspHeaders headers;
        byte[] body;

        public String getMethod() {
            return method;
        }

        public String getVersion() {
            return version;
        }

        public RtspHeaders getHeaders() {
            return headers;
        }

        /**
         * Decodes the body with the platform default charset and splits it on CRLF; an empty body
         * yields one empty string.
         */
        public String[] getBodyLines() {
            return (new String(body)).split("\r\n");
        }

        public RtspRequest(String method, String version, RtspHeaders headers, byte[] body) {
            this.method = method;
            this.version = version;
            this.headers = headers;
            this.body = body;
        }
    }
}
