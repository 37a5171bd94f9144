// Stand-in for MSA's device-ID SDK (com.bun.supplier) SupplierListener: only the type MiitIdSupplier keeps; the
// device's native library is what calls it.
package com.bun.supplier;

public interface SupplierListener {
}
