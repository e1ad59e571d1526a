/*
 * Tests the RTSP handler and the AirPlay server against a Context that supplies a loopback
 * address, a fixed hardware address, ciphers built from one RSA key pair generated per class, and
 * a Decoder that only records calls. One test drives a session from OPTIONS through TEARDOWN and
 * checks the signed challenge, the decrypted key and the decoder's state. One checks that
 * malformed requests throw. One starts the server, reads its mDNS record by reflection, talks RTSP
 * over TCP, and checks that stop ends the threads the server started.
 */
package com.evvera.airplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvera.android.airbubble.AndroidDecoderTest;
import com.evvera.common.util.Base64Util;
import com.evvera.decoder.base.AbstractDecoder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.JmDNSImpl;

import org.junit.BeforeClass;
import org.junit.Test;

public class AirPlayTest {
    /**
     * Generated once per class and shared by every Context, so the tests can encrypt and verify
     * with the public half.
     */
    static KeyPair keys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    public static class Decoder extends AbstractDecoder {
        boolean decoding;
        int flushes;
        byte[] key;

        @Override
        public int startDecoding(String sourceId, byte[] key, byte[] iv, String host, int port, int control,
                int timing) {
            this.key = iv;
            decoding = true;
            // The returned port is what SETUP reports as server_port, so the expected reply
            // contains server_port=7000.
            return 7000;
        }

        @Override
        public void stopDecoding() {
            decoding = false;
        }

        @Override
        public void requestFlush() {
            flushes++;
        }

        @Override
        public boolean isDecoding() {
            return decoding;
        }

        @Override
        public int getState() {
            return decoding ? 0 : 1;
        }
    }

    public static class Context extends RaopContext {
        final Decoder decoder = new Decoder();

        @Override
        public InetAddress getLocalAddress() {
            return InetAddress.getLoopbackAddress();
        }

        @Override
        public Cipher getRsaCipher() {
            // The handler decrypts the announced AES key with this OAEP cipher and the private
            // key.
            return cipher("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", Cipher.DECRYPT_MODE);
        }

