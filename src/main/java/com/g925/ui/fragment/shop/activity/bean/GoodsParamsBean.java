package com.g925.ui.fragment.shop.activity.bean;

import java.util.List;

/**
 * One parameter group of the goods picker: its title and its options (the first is the default).
 */
public class GoodsParamsBean {

    private String title;
    private List<String> params;

    public GoodsParamsBean(String title, List<String> params) {
        this.title = title;
        this.params = params;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getParams() {
        return params;
    }
}
