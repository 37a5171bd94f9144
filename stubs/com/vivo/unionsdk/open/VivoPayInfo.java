// Stand-in for the Vivo union SDK's (com.vivo.unionsdk.open) VivoPayInfo and its Builder: the order fields of a
// Vivo payment, kept by name.
package com.vivo.unionsdk.open;

import java.util.LinkedHashMap;
import java.util.Map;

public class VivoPayInfo {
    private final Map<String, String> fields;

    private VivoPayInfo(Map<String, String> fields) {
        this.fields = fields;
    }

    public static class Builder {
        private final Map<String, String> fields = new LinkedHashMap<>();

        private Builder set(String name, String value) {
            fields.put(name, value);
            return this;
        }

        public Builder setAppId(String appId) {
            return set("appId", appId);
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            return set("cpOrderNo", cpOrderNo);
        }

        public Builder setExtInfo(String extInfo) {
            return set("extInfo", extInfo);
        }

        public Builder setNotifyUrl(String notifyUrl) {
            return set("notifyUrl", notifyUrl);
        }

        public Builder setProductPrice(String productPrice) {
            return set("productPrice", productPrice);
        }

        public Builder setProductDes(String productDes) {
            return set("productDes", productDes);
        }

        public Builder setProductName(String productName) {
            return set("productName", productName);
        }

        public Builder setVivoSignature(String vivoSignature) {
            return set("vivoSignature", vivoSignature);
        }

        public Builder setExtUid(String extUid) {
            return set("extUid", extUid);
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(new LinkedHashMap<>(fields));
        }
    }
}
