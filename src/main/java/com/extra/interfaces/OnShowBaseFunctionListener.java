package com.extra.interfaces;

/**
 * The set-up steps of a screen-like view.
 */
public interface OnShowBaseFunctionListener {

    void initActionBar();

    void initWidget();

    /**
     * A set-up step like the others, not a getter: it returns nothing.
     */
    void getData();

    void setWidgetAction();
}
