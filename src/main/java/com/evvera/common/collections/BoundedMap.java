package com.evvera.common.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map in insertion order that drops its eldest entry once it holds more than its capacity. */
public class BoundedMap<K, V> extends LinkedHashMap<K, V> {

    private final int capacity;

    public BoundedMap(int capacity) {
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
    }
}
