// Stand-in for MSA's device-ID SDK (com.bun.supplier) InnerIdSupplier: the methods MiitIdSupplier implements
// (natively, through the device's library).
package com.bun.supplier;

public interface InnerIdSupplier {
    boolean a();

    void a(SupplierListener listener);

    void shutDown();

    String getUDID();

    String getOAID();

    String getVAID();

    String getAAID();

    boolean isSupported();
}
