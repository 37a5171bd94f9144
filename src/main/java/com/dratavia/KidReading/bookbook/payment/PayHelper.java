/*
 * Drives an in-app purchase started from the web view. pay() turns the requested payment string
 * into a channel number, createOrder() asks the server for a signed order, and the matching SDK
 * flow is launched with that order. Each SDK callback leads into onPaySuccess or onPayError, which
 * report back to JavaScript through the web view callback id and send pingback traces. The
 * orderModel field marks a payment in flight: it is set when an order arrives and cleared once a
 * result is reported, so a later callback for the same payment does not reach JavaScript again.
 * init() must run before pay(), since the flows use the activity, web view and disposable
 * container it stores.
 */
package com.dratavia.KidReading.bookbook.payment;

import android.app.Activity;
import android.content.Intent;

import xiaodu.order.info.model.factory.XiaoDuOrderFactory;
import xiaodu.pay.client.api.XiaoDuPayListener;
import xiaodu.pay.client.api.XiaoDuPayManager;

import com.bookbook.xiaomiunion.XiaomiPayCallback;
import com.bookbook.xiaomiunion.XiaomiUnionListener;
import com.bubu.huaweicore.pay.HuaweiPay;
import com.bubu.huaweicore.pay.HuaweiPayCallback;
import com.google.common.collect.ImmutableMap;
import com.dratavia.KidReading.bookbook.jsapi.model.PlaceOrder;
import com.dratavia.KidReading.bookbook.pay.wxpay.WxPayManager;
import com.dratavia.kidreading.basic.bean.Order;
import com.dratavia.kidreading.basic.bean.OrderModel;
import com.dratavia.kidreading.basic.bean.OrderStatus;
import com.dratavia.kidreading.basic.bean.XiaoDuResp;
import com.dratavia.kidreading.basic.dsbridge.DWebView;
import com.dratavia.kidreading.basic.log.Logger;
import com.dratavia.kidreading.basic.network.ApiServiceHolder;
import com.dratavia.kidreading.basic.network2.RetryWithBackoff;
import com.dratavia.kidreading.basic.utils.ThreadUtils;
import com.dratavia.kidreading.pingback.PingbackClient;
import com.dratavia.kidreading.pingback.bean.PayParams;
import com.dratavia.kidreading.pingback.bean.PayTrace;
import com.dratavia.pay.AlipayHelper;
import com.dratavia.pay.AlipayResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class PayHelper implements XiaoDuPayListener {

    private Activity activity;
    private DWebView webView;
    /**
     * Container that owns every order and status request subscription, so disposing it cancels the
     * requests still running.
     */
    private CompositeDisposable disposables;
    /**
     * Goods id of the latest pay() call, reported in the status-check pingback.
     */
    private int goodsId;
    /**
     * Web callback id saved together with orderModel, so retryPay() can re-run the status check
     * for the same JavaScript request.
     */
    private int callBackId;
    /**
     * Non-null only while a payment is in flight; onPaySuccess and onPayError act on JavaScript
     * only when it is set.
     */
    private OrderModel orderModel;
    private XiaomiUnionListener xiaomiCallback;
    /**
     * Pingback type string chosen in createOrder and reused by checkOrderStatus.
     */
    private String paymentType;
    /**
     * Kept after payHuawei so onActivityResult reaches the flow that launched the activity.
     */
    private HuaweiPay huaweiPay;

    /**
     * Builds the amount and product objects from the order's XiaoDuResp and starts payment keyed
     * by the server order number.
     */
    private void payXiaoDu(OrderModel orderModel, int callBackId, PayParams params) {
        XiaoDuResp xiaodu = orderModel.getXiaoDuResp();
        XiaoDuPayManager.getInstance().pay(XiaoDuOrderFactory.createAmount(xiaodu.getAmount(), xiaodu.getCurrency_code())
                , XiaoDuOrderFactory.createProduct(xiaodu.getProduct_id(), xiaodu.getDescription(), xiaodu.getSeller_order_id(), xiaodu.getProduct_name(), xiaodu.getSeller_note())
                , orderModel.getOrderNumber());
    }

    /**
     * Registers this object with the XiaoDuPayManager singleton, the same step init() performs.
     */
    public void register() {
        XiaoDuPayManager.getInstance().register(this);
    }

    /**
     * After this, callJs and the order error paths skip JavaScript because webView is null.
     */
    public void release() {
        this.webView = null;
        this.activity = null;
        this.disposables = null;
    }

    /**
     * Hands the order to the listener supplied in pay(); cancel becomes JavaScript status 1 and
     * failure status 3, with the SDK's own code kept only in the pingback.
     */
    private void payXiaomi(OrderModel orderModel, int callBackId, int channel, PayParams params) {
        xiaomiCallback.pay(channel, orderModel, new XiaomiPayCallback() {
            @Override
            public void onSuccess() {
                onPaySuccess(orderModel, callBackId, true, params, false);
            }

            @Override
            public void onCancel() {
                onPayError(callBackId, 1, "", params, 1);
            }

            @Override
            public void onFailure(int code, String msg) {
                onPayError(callBackId, 3, msg, params, code);
            }
        });
    }

    private void payHuawei(OrderModel orderModel, int callBackId, PayParams params) {
        // A new HuaweiPay per payment, stored in the field so onActivityResult forwards to this
        // flow.
        huaweiPay = new HuaweiPay();
        huaweiPay.pay(orderModel.getHuaweiResp().getProduct_id(), activity, callBackId, orderModel.getOrderNumber(), disposables, new HuaweiPayCallback() {
            @Override
            public void onSuccess() {
                onPaySuccess(orderModel, callBackId, true, params, false);
            }

            @Override
            public void onCancel() {
                onPayError(callBackId, 1, "", params, 1);
            }

            @Override
            public void onFailure(int code, String msg) {
                onPayError(callBackId, 3, msg, params, code);
            }
        });
    }

    /**
     * Must be called before pay(): the pay flows read activity, webView and disposables from the
     * fields set here.
     */
    public void init(Activity mActivity, DWebView mWebView, CompositeDisposable disposables) {
        this.activity = mActivity;
        this.webView = mWebView;
        this.disposables = disposables;
        XiaoDuPayManager.getInstance().register(this);
    }

    /**
     * Copies the server's prepay fields into a PayReq and sends it through the shared
     * WxPayManager; on error the SDK code becomes the JavaScript status, while cancel reports
     * status 1.
     */
    private void payWechat(OrderModel orderModel, int callBackId, PayParams params) {
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = orderModel.getPartnerId();
        req.prepayId = orderModel.getPrepayId();
        req.nonceStr = orderModel.getNonceStr();
        req.timeStamp = orderModel.getTimestamp();
        req.packageValue = orderModel.getPackageSt();
        req.sign = orderModel.getSign();

        WxPayManager.registerApp(activity.getApplicationContext(), req.appId);
        WxPayManager payManager = WxPayManager.getInstance(activity);
        // The listener is set before pay() so the result of this request reaches this order's
        // callbacks.
        payManager.setListener(new WxPayManager.WxPayListener() {
            @Override
            public void onSuccess(BaseResp resp) {
                onPaySuccess(orderModel, callBackId, true, params, false);
            }

            @Override
            public void onError(BaseResp resp) {
                onPayError(callBackId, resp.errCode, resp.errStr, params, resp.errCode);
            }

            @Override
            public void onCancel(BaseResp resp) {
                onPayError(callBackId, 1, "", params, resp.errCode);
            }
        });
        payManager.pay(req);

    }

    /**
     * Re-runs the status check for the stored order silently: a non-paid or failed answer sends
     * nothing to JavaScript and keeps orderModel, so it can be retried again. It does nothing if
     * no order is in flight.
     */
    public void retryPay() {
        onPaySuccess(orderModel, callBackId, false, null, true);
    }

    /**
     * "wechat" is 1, "alipay" is 2, and both "huawei" and "xiaodu" are 3. Any other string gives
     * -1, which the second switch sends as channel 1, so "foo" creates a WeChat-channel order.
     */
    public void pay(PlaceOrder placeOrder, XiaomiUnionListener xiaomiCallback) {
        this.goodsId = placeOrder.getGoodsId();
        this.xiaomiCallback = xiaomiCallback;
        int channel;
        switch (placeOrder.getPayment()) {
            case "alipay":
                channel = 2;
                break;
            case "wechat":
                channel = 1;
                break;
            case "huawei":
                channel = 3;
                break;
            case "xiaodu":
                channel = 3;
                break;
            default:
                channel = -1;
        }

        switch (channel) {
            case 1:
                createOrder(1, placeOrder.getGoodsId(), placeOrder.getCallBackId());
                break;
            case 2:
                createOrder(2, placeOrder.getGoodsId(), placeOrder.getCallBackId());
                break;
            case 3:
                createOrder(3, placeOrder.getGoodsId(), placeOrder.getCallBackId());
                break;
            default:
                createOrder(1, placeOrder.getGoodsId(), placeOrder.getCallBackId());
                break;
        }
    }

    /**
     * The TreeMap holds the same values that are sent in Order, so the signature covers goods_id,
     * channel, nonce_str and trade_type 1, plus the user id that PayUtils.sign appends.
     */
    private void createOrder(int channel, int goodsId, int callBackId) {
        String nonceStr = PayUtils.randomNonce();
        Map<String, String> map = new TreeMap<>();
        map.put("goods_id", String.valueOf(goodsId));
        map.put("channel", String.valueOf(channel));
        map.put("nonce_str", nonceStr);
        map.put("trade_type", String.valueOf(1));

        PayTrace trace = new PayTrace("create_order", null);
        PayParams params = new PayParams("", null, String.valueOf(goodsId), null, null, null, null);
        paymentType = paymentChannel(channel, false, false, false);
        params.setType(paymentType);

        // retryWhen only sees thrown errors, so a response with a nonzero code reaches the
        // subscriber without a retry.
        Disposable disposable = ApiServiceHolder.getMainApi()
                .createOrder(new Order(goodsId, channel, nonceStr, 1, PayUtils.sign(map)))
                .compose(ThreadUtils.applySchedulers())
                .retryWhen(new RetryWithBackoff(3))
                .subscribe(model -> {
                    if (model.getCode() == 0 && model.getData() != null) {
                        // Saving orderModel and callBackId here opens the in-flight window that
                        // onPaySuccess, onPayError and retryPay depend on.
                        this.orderModel = model.getData();
                        this.callBackId = callBackId;
                        params.setOrder_no(orderModel.getOrderNumber());
                        params.setResult("success");
                        PayTrace paytrace = new PayTrace("ch_pay_request", null);
                        paytrace.setParams(params);
                        PingbackClient.PingbackTracker.getInstance().track(paytrace);

                        // Store-specific flows are switched off; the channel picks the payment.
                        if (false) {
                            payVivo(orderModel, callBackId, channel, params);
                        } else if (false) {
                            payXiaomi(orderModel, callBackId, channel, params);
                        } else if (false) {
                            payXiaoDu(orderModel, callBackId, params);
                        } else {
                            if (channel == 1) {
                                payWechat(orderModel, callBackId, params);
                            } else if (channel == 2) {
                                payAlipay(orderModel, callBackId, params);
                            } else if (channel == 3) {
                                payHuawei(orderModel, callBackId, params);
                            }
                        }
                    } else {
                        // A server refusal goes to JavaScript as status 2 with the server message.
                        params.setResult("error:" + model.getCode() + model.getMsg());
                        if (webView != null) {
                            webView.invokeCallback(callBackId, 2, model.getMsg(), null);
                        }
                    }
                }, throwable -> {
                    Logger.tag("PayHelper").error("获取订单信息goodsId:" + goodsId + "异常, 具体见" + " \n " + throwable.getMessage());
                    params.setResult("error:" + throwable.getMessage());
                    if (webView != null) {
                        webView.invokeCallback(callBackId, 2, throwable.getMessage(), null);
                    }
                });
        // The create_order trace is sent right after subscribing, so its result holds whatever the
        // subscriber has set by then, which may be nothing yet.
        disposables.add(disposable);
        trace.setParams(params);
        PingbackClient.PingbackTracker.getInstance().track(trace);
    }

    /**
     * The vivo result is handled by VivoPayCallbackImpl, which receives this helper and the order
     * details.
     */
    private void payVivo(OrderModel orderModel, int callBackId, int channel, PayParams params) {
        VivoPayInfo payInfo = PayUtils.buildVivoPayInfo(orderModel);
        VivoPayCallbackImpl vivoPayCallback = new VivoPayCallbackImpl(this, orderModel, callBackId, params);
        VivoUnionSDK.payNowV2(activity, payInfo, vivoPayCallback, channel);
    }

    /**
     * Pending counts as an unconfirmed success: onPaySuccess with success false still checks the
     * order, but a non-paid answer then reports 410 instead of 420.
     */
    private void payAlipay(OrderModel orderModel, int callBackId, PayParams params) {
        AlipayHelper payHelper = new AlipayHelper(activity);
        payHelper.setCallback(new AlipayHelper.AlipayCallback() {
            @Override
            public void onSuccess(AlipayResult resp) {
                onPaySuccess(orderModel, callBackId, true, params, false);
            }

            @Override
            public void onPending(AlipayResult resp) {
                onPaySuccess(orderModel, callBackId, false, params, false);
            }

            @Override
            public void onCancel(AlipayResult resp) {
                onPayError(callBackId, 1, "", params, 1);
            }

            @Override
            public void onFailure(AlipayResult resp) {
                onPayError(callBackId, 3, resp.getMessage(), params, 3);
            }
        });

        payHelper.pay(orderModel.getAlipayURl());
    }

    /**
     * Verifies the payment with the server instead of passing on the SDK result. It reports only
     * while orderModel is set, and takes the order number from the argument. Non-silent calls
     * clear the in-flight order right away, before the asynchronous check finishes. params is null
     * for retryPay, so no pingback is sent then.
     */
    private void onPaySuccess(OrderModel orderModel, int callBackId, boolean success, PayParams params, boolean silent) {
        if (this.orderModel != null) {
            checkOrderStatus(orderModel.getOrderNumber(), callBackId, success, silent);
            if (!silent) {
                this.orderModel = null;
            }
        }
        if (params != null) {
            params.setResult("success");
            PayTrace trace = new PayTrace("ch_pay_result", params);
            PingbackClient.PingbackTracker.getInstance().track(trace);
        }
    }

    /**
     * Reports the error to JavaScript once per in-flight order and clears that order; errorCode is
     * the JavaScript status, and payErrorCode is the SDK code kept for the pingback.
     */
    private void onPayError(int callbackId, int errorCode, String errorStr, PayParams params, int payErrorCode) {
        if (this.orderModel != null) {
            callJs(callbackId, errorCode, errorStr, null);
            this.orderModel = null;
        }
        if (params != null) {
            params.setResult("error: code:" + payErrorCode + " msg:" + errorStr);
            PayTrace trace = new PayTrace("ch_pay_result", params);
            PingbackClient.PingbackTracker.getInstance().track(trace);
        }
    }

    /**
     * Server status 4 or 6 counts as paid and reports JavaScript status 0 with the order id.
     * Otherwise the status is 420 when the SDK said success and 410 when it did not; for example,
     * an Alipay pending result that the server has not yet marked paid gives 410.
     */
    private void checkOrderStatus(String orderNumber, int callbackId, boolean callSuccess, boolean silent) {

        PayTrace trace = new PayTrace("check_request", null);
        // Reads the orderModel field, which onPaySuccess has not yet cleared when this runs.
        PayParams params = new PayParams(orderModel.getOrderNumber(), "", String.valueOf(goodsId), paymentType, "", "", "");
        final int payErrorCode = callSuccess ? 420 : 410;
        final int errorCode = payErrorCode;
        Disposable disposable = ApiServiceHolder.getMainApi()
                .queryOrderStatus(orderNumber)
                .compose(ThreadUtils.applySchedulers())
                .retryWhen(new RetryWithBackoff(5))
                .subscribe(model -> {
                    OrderStatus orderStatus = model.getData();
                    // A paid order is reported even when silent, so retryPay can still complete
                    // the JavaScript request.
                    if (orderStatus.getStatus() == 4 || orderStatus.getStatus() == 6) {
                        callJs(callbackId, 0, "", ImmutableMap.of("orderId", orderNumber));
                        params.setResult("success");
                    } else {
                        if (!silent) {
                            callJs(callbackId, errorCode, "", ImmutableMap.of("orderId", orderNumber));
                            params.setResult("errorCode:" + errorCode);
                        }
                    }
                }, throwable -> {
                    if (!silent) {
                        callJs(callbackId, errorCode, "", ImmutableMap.of("orderId", orderNumber));
                        Logger.tag("PayHelper").exception(throwable, "查询订单状态 orderNumber: " + orderNumber + "异常, 具体见" + " \n " + throwable.getMessage());
                        params.setResult("errorCode:" + errorCode + " " + throwable.getMessage());
                    }
                });
        // As in createOrder, the trace goes out right after subscribing.
        disposables.add(disposable);
        trace.setParams(params);
        PingbackClient.PingbackTracker.getInstance().track(trace);
    }

    /**
     * A null map sends an empty JSON object, and nothing is sent after release() clears webView.
     */
    private void callJs(int callbackId, int status, String errorStr, Map<String, String> params) {
        if (webView != null) {
            JSONObject jsonObject;
            if (params != null) {
                jsonObject = new JSONObject(params);
            } else {
                jsonObject = new JSONObject();
            }
            webView.invokeCallback(callbackId, status, errorStr, jsonObject);
        }
    }

    /**
     * Forwards results only once payHuawei has created a HuaweiPay.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (huaweiPay != null) {
            huaweiPay.onActivityResult(requestCode, resultCode, data, activity);
        }
    }

    /**
     * Store flags take priority over the channel; createOrder passes all of them as false, so the
     * type follows the channel and an unknown channel yields an empty string.
     */
    private String paymentChannel(int channel, boolean isVivo, boolean isXiaoMi, boolean isXiaodu) {
        if (isVivo) return "vivo";
        if (isXiaoMi) return "xiaomi";
        if (isXiaodu) return "xiaodu";
        String type;
        switch (channel) {
            case 1:
                type = "wechat";
                break;
            case 2:
                type = "alipay";
                break;
            case 3:
                type = "huawei";
                break;
            default:
                type = "";
        }
        return type;
    }
}
