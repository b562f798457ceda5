/*
 * Holds one box as parsed from the list response: its id, name, status text, numeric status key,
 * optional chosen quantities and its detail lines. Every scalar value is kept as text, including
 * the status key and the quantities.
 */
package com.elnerel.bluebox.user.bluebox.bean;

import java.util.ArrayList;

public class BlueBoxListBean {

    private String id;
    private String name;
    private String mallBlueBoxHeaderStatus;
    /**
     * The list adapter parses this as an integer to pick the status icon, so it must hold digits.
     */
    private String mallBlueBoxHeaderStatusKey;

    public String getMallBlueBoxHeaderStatusKey() {
        return mallBlueBoxHeaderStatusKey;
    }

    public void setMallBlueBoxHeaderStatusKey(String mallBlueBoxHeaderStatusKey) {
        this.mallBlueBoxHeaderStatusKey = mallBlueBoxHeaderStatusKey;
    }

    public String getUserChoosedQuantity() {
        return userChoosedQuantity;
    }

    public void setUserChoosedQuantity(String userChoosedQuantity) {
        this.userChoosedQuantity = userChoosedQuantity;
    }

    public String getStylistChoosedQuantity() {
        return stylistChoosedQuantity;
    }

    public void setStylistChoosedQuantity(String stylistChoosedQuantity) {
        this.stylistChoosedQuantity = stylistChoosedQuantity;
    }

    /**
     * Set only when the JSON item has the field, so this and userChoosedQuantity can be null.
     */
    private String stylistChoosedQuantity;
    private String userChoosedQuantity;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMallBlueBoxHeaderStatus() {
        return mallBlueBoxHeaderStatus;
    }

    public void setMallBlueBoxHeaderStatus(String mallBlueBoxHeaderStatus) {
        this.mallBlueBoxHeaderStatus = mallBlueBoxHeaderStatus;
    }

    /**
     * For boxes returned by the parser this is a list, possibly empty, of the detail lines that
     * parsed.
     */
    private ArrayList<BlueBoxDetail> mallBlueBoxDetail;

    public ArrayList<BlueBoxDetail> getMallBlueBoxDetail() {
        return mallBlueBoxDetail;
    }

    public void setMallBlueBoxDetail(ArrayList<BlueBoxDetail> mallBlueBoxDetail) {
        this.mallBlueBoxDetail = mallBlueBoxDetail;
    }
}
