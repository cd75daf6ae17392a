/*
 * Order data for the seller's screens, with helpers for showing its state. The raw state string
 * becomes display text through getDisplayStatus, while the nested State enum ties each seller-side
 * status to the index of its tab page. ShipAddress and Payment are nested holders, and the line
 * item, shipment and payment lists are returned by their getters without copying.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.util.ArrayList;
import java.util.List;

public class Order {
    private String number;
    /**
     * The raw state string that getDisplayStatus turns into display text.
     */
    private String state;
    /**
     * Typed as the nested Order.State enum, not the top-level State class; inside this file the
     * bare name State means the enum.
     */
    private State cus_state;
    /**
     * A primitive, so it reads false unless it is set.
     */
    private boolean can_finish;
    private String shipment_state;
    private String user_nickname;
    private String display_total;
    private String created_at;
    private String remark;
    private String user_remark;
    private ArrayList<OrderLineItem> line_items;
    private ShipAddress ship_address;
    private ArrayList<Shipment> shipments;
    private List<Payment> payments;

    /**
     * The text shown for a raw order state; an unknown state is shown as it is.
     */
    public static String getDisplayStatus(String state) {
        // The five checkout-stage states all show the same awaiting-payment text; for example
        // "delivery" and "confirm" both give 待付款.
        if ("cart".equals(state) || "address".equals(state) || "delivery".equals(state)
                || "payment".equals(state) || "confirm".equals(state)) {
            return "待付款";
        } else if ("complete".equals(state)) {
            return "交易完成";
        } else if ("canceled".equals(state)) {
            return "交易关闭";
        } else if ("awaiting_return".equals(state)) {
            return "退货中";
        } else if ("returned".equals(state)) {
            return "已退货";
        }
        // Any state not listed is shown unchanged; the literal-first equals calls let state be
        // null, which returns null.
        return state;
    }

    public String getNumber() {
        return number;
    }

    public String getState() {
        return state;
    }

    public State getCus_state() {
        return cus_state;
    }

    public boolean getCan_finish() {
        return can_finish;
    }

    public String getShipment_state() {
        return shipment_state;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getDisplay_total() {
        return display_total;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getRemark() {
        return remark;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public ArrayList<OrderLineItem> getLine_items() {
        return line_items;
    }

    public ShipAddress getShip_address() {
        return ship_address;
    }

    public ArrayList<Shipment> getShipments() {
        return shipments;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    /**
     * The seller's view of an order: one tab each, at the index of its page.
     */
    public enum State {
        /**
         * index is the page position of each tab, 0 to 3 in declaration order, so here it matches
         * ordinal().
         */
        PAYMENT(0, "待付款"), DELIVERY(1, "待发货"), RECEIVE(2, "待收货"), COMPLETE(3, "全部");

        private int index;
        private String name;

        State(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The recipient's name, phone, identity number and the URLs of the front and back identity
     * photos, plus city, two address lines, country and state.
     */
    public static class ShipAddress {
        private String full_name;
        private String phone;
        private String ident_num;
        private String city;
        private String address1;
        private String address2;
        private String obverse_ident_photo_url;
        private String reverse_ident_photo_url;
        private Country country;
        /**
         * Fully qualified because inside Order the name State means the enum; this is the
         * top-level State with id, name and cities.
         */
        private com.dalrirel.android.overseasshopping.mvp.model.State state;

        public String getFull_name() {
            return full_name;
        }

        public String getPhone() {
            return phone;
        }

        public String getIdent_num() {
            return ident_num;
        }

        public String getCity() {
            return city;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getObverse_ident_photo_url() {
            return obverse_ident_photo_url;
        }

        public String getReverse_ident_photo_url() {
            return reverse_ident_photo_url;
        }

        public Country getCountry() {
            return country;
        }

        public com.dalrirel.android.overseasshopping.mvp.model.State getState() {
            return state;
        }
    }

    /**
     * Holds only the transaction number of one payment.
     */
    public static class Payment {
        private String transaction_num;

        public String getTransaction_num() {
            return transaction_num;
        }
    }
}
