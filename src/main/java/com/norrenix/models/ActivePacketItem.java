/*
 * Describes one active packet: its group, name, times, price, renewal and card-payment flags,
 * bundle link and usage elements. The int fields default to 0 when unset, while the boxed Boolean
 * flags stay null.
 */
package com.norrenix.models;

import java.util.List;

public class ActivePacketItem {
    public String group_name;
    public String packet_name;
    public int packet_id;
    public int groupType;
    public String desc;
    public String start_time;
    public String end_time;
    public String price;
    public Boolean auto_renew;
    public Boolean renewable;
    public Boolean showPrice;
    public String auto_renew_message;
    public Boolean auto_renew_state;
    public Boolean react_to_auto_renew_state_change;
    public Boolean card_payment_state;
    public Boolean user_has_cof_card;
    public String bundle_name;
    public Boolean is_from_bundle;
    public int bundle_id;
    public Boolean unlimited;
    public Boolean card_payment_enabled;
    public Boolean show_card_payment_toggle;

    /**
     * Usage entries for this packet; each one holds max, current and units as strings.
     */
    public List<ActivePacketItemElement> elements;

    /**
     * Builds a log string with string fields in single quotes. card_payment_enabled and
     * show_card_payment_toggle are not included, and bundle_id comes after elements.
     */
    @Override
    public String toString() {
        return "ActivePacketItem{" +
                "group_name='" + group_name + '\'' +
                ", packet_name='" + packet_name + '\'' +
                ", packet_id=" + packet_id +
                ", groupType=" + groupType +
                ", desc='" + desc + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", price='" + price + '\'' +
                ", auto_renew=" + auto_renew +
                ", renewable=" + renewable +
                ", showPrice=" + showPrice +
                ", auto_renew_message='" + auto_renew_message + '\'' +
                ", auto_renew_state=" + auto_renew_state +
                ", react_to_auto_renew_state_change=" + react_to_auto_renew_state_change +
                ", card_payment_state=" + card_payment_state +
                ", user_has_cof_card=" + user_has_cof_card +
                ", bundle_name='" + bundle_name + '\'' +
                ", is_from_bundle=" + is_from_bundle +
                ", unlimited=" + unlimited +
                ", elements=" + elements +
                ", bundle_id=" + bundle_id +
                '}';
    }
}
