/*
 * Provides the base channel platform that links the game activity, the channel SDK's
 * DSChannelManager and the Unity GameObject named in init. Unity requests arrive through the
 * public do* methods, which parse or forward their arguments to DSChannelManager or to abstract
 * channel-specific methods. Results come back through Kotlin lambdas registered in doInit. Each
 * lambda wraps the outcome, mostly as JSON with msg and content fields, and sendMsg delivers it to
 * Unity. Privacy consent is a gate: requestPrivacyConsent either finds stored consent or shows a
 * dialog. Only on acceptance does it set privacyAccepted and start the deferred SDK lifecycle.
 * GameActivity.doSDKInit checks that flag before it calls doInit.
 */
package com.game.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.talletra.sdk.common.business.LyCallbackDsl;
import com.talletra.sdk.common.core.DSChannelManager;
import com.talletra.sdk.common.extension.EnumInterface;
import com.talletra.sdk.common.middle.LyType;
import com.obrelin.permission.core.PermissionCallBack;
import com.obrelin.permission.model.PermissionParam;
import com.syrador.official.support.SyraDorAIHelp;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKPlatform  {

    /**
     * Set only by init; sendMsg, showMsg and the privacy flow use these fields, so init has to run
     * before any of them.
     */
    public Activity mActivity;
    public String gameObject;
    public static final String channelName = "union";
    /**
     * Passed to channelLogin; stays null unless a subclass assigns it.
     */
    protected EnumInterface channelType = null;
    /**
     * Set true only by finishPrivacyConsent and never reset.
     */
    private boolean privacyAccepted;
    public static final String TAG = "SDKPlatform";
    public boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    //绑定Activity与Unity回调对象
    public  SDKPlatform  init(Activity activity,String gameObjectName){
        mActivity = activity;
        gameObject = gameObjectName;
        return this;
    }

    public void sendMsg(String functionName,String data) {
        Log.d(TAG, "SDK callback dispatched: " + functionName);
        // UnitySendMessage addresses a GameObject by name and a method by name, with one string
        // argument.
        UnityPlayer.UnitySendMessage(gameObject,functionName,data);
    }

    public void showMsg(String msg){
        // The Toast is created inside runOnUiThread so callers on any thread can use this.
        mActivity.runOnUiThread(() -> Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show());
    }

    // 登陆接口
    public  abstract void SDKLogin(String data);

    // 接收渠道 加载回调数据
    public void channelCallBack(LyCallbackDsl dsl){
    }

    // 渠道支付
    public abstract void doPay(String payMethod, String amount, String orderId, String userId, String notifyUrl, String productName, String productId,String userName, JSONObject json);

    // 渠道拓展功能
    public abstract void doExtensionFunc(String func,String data);

    // 渠道用户中心
    public abstract void showUserCenter(String userId);

    // 登陆成功，客户端游戏接入的时候调用（预留）
    public void loginSuccess(String serverId,String userId,String roleId){
    }

    //登录回调
    public static final String LOGIN_EVENT = "OnLogin";
    public static final String PAY_EVENT = "OnPay";
    public static final String LOGOUT_EVENT = "OnLogout";

    public static final String INIT_SUCCESS = "onInitSuccess";
    public static final String INIT_FAILED = "onInitFailed";

    public static final String CONTENT = "content";
    public static final String MESSAGE = "msg";


    /**
     * Each factory returns a new lambda; the SDK's success data is passed through unchanged as
     * content.
     */
    public Function1<String,Unit> OnLoginSuccess() {
        return  data-> {
            Log.i(TAG, "Login succeeded (session content redacted)");
            onLogin("success",data);
            return null;
        };

    }

    //OnLogin 事件：msg 为 success / failed / cancelled
    private void onLogin(String msg,String content){
        // For example, a cancel sends {"msg":"cancelled","content":""} to OnLogin; if building the
        // JSON fails, the stack trace is only printed and Unity gets no event.
        try{
            JSONObject item = new JSONObject();
            item.put(MESSAGE,msg);
            item.put(CONTENT,content);
            sendMsg(LOGIN_EVENT,item.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public Function0<Unit> OnLoginCancel() {
        return ()-> {
            Log.i(TAG, "Login cancelled by player");
            onLogin("cancelled","");
            return null;
        };
    }

    public Function2<Integer, String, Unit> OnLoginFail() {
        // The SDK's code and message are not forwarded; Unity sees only "failed" with empty
        // content.
        return (code, msg)-> {
            Log.e(TAG, "OnLoginFail calling...");
            onLogin("failed","");
            return null;
        };
    }

    //登出回调
    public Function1<LyType, Unit> OnLogout() {
        return (type)->{
            Log.e(TAG, "OnLogout calling...");
            // Sends the enum constant's name as a plain string, not JSON.
            sendMsg(LOGOUT_EVENT, type.name());
            return null;
        };
    }

    //关闭游戏回调
    public Function0<Unit> OnExit() {

        return ()-> {
            Log.e(TAG, "OnExit calling...");
            // Finishes the activity and then ends the process with status 0, so nothing after this
            // runs.
            mActivity.finish();
            System.exit(0);
            return null;
        };
    }

    //OnPay 事件：msg 为 success / failed，content 为结果或错误码
    private void onPay(boolean flag, String content){
        try {
            JSONObject item = new JSONObject();
            item.put(MESSAGE,flag ? "success" : "failed");
            item.put(CONTENT,content);
            sendMsg(PAY_EVENT, item.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //支付接口的回调
    public Function1<String,Unit> OnPaySuccess() {
        return (data)->{
            // Null data becomes empty content, so success always carries a string.
            onPay(true, data == null ?"":data);
            return null;
        };
    }

    public Function2<Integer,String, Unit> OnPayFail() {
        //failed
        return (code, msg) -> {
            Log.w(TAG, "Payment failed; code=" + code);
            // Content is the SDK code as text, or "2" when the code is null; a cancel uses "1". A
            // null-code failure therefore sends {"msg":"failed","content":"2"}.
            onPay(false,""+(code == null ? 2 : code));
            return null;
        };

    }

    public Function0<Unit> OnPayCancel() {
        //cancelled
        return ()-> {
            onPay(false,"1");
            return null;
        };
    }

    //分享接口的回调,和渠道强关联，一般需要在子渠道实现
    public Function2<Integer,String, Unit> OnShareSucceed() {
        // The share callbacks send the SDK's msg string as the plain payload of OnShareComplete,
        // OnShareError or OnShareCancel.
        return (code, msg)->{

            try {
                JSONObject item = new JSONObject();
                item.put("code",code);
                item.put(MESSAGE,msg);
                sendMsg("OnShareComplete",msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        };
    }


    public Function2<Integer,String, Unit> OnShareFail() {
        return (code, msg)->{

            try {
                JSONObject item = new JSONObject();
                item.put("code",code);
                item.put(MESSAGE,msg);
                sendMsg("OnShareError",msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        };
    }


    public Function2<Integer,String, Unit> OnShareCancel() {
        return (code, msg)->{
            try {
                JSONObject item = new JSONObject();
                item.put("code",code);
                item.put(MESSAGE,msg);
                sendMsg("OnShareCancel",msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        };

    }

    // doExtensionFunc 的回调
    public Function2<String,String,Unit> OnChannelOperationCallback() {
        //扩展事件的回调
        return (funcName, content)->{
            // Sent to OnExtensionFunc as {"funcName":...,"result":...}, echoing the name of the
            // function that produced the result.
            try {
                JSONObject item = new JSONObject();
                item.put("funcName",funcName);
                item.put("result",content);
                sendMsg("OnExtensionFunc",item.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        };
    }

    public Function1<String, Unit> OnQueryProduct() {
        //商品查询的回调
        return data-> {
            // Product query results are only logged; nothing is sent to Unity.
            Log.e(TAG, "OnQueryProduct calling...: " + data);
            return null;
        };
    }


    public void doInit(){
        Log.d("CHANNEL_TAG", "SDKPlatform doInit calling...baseplatform");
        // Registers every default callback in one setChannelCallback block. channelCallBack(it)
        // runs last, so a subclass can add or replace registrations after the defaults.
        DSChannelManager.Companion.getInstance()
        .setChannelCallback(it ->{
            it.loginSuccess(OnLoginSuccess());
            it.loginCancel(OnLoginCancel());
            it.loginFail(OnLoginFail());
            it.logoutSucceed(OnLogout());
            it.paySuccess(OnPaySuccess());
            it.payFail(OnPayFail());
            it.payCancel(OnPayCancel());
            it.shareSuccess(OnShareSucceed());
            it.shareFail(OnShareFail());
            it.shareCancel(OnShareCancel());
            it.exit(OnExit());
            it.queryProduct(OnQueryProduct());
            it.channelOperationCallback(OnChannelOperationCallback());

            it.initSucceed(()->{
                notifyInitResult(true, 0);
                return null;
            });
            // A null init-failure code is reported as -1, the same code GameActivity uses when
            // consent is missing.
            it.initFail((code,msg)->{
                notifyInitResult(false, code == null ? -1 : code);
                return null;
            });
            channelCallBack(it);
           return null;
        });

    }

    /**
     * Sends the OnInit payload, for example {"msg":"success","code":0} or
     * {"msg":"failed","code":-1}.
     */
    public void notifyInitResult(boolean success, int code) {
        try {
            JSONObject item = new JSONObject();
            item.put(MESSAGE, success ? "success" : "failed");
            item.put("code", code);
            sendMsg("OnInit", item.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Failed to deliver SDK initialization result");
        }
    }

    //SDK平台登录
    public void doLogin(String userId){
        // Uses channelType, which is null unless a subclass sets it.
        DSChannelManager.Companion.getInstance()
        .channelLogin(channelType,null);
    }

    public void doPay(String data){
        try {
           // If the data is not valid JSON, this throws; the catch below only prints it, so Unity
           // gets no OnPay event for that request.
           JSONObject json = new JSONObject(data);
            String amount = json.optString("amount");
            //支付金额
            String orderId = json.optString("orderId");
            //SDK后台充值订单号
            String userId = json.optString("userId");
            //角色id
            String notifyUrl = json.optString("notifyUrl",json.optString("notifyUri"));
            //聚合商回调
            String productName = json.optString("productName");
            //商品名称
            String productId = json.optString("productId");
            //商品Id
            String userName = json.optString("userName");
            //角色名称

            // optString returns "" for keys that are absent, so an order without productName is
            // sent as "product_name". notifyUrl falls back to notifyUri and then to "". The whole
            // parsed object also goes along so channels can read their own fields.
            doPay(json.optString("payMethod"),amount,orderId,userId,notifyUrl,
                    productName == null || productName.isEmpty()?"product_name":productName,
                    productId,
                    userName,json);

        } catch (Exception e){
            // 显示错误信息
            e.printStackTrace();
        }
    }

    //聚合商的
    public HashMap<String,Object> GetComPayParams(String amount, String orderId, String notifyUrl, String productName, String productId,String payChannel){
        // Builds the payment parameters under fixed CHANNEL_* keys; the values are stored exactly
        // as given, null included.
        HashMap<String,Object> payParams = new HashMap<String,Object>();
        payParams.put("CHANNEL_AMOUNT", amount);
        payParams.put("CHANNEL_APP_ORDER_ID", orderId);
        payParams.put("CHANNEL_NOTIFY_URL", notifyUrl);
        payParams.put("CHANNEL_PRODUCT_NAME", productName);
        payParams.put("CHANNEL_PRODUCT_ID", productId);
        payParams.put("CHANNEL_PAY_CHANNEL", payChannel);
        return payParams;

    }

    public void ChannelPay(Object payParams){
        // The parameters are passed to the SDK as an untyped object.
        DSChannelManager.Companion.getInstance().channelPay(payParams);
    }

    public void doExit(String userId){
        Log.e(TAG, "SDKPlatform doExit calling...");
        DSChannelManager.Companion.getInstance()
        .channelExit();
    }

    public  void doReportUserInfo(String userInfo){
        Log.e(TAG, "SDKPlatform DoReportUserInfo calling...");
        // userInfo must not be null; an empty string sends no report.
        if (!userInfo.isEmpty()) {
            DSChannelManager.Companion.getInstance()
            .reportUserInfo(userInfo);
        }
    }

    public void doLogout(String userId){
        Log.e(TAG, "SDKPlatform doLogout calling...");
        DSChannelManager.Companion.getInstance()
        .channelLogout(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DSChannelManager.Companion.getInstance()
        .onActivityResult(requestCode,resultCode,data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DSChannelManager.Companion.getInstance()
        .onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void requestPrivacyConsent(String policyVersion) {
        // A null or blank version reports failed/policy_unavailable to Unity and shows no dialog.
        if (policyVersion == null || policyVersion.trim().isEmpty()) {
            notifyPrivacyResult("failed", "policy_unavailable");
            return;
        }
        // Consent already stored for this version skips the dialog but still runs the finish path,
        // so the SDK lifecycle starts and Unity gets success.
        if (SyraDorPrivacyConsentDialog.hasCurrentConsent(mActivity, policyVersion)) {
            finishPrivacyConsent();
            return;
        }
        ShowPrivacy(policyVersion);
    }

    private void notifyPrivacyResult(String message, String content) {
        try {
            JSONObject item = new JSONObject();
            item.put(MESSAGE, message);
            // A null content is sent as "" so the field is always present.
            item.put(CONTENT, content == null ? "" : content);
            sendMsg("OnPrivacy", item.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Failed to deliver privacy result");
        }
    }

    private void finishPrivacyConsent() {
        // The flag is set and the lifecycle started before Unity is notified, so a doSDKInit sent
        // in reply to OnPrivacy already sees consent.
        privacyAccepted = true;
        // Only BaseMainActivity hosts have a deferred SDK lifecycle to start.
        if (mActivity instanceof BaseMainActivity) {
            ((BaseMainActivity) mActivity).activateSdkLifecycle();
        }
        SyraDorAIHelp.initialize(mActivity);
        notifyPrivacyResult("success", "");
    }

    public void ShowPrivacy(String policyVersion) {
        try {
            // this::addParamBuilder lets the subclass set the dialog's parameters.
            SyraDorPrivacyConsentDialog.show(mActivity,new PermissionCallBack() {
                @Override
                public void succeed() {
                    // Saved before the finish path runs, so the next request with the same version
                    // skips the dialog.
                    SyraDorPrivacyConsentDialog.saveConsent(mActivity, policyVersion);
                    finishPrivacyConsent();
                }

                @Override
                public void fail() {
                    // Declining reports cancelled/privacy_denied and then closes the activity.
                    notifyPrivacyResult("cancelled", "privacy_denied");
                    mActivity.finish();
                }

                @Override
                public void agreementClick(String name) {
                    String url = SyraDorPrivacyConsentDialog.getAgreementUrl(name);
                    // An empty URL means the agreement name has no link, so nothing is opened.
                    if (!url.isEmpty()) toUrl(url);
                }
            },this::addParamBuilder);
        } catch (Exception e) {
            // Any exception while showing the dialog is logged by class name only and reported to
            // Unity as failed/privacy_dialog_unavailable.
            Log.e(TAG, "Failed to show privacy consent: " + e.getClass().getSimpleName());
            notifyPrivacyResult("failed", "privacy_dialog_unavailable");
        }
    }

    private  void toUrl(String url){
        // Opens the agreement URL with a generic ACTION_VIEW intent, leaving the choice of handler
        // to the system.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        //跳转启动
        mActivity.startActivity(intent);
    }

    /**
     * Subclasses fill in the privacy dialog's parameters through this builder.
     */
    public  abstract  void addParamBuilder(PermissionParam.Builder builder);
}
