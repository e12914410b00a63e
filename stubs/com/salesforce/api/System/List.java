package com.salesforce.api.System;

import java.util.ArrayList;

/**
 * Stands in for the host runtime's List (TypeInfos.LIST): the built-in add, get and size, and the
 * iteration of for loops, call these.
 */
public class List {
    private final java.util.List<Object> items = new ArrayList<>();

    public void add(Object item) {
        items.add(item);
    }

    public Object get(Integer index) {
        return items.get(index);
    }

    public Integer size() {
        return items.size();
    }
}
