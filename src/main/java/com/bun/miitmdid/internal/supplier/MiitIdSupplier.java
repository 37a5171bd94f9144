/*
 * Supplies device identifiers through the InnerIdSupplier interface. The constructor only stores
 * the Context, and every other method, including the identifier getters and shutDown, is declared
 * native, so the Java fields serve as state the native side can reach.
 */
package com.bun.miitmdid.internal.supplier;

import android.content.Context;

import androidx.annotation.Keep;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

@Keep
public class MiitIdSupplier implements InnerIdSupplier {

    @Keep
    private boolean initialized = false;

    /**
     * The identifier fields start as empty strings rather than null.
     */
    @Keep
    private String oaid = "";

    @Keep
    private String vaid = "";

    @Keep
    private String aaid = "";

    @Keep
    private Context context;

    @Keep
    private SupplierListener listener;

    @Keep
    public MiitIdSupplier(Context context) {
        // The Context is stored as given, with no null check.
        this.context = context;
    }

    // Synthetic accessors implemented in native code
    @Keep
    static native Context access$3700(MiitIdSupplier supplier);

    @Keep
    static native String access$3800(MiitIdSupplier supplier, String value);

    @Keep
    private native void b();

    @Keep
    static native void access$4000(MiitIdSupplier supplier);

    @Override
    @Keep
    public native boolean a();

    @Override
    @Keep
    public native void a(SupplierListener listener);

    @Override
    @Keep
    public native void shutDown();

    @Override
    @Keep
    public native String getUDID();

    @Override
    @Keep
    public native String getOAID();

    @Override
    @Keep
    public native String getVAID();

    @Override
    @Keep
    public native String getAAID();

    @Override
    @Keep
    public native boolean isSupported();
}
