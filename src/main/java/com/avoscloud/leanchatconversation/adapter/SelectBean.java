package com.avoscloud.leanchatconversation.adapter;

import com.avoscloud.leanchatconversation.bean.Product;

import java.util.List;

public class SelectBean {
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
