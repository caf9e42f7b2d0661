/*
 * Stand-in for the WeChat app (package com.tencent.mm), the billing app that carries out a WeChat
 * Pay request; it is not on this machine. A device stand-in (a test, or the start command) lists it
 * as installed with packageInfo() and hands it the request the OpenSDK started; answer() replies
 * as WeChat does, through the OpenSDK's message channel, to the caller's
 * <package>.wxapi.WXPayEntryActivity. It answers unpaid (errCode -1) unless a test sets paid.
 */
package wechat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";
    private static final String TOKEN = "com.tencent.mm.openapi.token";

    /** Whether WeChat reports the pay as done; only tests set it. */
    public static boolean paid = false;

    private WeChatApp() {
    }

    /** WeChat's package entry, naming its pay entry activity in the meta-data as WeChat does. */
    public static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
            PACKAGE + ".plugin.base.stub.WXPayEntryActivity");
        return info;
    }

    /** Answers a pay request sent to WeChat; false when the intent is not one. */
    public static boolean answer(Context context, Intent request) {
        if (request == null || request.getComponent() == null || request.getExtras() == null
            || !PACKAGE.equals(request.getComponent().getPackageName())) {
            return false;
        }
        PayReq req = new PayReq();
        req.fromBundle(request.getExtras());
        String caller = request.getStringExtra("_mmessage_appPackage");
        PayResp resp = new PayResp();
        resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", TOKEN);
        System.out.println("wechat: pay " + req.prepayId + (paid ? " paid" : " not paid"));

        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = caller;
        args.targetClassName = caller + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp?appid=" + req.appId;
        args.token = TOKEN;
        args.bundle = bundle;
        return MMessageActV2.send(context, args);
    }
}
