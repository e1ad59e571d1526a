// Stand-in for the XML-RPC client library (packed name) that no registry serves.
package org.c.a;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** XML-RPC client: posts a methodCall through the given HttpClient and returns the reply's value. */
public class c {
    private final URL url;
    private final HttpClient client;
    private String authorization;

    public c(URL url, HttpClient client) {
        this.url = url;
        this.client = client;
    }

    /** Basic authentication, sent with every call when preemptive. */
    public void a(String user, String password, boolean preemptive) {
        authorization = preemptive ? "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8)) : null;
    }

    public Object a(String method, Object p0, Object p1) {
        StringBuilder call = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>")
                .append(escape(method)).append("</methodName><params>");
        for (Object p : new Object[] { p0, p1 })
            call.append("<param><value>").append(value(p)).append("</value></param>");
        call.append("</params></methodCall>");
        try {
            HttpPost post = new HttpPost(url.toURI());
            post.setEntity(new StringEntity(call.toString(), "text/xml", "UTF-8"));
            if (authorization != null)
                post.setHeader("Authorization", authorization);
            HttpResponse response = client.execute(post);
            String body = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() != 200)
                throw new XmlRpcException("HTTP " + response.getStatusLine());
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            if (doc.getElementsByTagName("fault").getLength() > 0)
                throw new XmlRpcException("fault: " + doc.getElementsByTagName("fault").item(0).getTextContent().trim());
            return parse((Element) doc.getElementsByTagName("value").item(0));
        } catch (XmlRpcException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlRpcException(e.toString());
        }
    }

    private static String value(Object p) {
        if (p instanceof Boolean)
            return "<boolean>" + ((Boolean) p ? 1 : 0) + "</boolean>";
        if (p instanceof Integer)
            return "<int>" + p + "</int>";
        return "<string>" + escape(String.valueOf(p)) + "</string>";
    }

    private static Object parse(Element value) {
        for (Node n = value.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String text = n.getTextContent().trim();
            switch (n.getNodeName()) {
                case "boolean": return "1".equals(text);
                case "int": case "i4": return Integer.valueOf(text);
                default: return n.getTextContent();
            }
        }
        return value.getTextContent();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A fault reply or a failed call. */
    public static class XmlRpcException extends RuntimeException {
        XmlRpcException(String message) {
            super(message);
        }
    }
}