        @Override
        public Cipher getSigningCipher() {
            // Encrypting with the private key under PKCS#1 padding produces a raw signature, which
            // the test undoes with the public key.
            return cipher("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE);
        }

        private Cipher cipher(String name, int mode) {
            try {
                Cipher cipher = Cipher.getInstance(name);
                cipher.init(mode, keys.getPrivate());
                return cipher;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public byte[] getHardwareAddress() {
            // This address appears in the signed challenge and, as 010203040506, in the service
            // name.
            return new byte[] { 1, 2, 3, 4, 5, 6 };
        }

        @Override
        public AbstractDecoder getSession() {
            return decoder;
        }
    }

    /** Each line of the request arrives in its own read, as if in its own TCP segment. */
    static String call(RtspRequestHandler handler, String request) throws Exception {
        Vector<InputStream> segments = new Vector<>();
        // The lookbehind splits after each newline and keeps it, so every line is its own stream
        // and each read stops at a line boundary.
        for (String line : request.split("(?<=\n)"))
            segments.add(new ByteArrayInputStream(line.getBytes()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(new SequenceInputStream(segments.elements())));
        // The first line is the request line; parseRequest reads the headers and body from the
        // same reader.
        return handler.handleRequest(handler.parseRequest(reader.readLine(), reader), "127.0.0.1");
    }

    static String unpadded(byte[] data) {
        // Strips the padding so the Base64 is sent unpadded; the decode below appends "==" to put
        // it back.
        return Base64Util.encode(data).replace("=", "");
    }

    @Test
    public void sessionFromAnnounceToTeardown() throws Exception {
        Context context = new Context();
        RtspRequestHandler handler = new RtspRequestHandler(null, context);

        byte[] challenge = new byte[16];
        Arrays.fill(challenge, (byte) 9);
        String options = call(handler, "OPTIONS * RTSP/1.0\r\nCSeq: 1\r\nApple-Challenge: " + unpadded(challenge) + "\r\n\r\n");
        // CSeq must be echoed right after the status line.
        assertTrue(options, options.startsWith("RTSP/1.0 200 OK\r\nCSeq: 1\r\n"));
        assertTrue(options, options.contains("Public: ANNOUNCE, SETUP, RECORD"));
        // Captures the Apple-Response header value up to the carriage return.
        String answer = options.replaceAll("(?s).*Apple-Response: ([^\r]*).*", "$1");
        Cipher verify = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        verify.init(Cipher.DECRYPT_MODE, keys.getPublic());
        byte[] signed = verify.doFinal(Base64Util.decode(answer + "=="));
        assertEquals(32, signed.length);
        assertArrayEquals(new byte[] { 9, 127, 0, 0, 1, 1, 2, 3, 4, 5, 6, 0 }, Arrays.copyOfRange(signed, 15, 27));

        byte[] aesKey = "0123456789abcdef".getBytes();
        Cipher encrypt = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        encrypt.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        // The IV is 16 zero bytes and the AES key is OAEP-encrypted, and both are sent as unpadded
        // Base64.
        String sdp = "v=0\r\na=fmtp:96 352 0 16 40 10 14 2 255 0 0 44100\r\na=rsaaeskey:"
                + unpadded(encrypt.doFinal(aesKey)) + "\r\na=aesiv:" + unpadded(new byte[16]);
        // Content-Length uses the char count, which equals the byte count for this ASCII text.
        call(handler, "ANNOUNCE rtsp://x RTSP/1.0\r\nCSeq: 2\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp);

        String setup = "SETUP rtsp://x RTSP/1.0\r\nCSeq: 3\r\nTransport: RTP/AVP/UDP;unicast;control_port=6101;timing_port=6102\r\n\r\n";
        String reply = call(handler, setup);
        assertTrue(reply, reply.contains("Transport: RTP/AVP/UDP;unicast;control_port=6101;timing_port=6102;server_port=7000\r\n"));
        assertArrayEquals(aesKey, context.decoder.key);
        // A second SETUP in the same session is refused with 503.
        assertTrue(call(handler, setup).startsWith("RTSP/1.0 503 SERVICE UNAVAILABLE"));

        // Content-Length 13 is the length of "volume: -15.5". The lower-case content-type checks
        // that header names match regardless of case.
        call(handler, "SET_PARAMETER rtsp://x RTSP/1.0\r\ncontent-type: text/parameters\r\nContent-Length: 13\r\n\r\nvolume: -15.5");
        assertEquals(-15.5, context.decoder.volume, 0);
        call(handler, "FLUSH rtsp://x RTSP/1.0\r\nCSeq: 5\r\n\r\n");
        assertEquals(1, context.decoder.flushes);
        // TEARDOWN answers with Connection: close and stops the decoder.
        assertTrue(call(handler, "TEARDOWN rtsp://x RTSP/1.0\r\nCSeq: 6\r\n\r\n").contains("Connection: close\r\n"));
        assertFalse(context.decoder.decoding);
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        RtspRequestHandler handler = new RtspRequestHandler(null, new Context());
        // Each row pairs a request with text that its exception's toString must contain.
        // "a=rsaaeskey:AAAA" is 16 characters, matching its Content-Length.
        String[][] cases = {
            { "ANNOUNCE rtsp://x RTSP/1.0\r\nCSeq: 2\r\nContent-Length: 16\r\n\r\na=rsaaeskey:AAAA", "missing AESIV" },
            { "SETUP rtsp://x RTSP/1.0\r\nCSeq: 3\r\n\r\n", "cannot find Transport header" },
            { "SETUP rtsp://x RTSP/1.0\r\nTransport: RTP;control_port=x\r\n\r\n", "NumberFormatException" },
            { "PLAY rtsp://x RTSP/1.0\r\n\r\n", "unhandled method: PLAY" },
            { "OPTIONS * RTSP/1.0\r\nApple-Challenge: !!\r\n\r\n", "Illegal base64" },
        };
        for (String[] c : cases) {
            try {
                call(handler, c[0]);
                // fail throws AssertionError, an Error rather than an Exception. It escapes the
                // catch below, so an accepted request fails the test.
                fail(c[0]);
            } catch (Exception e) {
                assertTrue(e.toString(), e.toString().contains(c[1]));
            }
        }
    }

    @Test
    public void serverAnnouncesItselfAndAnswersOverTcp() throws Exception {
        // Snapshot of the live threads, compared at the end to find threads the server started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AirPlayServer server = new AirPlayServer(new Context() {
            @Override
            public AbstractDecoder getSession() {
                // With no session the server must still answer.
                return null;
            }
        }, "Test");
        try {
            Field field = AirPlayServer.class.getDeclaredField("registry");
            // The registry field is private, so reflection is used to reach its JmDNSImpl.
            field.setAccessible(true);
            // The key joins the hardware address in hex, the lower-cased name and the RAOP service
            // type.
            ServiceInfo info = ((JmDNSImpl) field.get(server)).getServices().get("010203040506@test._raop._tcp.local.");
            assertEquals("0,1", info.getPropertyString("et"));
            // Connects to the port that the record advertises.
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), info.getPort())) {
                OutputStream out = socket.getOutputStream();
                out.write("OPTIONS * RTSP/1.0\r\nCSeq: 7\r\n\r\n".getBytes());
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                assertEquals("RTSP/1.0 200 OK", in.readLine());
                assertEquals("CSeq: 7", in.readLine());
                // a new client replaces this one, and is answered without a session
                try (Socket next = new Socket(InetAddress.getLoopbackAddress(), info.getPort())) {
                    // Sets a five-second timeout so a missing reply fails the test instead of
                    // hanging it.
                    next.setSoTimeout(5000);
                    BufferedReader nextIn = new BufferedReader(new InputStreamReader(next.getInputStream()));
                    for (String method : new String[] { "FLUSH", "SET_PARAMETER", "TEARDOWN" }) {
                        // The body "volume: -10" is 11 characters, matching Content-Length 11.
                        next.getOutputStream().write((method + " * RTSP/1.0\r\nCSeq: 8\r\nContent-Type: "
                                + "text/parameters\r\nContent-Length: 11\r\n\r\nvolume: -10").getBytes());
                        assertEquals(method, "RTSP/1.0 200 OK", nextIn.readLine());
                        while (!nextIn.readLine().isEmpty());
                    }
                }
            }
        } finally {
            // Stops the server even when an assertion has failed.
            server.stop();
        }
        // The condition holds only once no new thread is alive that has the "pool-" prefix of
        // default executor threads or the AirPlayServer class name.
        AndroidDecoderTest.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t)
                && (t.getName().startsWith("pool-") || t.getName().equals(AirPlayServer.class.getName()))));
    }
}
