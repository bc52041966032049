/*
 * Mutable holder for a push's action, alert text and Google product id. The action is one of two
 * enum values, and every field stays null until it is set.
 */
package com.zenretia.carebears.model;

public class PushModel {

    public enum PushAction {
        NEW_PACK, OPEN_STORE
    };

    private PushAction action;
    private String alert;
    private String productIdGoogle;

    public PushAction getAction() {
        return action;
    }

    public void setAction(PushAction action) {
        this.action = action;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getProductIdGoogle() {
        return productIdGoogle;
    }

    public void setProductIdGoogle(String productIdGoogle) {
        this.productIdGoogle = productIdGoogle;
    }
}
