package com.torrarex.android.simplyreliable.message.resthttp;

import java.io.Serializable;

/**
 * One HTTP response header, name and value, as HeadMessage collects them.
 */
public class Header implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
