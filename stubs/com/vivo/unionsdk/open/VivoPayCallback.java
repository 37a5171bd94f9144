// Stand-in for the Vivo union SDK's (com.vivo.unionsdk.open) VivoPayCallback: only the type the app's
// VivoPayCallbackImpl implements; that class overrides nothing, so the type has no method.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
}
