package com.avoscloud.leanchatconversation.bean;

public class Option_types {
    private String name;

    public String getName() {
        return name;
    }
}
