/*
 * Tests ReportClient against a loopback socket server that plays back canned XML-RPC replies, and
 * tests RetryRequestHandler's retry decision. serve starts a background thread that answers one
 * connection per reply, in order, and records each request's headers and body. The first test then
 * checks those recorded requests and the parsed results. The second test calls retryRequest
 * directly, with a hand-built context.
 */
package com.evvera.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvera.android.airbubble.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /** Answers each connection with the next reply, and keeps the requests' bodies. */
    static List<String> serve(ServerSocket server, String... replies) {
        // The server thread fills this list. Each entry is added before its reply is written, so
        // once a client call returns, its request sits at the index matching the order of the
        // calls.
        List<String> requests = new ArrayList<>();
        new Thread(() -> {
            for (String reply : replies) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    StringBuilder request = new StringBuilder();
                    int length = 0;
                    // Header lines are read up to the blank line that ends them. Content-Length is
                    // noted on the way so the body can be read exactly.
                    for (String line; !(line = in.readLine()).isEmpty();) {
                        request.append(line).append('\n');
                        if (line.startsWith("Content-Length:"))
                            length = Integer.parseInt(line.substring(15).trim());
                    }
                    char[] body = new char[length];
                    // read may return fewer characters than asked for, so this loops until all
                    // length characters have arrived.
                    for (int n = 0; n < length;)
                        n += in.read(body, n, length - n);
                    // The stored text is the header lines, each ending in a newline, followed
                    // directly by the body.
                    requests.add(request.append(body).toString());
                    OutputStream out = socket.getOutputStream();
                    out.write(reply.getBytes());
                    out.flush();
                } catch (IOException e) {
                    // An IOException, such as a pending accept failing once the test closes the
                    // server socket, ends the thread and leaves any remaining replies unsent.
                    return;
                }
            }
        }).start();
        return requests;
    }

    static String reply(String status, String value) {
        String xml = "<?xml version=\"1.0\"?><methodResponse>" + value + "</methodResponse>";
        // xml.length() counts characters, which match bytes here because the XML is ASCII.
        // Connection: close tells the client not to reuse the socket, since each reply is served
        // on its own connection.
        return status + "\r\nContent-Type: text/xml\r\nContent-Length: " + xml.length() + "\r\nConnection: close\r\n\r\n" + xml;
    }

    @Test
    public void reportClientCallsOverTheSharedClientAndAcceptsIcyReplies() throws Exception {
        // Port 0 lets the system choose a free port. The socket is bound to loopback only and
        // closed by try-with-resources at the end of the test.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The first status line starts with ICY rather than HTTP, so the first verify passes
            // only if the client accepts that status line.
            List<String> requests = serve(server,
                    reply("ICY 200 OK", "<params><param><value><boolean>1</boolean></value></param></params>"),
                    reply("HTTP/1.1 200 OK", "<params><param><value><i4>5</i4></value></param></params>"),
                    reply("HTTP/1.1 200 OK", "<fault><value><string>no such report</string></value></fault>"));
            // Replies are used one per connection, in order, so the calls below must come in this
            // order: verify gets the boolean, fetchCount the i4 of 5, and the second verify the
            // fault.
            ReportClient client = new ReportClient(new URL("http://127.0.0.1:" + server.getLocalPort() + "/"),
                    App.getSharedHelper());
            assertTrue(client.verify("app.1.0", "0123abcd"));
            // Passing the request as the message shows the captured text if the assert fails.
            assertTrue(requests.get(0), requests.get(0).contains("<param><value><string>0123abcd</string></value></param>"));
            assertTrue(requests.get(0).contains("Authorization: Basic "));
            assertEquals(Integer.valueOf(5), client.fetchCount("app.1.0", "0123abcd"));
            try {
                client.verify("app.1.0", "0123abcd");
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.toString(), e.toString().contains("no such report"));
            }
        }
    }

    @Test
    public void retriesResetsAndSslFailuresUpToTheRetryCount() {
        RetryRequestHandler handler = new RetryRequestHandler(null);
        BasicHttpContext context = new BasicHttpContext();
        // The context holds a POST marked as already sent. The asserts expect retries for SSL and
        // reset failures at counts 1 and 3, none at count 4, and none for other IOExceptions.
        context.setAttribute("http.request", new BasicHttpEntityEnclosingRequest("POST", "/"));
        context.setAttribute("http.request_sent", Boolean.TRUE);
        assertTrue(handler.retryRequest(new SSLException("handshake"), 1, context));
        assertTrue(handler.retryRequest(new IOException("recvfrom failed: ECONNRESET"), 3, context));
        assertFalse(handler.retryRequest(new SSLException("handshake"), 4, context));
        assertFalse(handler.retryRequest(new IOException("other"), 1, context));
    }
}
