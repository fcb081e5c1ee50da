/*
 * Two-level bean mirroring a JSON object whose content member holds billingIndex and orderno. The
 * nested Content class is static, so a mapper can create it without an outer instance. A missing
 * content object leaves getContent returning null.
 */
package com.zendarel.game.cgddz.model;

/**
 * The pay server's answer to pay_sign: the billing index and order number to bill with.
 */
public class PaySignResponse {

    private Content content;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public static class Content {

        private String billingIndex;

        private String orderno;

        public String getBillingIndex() {
            return billingIndex;
        }

        public void setBillingIndex(String billingIndex) {
            this.billingIndex = billingIndex;
        }

        public String getOrderno() {
            return orderno;
        }

        public void setOrderno(String orderno) {
            this.orderno = orderno;
        }
    }
}
