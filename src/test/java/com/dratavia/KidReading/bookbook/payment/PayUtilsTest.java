/*
 * Checks two payment helpers: the request signature built from a parameter map, and the vivo pay
 * info built from an order the stub server creates. The second test starts the shared test host so
 * the main API reaches the stub server and its recorded orders.
 */
package com.dratavia.KidReading.bookbook.payment;

import com.dratavia.KidReading.TestHost;
import com.dratavia.kidreading.basic.UserSession;
import com.dratavia.kidreading.basic.bean.Order;
import com.dratavia.kidreading.basic.bean.OrderModel;
import com.dratavia.kidreading.basic.network.ApiServiceHolder;
import com.vivo.unionsdk.open.VivoPayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import okio.ByteString;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {

    @Test
    public void signSortsKeysLeavesOutEmptySignUidAndEndsWithUserId() {
        UserSession.getInstance().setUser(new UserSession.User("u42", 0, 0, 0));
        // The map iterates in reverse key order, so an ascending result can only come from sign
        // sorting the keys itself.
        Map<String, String> params = new TreeMap<>(Comparator.reverseOrder());
        // The empty channel value and the sign and uid keys all end up absent from the expected
        // string.
        params.putAll(Map.of("goods_id", "7", "trade_type", "1", "channel", "", "sign", "s", "uid", "u"));
        // The user_id pair comes from the session user set above and is placed after the sorted
        // pairs; the hash is the MD5 hex of the UTF-8 string.
        assertEquals(ByteString.encodeUtf8("goods_id=7&trade_type=1&user_id=u42").md5().hex(), PayUtils.sign(params));
    }

    @Test
    public void vivoPayInfoCarriesTheServersVivoFields() throws Exception {
        StubServer s = TestHost.start();
        s.addGoods(7, "book", 600);
        OrderModel order = ApiServiceHolder.getMainApi().createOrder(new Order(7, 1, "n", 1, "s")).blockingFirst().getData();
        // VivoPayInfo keeps its values in a private map named fields, read here by reflection and
        // compared in the map's iteration order.
        Field fields = VivoPayInfo.class.getDeclaredField("fields");
        fields.setAccessible(true);
        // Only the order just created is on the stub, so the first key is its number.
        String n = s.orders().keySet().iterator().next();
        assertEquals(Arrays.asList("vivo_stub_app", n, "7", s.url() + "/api/v1/order/" + n, "600", "book", "book",
                order.getVivoResp().getSignature(), ""),
                new ArrayList<>(((Map<?, ?>) fields.get(PayUtils.buildVivoPayInfo(order))).values()));
    }
}
