/*
 * Stores each header under its lower-cased name in two insertion-ordered maps: one holds the
 * spelling first set and one holds the list of values. Every lookup and update lower-cases the
 * name with Locale.US first. The stream constructor adds each parsed line through getValues and
 * setValues, and toString writes the pairs back out.
 */
package com.evvera.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * RTSP headers: "Name: value" lines. Names match without regard to case and keep the order in
 * which they were first set.
 */
public class RtspHeaders {

    /**
     * Maps each lower-cased name to the spelling it was first set with; toString prints that
     * spelling.
     */
    private final Map<String, String> names = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

    public RtspHeaders() {
    }

    public RtspHeaders(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        // Reads until the stream ends, not until a blank line. Lines with no colon, or with the
        // colon first, are skipped.
        while ((line = reader.readLine()) != null) {
            int colon = line.indexOf(':');
            if (colon <= 0)
                continue;
            String name = line.substring(0, colon).trim();
            // Repeated names collect their values in order. For example, "CSeq: 1" then "cseq: 2"
            // makes get("CSEQ") return "1", and toString gives "CSeq: 1\r\nCSeq: 2\r\n".
            List<String> list = getValues(name);
            if (list == null)
                list = new ArrayList<String>();
            list.add(line.substring(colon + 1).trim());
            setValues(name, list);
        }
    }

    public String get(String name) {
        List<String> list = getValues(name);
        // Returns null for an unknown name or an empty list.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public List<String> getValues(String name) {
        return values.get(name.toLowerCase(Locale.US));
    }

    public void setValues(String name, List<String> list) {
        String key = name.toLowerCase(Locale.US);
        // A null list removes the header, including its stored spelling.
        if (list == null) {
            names.remove(key);
            values.remove(key);
            return;
        }
        if (!names.containsKey(key))
            names.put(key, name);
        // Copies the list, so later changes to the caller's list do not alter these headers.
        values.put(key, new ArrayList<String>(list));
    }

    public void set(String name, String value) {
        List<String> list = new ArrayList<String>();
        list.add(value);
        setValues(name, list);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : names.entrySet()) {
            // A header set with an empty list prints no line at all.
            for (String value : values.get(e.getKey()))
                sb.append(e.getValue()).append(": ").append(value).append("\r\n");
        }
        return sb.toString();
    }
}
