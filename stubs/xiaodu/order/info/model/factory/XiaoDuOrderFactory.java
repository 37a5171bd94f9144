// Stand-in for the XiaoDu order model's (xiaodu.order.info.model.factory) XiaoDuOrderFactory: builds the amount and
// product of a XiaoDu order.
package xiaodu.order.info.model.factory;

public class XiaoDuOrderFactory {

    public static class Amount {
        public final String amount;
        public final String currencyCode;

        Amount(String amount, String currencyCode) {
            this.amount = amount;
            this.currencyCode = currencyCode;
        }
    }

    public static class Product {
        public final String productId;
        public final String description;
        public final String sellerOrderId;
        public final String productName;
        public final String sellerNote;

        Product(String productId, String description, String sellerOrderId, String productName, String sellerNote) {
            this.productId = productId;
            this.description = description;
            this.sellerOrderId = sellerOrderId;
            this.productName = productName;
            this.sellerNote = sellerNote;
        }
    }

    public static Amount createAmount(String amount, String currencyCode) {
        return new Amount(amount, currencyCode);
    }

    public static Product createProduct(String productId, String description, String sellerOrderId,
                                        String productName, String sellerNote) {
        return new Product(productId, description, sellerOrderId, productName, sellerNote);
    }
}
