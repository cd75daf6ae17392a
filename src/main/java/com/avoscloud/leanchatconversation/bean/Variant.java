package com.avoscloud.leanchatconversation.bean;

import java.util.List;

public class Variant {
    private String name;
    private List<Images> images;
    private List<OptionValue> option_values;

    public String getName() {
        return name;
    }

    public List<Images> getImages() {
        return images;
    }

    public List<OptionValue> getOption_values() {
        return option_values;
    }

    public static class OptionValue {
        private String option_type_name;
        private String name;

        public String getOption_type_name() {
            return option_type_name;
        }

        public String getName() {
            return name;
        }
    }
}
