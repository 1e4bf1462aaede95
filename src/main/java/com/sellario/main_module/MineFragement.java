/*
 * Drives a "mine" screen that shows the user's login state, opens order and service web pages, and
 * starts three payment flows. Each pay button posts the same order map with a different clientType
 * to the gettrandata endpoint. The callback turns the outcome into a message code, and
 * handleMessage hides the loading indicator and then either starts the matching pay SDK or shows
 * an error toast. Login-channel events from LiveEventBus reach the same handleMessage, so all
 * message codes share one switch. onLazyLoad writes to userNameView, which initViews assigns.
 */
package com.sellario.main_module;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.WXPayAPI;
import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ThirdPayReq;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jeremyliao.liveeventbus.utils.AppUtils;
import com.sellario.CommonUtils.JsonUtils;
import com.sellario.NetWorkLib.exception.ExceptionHandler;
import com.sellario.NetWorkLib.http.HttpClient;
import com.sellario.NetWorkLib.http.OnRespondCallback;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.lib_base.BaseLazyFragment;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.ToastLevel;
import com.sellario.lib_base.ToastUtil;
import com.sellario.lib_base.webview.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragement extends BaseLazyFragment {
    private TextView userNameView;
    private RelativeLayout payLayout;
    private RelativeLayout alipayLayout;
    private RelativeLayout icbcPayLayout;
    /**
     * Current time in milliseconds as decimal text, set once per initViews call. All three pay
     * requests from this view send it, so repeated taps reuse the same orderid.
     */
    private String orderId;


    @Override
    public void initViews() {
        orderId = System.currentTimeMillis() + "";
        userNameView = (TextView) findView(R.id.name);
        // The order-list listeners check GlobalValue.token first. TextUtils.isEmpty treats both
        // null and "" as empty, so either value routes to the login screen instead of the web
        // page.
        findView(R.id.kepiao_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(GlobalValue.token)) {
                    ARouter.getInstance().build("/login_module/LoginActivity").navigation(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // Only the type query differs between this listener (boat) and the next one
                    // (car).
                    intent.putExtra("url", "/order/views/order_list.html?type=boat");
                    getActivity().startActivity(intent);
                }
            }
        });
        findView(R.id.chepiao_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(GlobalValue.token)) {
                    ARouter.getInstance().build("/login_module/LoginActivity").navigation(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", "/order/views/order_list.html?type=car");
                    getActivity().startActivity(intent);
                }
            }
        });
        findView(R.id.common_use_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(GlobalValue.token)) {
                    ARouter.getInstance().build("/login_module/LoginActivity").navigation(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // This page takes no type query. Apart from that it follows the same token
                    // check as the two order lists.
                    intent.putExtra("url", "/mine/views/mine_list.html");
                    getActivity().startActivity(intent);
                }
            }
        });


        payLayout = (RelativeLayout) findView(R.id.pay);
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request body for the trade-data call. The three pay listeners build identical
                // maps, with every value as a string, and differ only in clientType: 23 here, 24
                // for Alipay, 10 for bank e-pay.
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("orderid", orderId);
                itemMap.put("amount", "100");
                itemMap.put("goodsID", "122");
                itemMap.put("goodsName", "string");
                itemMap.put("goodsNum", "1");
                // Must stay equal to the value passed to f() in the 121 case of handleMessage.
                itemMap.put("clientType", "23");
                //微信支付
                showLoading("正在获取微信支付参数");
                // The reply is a JSON envelope. Code 200 means Data holds the pay parameters; any
                // other Code has its Message logged and is reported as failure.
                HttpClient
                        .create()
                        .setUrl(GlobalValue.baseUrl + "/api/wapbb2c/gettrandata")
                        .setHeaders(GlobalValue.getAuthHeaders())
                        .executePostJson(JsonUtils.toJson(itemMap), new OnRespondCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // The whole raw reply goes to the debug log before parsing, so a
                                // malformed body can still be inspected afterwards.
                                XjjLogManagerUtil.d(lazyClassName, result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // optInt returns 0 when Code is missing or not numeric, so
                                    // such a reply takes the failure branch rather than throwing.
                                    if (jsonObject.optInt("Code") == 200) {
                                        // Data is passed unchanged as the message object. The 121
                                        // case reads tranData, merSignMsg and merCert from it.
                                        JSONObject json = jsonObject.optJSONObject("Data");
                                        // Codes 121/122 must match the cases in handleMessage.
                                        // hideLoading is only called there, so an unmatched code
                                        // leaves the loading indicator showing.
                                        sendMessage(121, json);

                                    } else {
                                        String Message = jsonObject.optString("Message");
                                        XjjLogManagerUtil.d(lazyClassName, Message);
                                        sendMessage(122);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    XjjLogManagerUtil.d(lazyClassName, e.getMessage());
                                    sendMessage(122);
                                }
                            }

                            @Override
                            public void onFailed(ExceptionHandler.ResponeThrowable throwable) {
                                XjjLogManagerUtil.d(lazyClassName, throwable.message);
                                sendMessage(122);
                            }
                        });


            }
        });


        alipayLayout = (RelativeLayout) findView(R.id.pay2);
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same body as the WeChat listener except for clientType. Replies are sent as 123
                // on success and 124 on failure.
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("orderid", orderId);
                itemMap.put("amount", "100");
                itemMap.put("goodsID", "122");
                itemMap.put("goodsName", "string");
                itemMap.put("goodsNum", "1");
                // Must stay equal to the value passed to f() in the 123 case of handleMessage.
                itemMap.put("clientType", "24");
                //支付宝支付
                showLoading("正在获取支付宝支付参数");
                HttpClient
                        .create()
                        .setUrl(GlobalValue.baseUrl + "/api/wapbb2c/gettrandata")
                        .setHeaders(GlobalValue.getAuthHeaders())
                        .executePostJson(JsonUtils.toJson(itemMap), new OnRespondCallback() {
                            @Override
                            public void onSuccess(String result) {
                                XjjLogManagerUtil.d(lazyClassName, result);
                                try {
                                    // Parsing and branching mirror the WeChat callback. A missing
                                    // Code, a non-200 Code, a parse error and a transport failure
                                    // all end in 124.
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.optInt("Code") == 200) {
                                        JSONObject json = jsonObject.optJSONObject("Data");
                                        // Codes 123/124 must match the Alipay cases in
                                        // handleMessage, or the loading indicator stays up.
                                        sendMessage(123, json);

                                    } else {
                                        String Message = jsonObject.optString("Message");
                                        XjjLogManagerUtil.d(lazyClassName, Message);
                                        sendMessage(124);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    XjjLogManagerUtil.d(lazyClassName, e.getMessage());
                                    sendMessage(124);
                                }
                            }

                            @Override
                            public void onFailed(ExceptionHandler.ResponeThrowable throwable) {
                                XjjLogManagerUtil.d(lazyClassName, throwable.message);
                                sendMessage(124);
                            }
                        });


            }
        });
        icbcPayLayout = (RelativeLayout) findView(R.id.pay3);
        icbcPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bank e-pay uses clientType 10. Unlike the other two flows, its 125 handler
                // passes no clientType value to the request object it builds.
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("orderid", orderId);
                itemMap.put("amount", "100");
                itemMap.put("goodsID", "122");
                itemMap.put("goodsName", "string");
                itemMap.put("goodsNum", "1");
                itemMap.put("clientType", "10");
                //工行e支付
                showLoading("正在获取工行e支付参数");
                HttpClient
                        .create()
                        .setUrl(GlobalValue.baseUrl + "/api/wapbb2c/gettrandata")
                        .setHeaders(GlobalValue.getAuthHeaders())
                        .executePostJson(JsonUtils.toJson(itemMap), new OnRespondCallback() {
                            @Override
                            public void onSuccess(String result) {
                                XjjLogManagerUtil.d(lazyClassName, result);
                                try {
                                    // Same envelope handling as the other two callbacks, with 125
                                    // for success and 126 for every failure path.
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.optInt("Code") == 200) {
                                        JSONObject json = jsonObject.optJSONObject("Data");
                                        // Codes 125/126 must match the bank e-pay cases in
                                        // handleMessage, or the loading indicator stays up.
                                        sendMessage(125, json);

                                    } else {
                                        String Message = jsonObject.optString("Message");
                                        XjjLogManagerUtil.d(lazyClassName, Message);
                                        sendMessage(126);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    XjjLogManagerUtil.d(lazyClassName, e.getMessage());
                                    sendMessage(126);
                                }
                            }

                            @Override
                            public void onFailed(ExceptionHandler.ResponeThrowable throwable) {
                                XjjLogManagerUtil.d(lazyClassName, throwable.message);
                                sendMessage(126);
                            }
                        });


            }
        });


        // Opens profile editing without checking the token, unlike the order listeners.
        findView(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/mine_module/PersonalInformationEditActivity").navigation(getActivity());
            }
        });
        // Tapping the name only acts when logged out. With a token present the tap does nothing.
        findView(R.id.name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(GlobalValue.token)) {
                    ARouter.getInstance().build("/login_module/LoginActivity").navigation(getActivity());
                }
            }
        });
        ImageView head_image = (ImageView) findView(R.id.head_image);

        // Loads a bundled drawable cropped to a circle. Glide.with(this) ties the request to this
        // fragment's lifecycle.
        Glide.with(this).load(R.drawable.headima).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(head_image);
        // The customer service page opens without a token check, so logged-out users can reach it.
        findView(R.id.customer_service_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "/mine/views/service_info.html");
                getActivity().startActivity(intent);
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.mine_fragment;
    }


    @Override
    public void onLazyLoad() {
        // Sets the label from the token at lazy load. A logged-in user sees GlobalValue.mobile
        // here, but after a code-6 message the label shows GlobalValue.userName instead.
        if (TextUtils.isEmpty(GlobalValue.token)) {
            userNameView.setText("未登录");
        } else {
            userNameView.setText(GlobalValue.mobile);
        }
        // Bound to this fragment's lifecycle, so updates stop when it is destroyed. Login-channel
        // messages share handleMessage with the pay replies, so their what values must not
        // collide with 121–126.
        LiveEventBus.get().with("login_channel", Message.class).observe(this, new Observer() {
            // The Observer is raw, so the value arrives as Object and is cast back to Message
            // before being forwarded to this fragment's handleMessage.
            @Override
            public void onChanged(@Nullable Object message) {
                dispatchMessage((Message) message);
            }


            public void dispatchMessage(@Nullable Message msg) {
                handleMessage(msg);
            }
        });
    }


    @Override
    public void handleMessage(Message msg) {
        // The base-class handling runs before the switch. Codes not listed here have no effect in
        // this method.
        super.handleMessage(msg);
        switch (msg.what) {
            // login success
            case 6:
                // Reads userName at the moment the message is handled, so the global must already
                // be set when the login event is posted.
                userNameView.setText(GlobalValue.userName);
                break;
            // logged out
            case 7:
            // Codes 7 and 15 both fall through to the same logged-out label.
            case 15:
                userNameView.setText("未登录");
                break;
            // WeChat pay parameters received
            case 121:
                hideLoading();
                // The Data object attached to code 121 in the WeChat callback.
                JSONObject json = (JSONObject)msg.obj;
                String tranData = json.optString("tranData");
                String merSignMsg = json.optString("merSignMsg");
                String merCert = json.optString("merCert");

                // The pay API is given the application context rather than the activity. The
                // activity is used only for the send call below.
                WXPayAPI.a(AppUtils.getApplicationContext(), "WECHAT_APP_ID_PLACEHOLDER");
                ThirdPayReq e =  new ThirdPayReq();
                e.a("ICBC_WAPB_THIRD");
                e.b("1.0.0.0");
                e.c(tranData);
                e.d(merSignMsg);
                e.e(merCert);
                // The same clientType value that the WeChat request body sent.
                e.f("23");
                WXPayAPI.a().a(getActivity(), e);
                break;
            // Each failure code hides the loading indicator before the toast, so the screen is
            // usable again after an error.
            case 122:
                hideLoading();
                ToastUtil.showToast("微信支付获取支付参数失败", ToastLevel.ERROR_TOAST);
                break;
            // ICBC e-pay parameters received
            case 125:
                hideLoading();
                // The Data object attached to code 125. The same three fields are read as in the
                // other success cases.
                JSONObject icbcdata = (JSONObject)msg.obj;
                String tranData2 = icbcdata.optString("tranData");
                String merSignMsg2 = icbcdata.optString("merSignMsg");
                String merCert2 = icbcdata.optString("merCert");
                // Unlike the WeChat and Alipay cases, this builds a PayReq instead of a
                // ThirdPayReq, gives it no clientType, and sends it with getContext() instead of
                // getActivity().
                PayReq payReq = new PayReq();
                payReq.a("ICBC_WAPB_THIRD");
                payReq.b("1.0.0.0");
                payReq.c(tranData2);
                payReq.d(merSignMsg2);
                payReq.e(merCert2);
                ICBCAPI.a().a(getContext(), payReq);
                break;
            case 126:
                hideLoading();
                ToastUtil.showToast("工行e支付获取支付参数失败", ToastLevel.ERROR_TOAST);
                break;
            // Alipay parameters received
            case 123:
                hideLoading();
                // The Data object attached to code 123 in the Alipay callback.
                JSONObject jsonData = (JSONObject)msg.obj;
                String aliPayData = jsonData.optString("tranData");
                String aliMerSignMsg = jsonData.optString("merSignMsg");
                String aliMerCert = jsonData.optString("merCert");
                ThirdPayReq e2 =  new ThirdPayReq();
                e2.a("ICBC_WAPB_THIRD");
                e2.b("1.0.0.0");
                e2.c(aliPayData);
                e2.d(aliMerSignMsg);
                e2.e(aliMerCert);
                // Matches clientType 24 from the Alipay request body.
                e2.f("24");
                // Unlike the WeChat case, no app-id setup call comes before this send.
                AliPayAPI.a().a(getActivity(), e2);
                break;
            case 124:
                hideLoading();
                // Shown for every Alipay failure path, whether a non-200 Code, unparsable JSON or
                // a transport error.
                ToastUtil.showToast("支付宝支付获取支付参数失败", ToastLevel.ERROR_TOAST);
                break;
        }
    }
}
