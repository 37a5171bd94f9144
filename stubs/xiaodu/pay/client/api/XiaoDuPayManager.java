// Stand-in for the XiaoDu pay client's (xiaodu.pay.client.api) XiaoDuPayManager. No XiaoDu payment runs here and
// nothing is paid; XiaoDuPayListener has no method to answer through, so nothing is answered.
package xiaodu.pay.client.api;

import xiaodu.order.info.model.factory.XiaoDuOrderFactory;

public class XiaoDuPayManager {

    private static final XiaoDuPayManager INSTANCE = new XiaoDuPayManager();

    private XiaoDuPayListener listener;

    public static XiaoDuPayManager getInstance() {
        return INSTANCE;
    }

    public void register(XiaoDuPayListener listener) {
        this.listener = listener;
    }

    public void pay(XiaoDuOrderFactory.Amount amount, XiaoDuOrderFactory.Product product, String orderNumber) {
    }
}
