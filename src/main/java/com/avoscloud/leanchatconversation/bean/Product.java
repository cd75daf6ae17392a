package com.avoscloud.leanchatconversation.bean;

import java.util.List;

public class Product {
    private int id;
    private String name;
    private String price;
    private String display_price;
    private String description;
    private String available_on;
    private int followers;
    private String city;
    private Country country;
    private Variant master;
    private List<Variant> variants;
    private List<Option_types> option_types;
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDisplay_price() {
        return display_price;
    }

    public String getDescription() {
        return description;
    }

    public String getAvailable_on() {
        return available_on;
    }

    public int getFollowers() {
        return followers;
    }

    public String getCity() {
        return city;
    }

    public Country getCountry() {
        return country;
    }

    public Variant getMaster() {
        return master;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public List<Option_types> getOption_types() {
        return option_types;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public static class Country {
        private String name;
        private String country_flag;

        public String getName() {
            return name;
        }

        public String getCountry_flag() {
            return country_flag;
        }
    }
}
