// Stand-in for the XiaoDu pay client's (xiaodu.pay.client.api) XiaoDuPayListener: only the type PayHelper
// implements; PayHelper overrides nothing, so the type has no method.
package xiaodu.pay.client.api;

public interface XiaoDuPayListener {
}
