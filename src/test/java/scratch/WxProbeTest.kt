package scratch

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WxProbeTest {
    @Test fun probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        println("pkg=" + app.packageName)
        val pi = PackageInfo()
        pi.packageName = "com.tencent.mm"
        pi.applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"; metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity") ; putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000)} }
        shadowOf(app.packageManager).installPackage(pi)
        val api = WXAPIFactory.createWXAPI(app, "wxapp", false)
        println("reg=" + api.registerApp("wxapp") + " installed=" + api.isWXAppInstalled + " support=" + api.wxAppSupportAPI)
        val req = PayReq().apply { appId = "wxapp"; partnerId = "p"; prepayId = "pp"; packageValue = "Sign=WXPay"; nonceStr = "n"; timeStamp = "1"; sign = "s" }
        println("send=" + api.sendReq(req))
        val started = shadowOf(app).nextStartedActivity
        println("started=" + started + " extras=" + started?.extras?.keySet())
        val got = PayReq(); started?.extras?.let { got.fromBundle(it) }
        println("got prepay=" + got.prepayId)
        val resp = PayResp(); resp.errCode = -1; resp.prepayId = got.prepayId
        val b = Bundle(); resp.toBundle(b); b.putString("wx_token_key", "com.tencent.mm.openapi.token")
        val args = MMessageActV2.Args(); args.targetPkgName = app.packageName; args.targetClassName = app.packageName + ".wxapi.WXPayEntryActivity"; args.bundle = b; args.content = "weixin://sendresp?appid=wxapp"; args.token = "com.tencent.mm.openapi.token"
        println("reply=" + MMessageActV2.send(app, args))
        val back = shadowOf(app).nextStartedActivity
        println("back=" + back + " extras=" + back?.extras?.keySet())
        val ok = WXAPIFactory.createWXAPI(app, "wxapp", false).handleIntent(back, object : IWXAPIEventHandler {
            override fun onReq(p0: BaseReq?) {}
            override fun onResp(p0: BaseResp?) { println("onResp type=" + p0?.type + " err=" + p0?.errCode) }
        })
        println("handled=" + ok)
    }
}
