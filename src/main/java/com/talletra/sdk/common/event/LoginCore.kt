/*
 * Routes a game's SDK calls to per-channel middlewares and to report and pay managers, and sends
 * their results back to the game through one shared callback. A single lazily built LoginCore
 * registers its event handlers with EventCenter. Then channelInit stores the activity and params,
 * applies environment and language, and initializes each channel while initStatusMap tracks that
 * channel's state. Login, logout, pay and operation calls go to the middleware of channelType, and
 * results return through forwardCallback to the LyCallback set by setChannelCallback. Pay follows
 * one of three paths: an order map dispatched as EVENT_CREATE_ORDER, the loaded payCallBack when
 * union pay is on, or a browser page whose return link comes back through onNewIntent. A
 * fixed-rate timer counts down the remaining play time and dispatches game-time events, and the
 * host's lifecycle calls restart or stop it and are fanned out to middlewares.
 */
package com.talletra.sdk.common.event

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.talletra.sdk.common.R
import com.talletra.sdk.common.build.BuilderEntity
import com.talletra.sdk.common.build.ObjectManager
import com.talletra.sdk.common.business.CoreBusiness
import com.talletra.sdk.common.business.LifeCoreBusiness
import com.talletra.sdk.common.business.LyCallbackDsl
import com.talletra.sdk.common.business.ReportCoreBusiness
import com.talletra.sdk.common.callback.LYAdjustCallBack
import com.talletra.sdk.common.callback.LYAppsFlyerCallBack
import com.talletra.sdk.common.callback.LYFacebookCallBack
import com.talletra.sdk.common.callback.LYFirebaseCallBack
import com.talletra.sdk.common.callback.LYPayCallBack
import com.talletra.sdk.common.callback.LYSingularCallBack
import com.talletra.sdk.common.callback.PayStateCall
import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.define.LyCallback
import com.talletra.sdk.common.ex.WX_APP_ID
import com.talletra.sdk.common.ex.appId
import com.talletra.sdk.common.ex.durationLimitLevel
import com.talletra.sdk.common.ex.gameTime
import com.talletra.sdk.common.ex.interval
import com.talletra.sdk.common.ex.isShowTimeDialog
import com.talletra.sdk.common.ex.isVerify
import com.talletra.sdk.common.ex.openId
import com.talletra.sdk.common.ex.packId
import com.talletra.sdk.common.ex.remain
import com.talletra.sdk.common.ex.serverTime
import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.ex.tips
import com.talletra.sdk.common.ex.verifyLimitLevel
import com.talletra.sdk.common.ex.verifyMode
import com.talletra.sdk.common.ex.wpDomain
import com.talletra.sdk.common.ex.FORMAL
import com.talletra.sdk.common.ex.loadAdjustManager
import com.talletra.sdk.common.ex.loadAppsFlyerManager
import com.talletra.sdk.common.ex.loadFacebookManager
import com.talletra.sdk.common.ex.loadFirebaseManager
import com.talletra.sdk.common.ex.loadPayManager
import com.talletra.sdk.common.ex.loadSingularManager
import com.talletra.sdk.common.extension.AbstractCoreBusinessMiddleware
import com.talletra.sdk.common.extension.ChannelOperationMiddleware
import com.talletra.sdk.common.extension.ChannelPayMiddleware
import com.talletra.sdk.common.extension.CommonChannelListener
import com.talletra.sdk.common.extension.CommonStateCall
import com.talletra.sdk.common.extension.EnumInterface
import com.talletra.sdk.common.extension.LanguageChangeListener
import com.talletra.sdk.common.extension.OnConfigurationChangedMiddleware
import com.talletra.sdk.common.extension.OtherLifeCycleMiddleware
import com.talletra.sdk.common.extension.ScoreBusinessMiddleware
import com.talletra.sdk.common.extension.UnionLoginMiddleware
import com.talletra.sdk.common.innerCall.InnerLoginCallback
import com.talletra.sdk.common.innerCall.InnerExitCallBack
import com.talletra.sdk.common.middle.EnvironmentEnum
import com.talletra.sdk.common.middle.InitStatus
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.proxy.ProxyFragment
import com.talletra.sdk.common.reflect.OnDestroyEvent
import com.talletra.sdk.common.reflect.OnPauseEvent
import com.talletra.sdk.common.reflect.OnResumeEvent
import com.talletra.sdk.common.reflect.OnStopEvent
import com.talletra.sdk.common.ui.AgeCheckDialog
import com.talletra.sdk.common.utils.AppPrefsUtils
import com.talletra.sdk.common.utils.GamerCenterUtils
import com.talletra.sdk.common.utils.JsonUtils
import com.talletra.sdk.common.utils.Utils
import com.talletra.sdk.common.utils.addEventAppend
import com.talletra.sdk.common.utils.addGameTimeEventAppend
import com.talletra.sdk.common.utils.cleanEvent
import com.talletra.sdk.common.utils.isBoolean
import com.talletra.sdk.common.utils.isEnum
import com.talletra.sdk.common.utils.isNotNull
import com.talletra.sdk.common.utils.isString
import com.talletra.sdk.common.utils.languageSelect
import com.talletra.sdk.common.utils.questEvent
import com.talletra.sdk.common.utils.setLanguage
import com.talletra.sdk.common.utils.getInstance
import com.talletra.sdk.common.utils.init
import com.talletra.sdk.common.widget.LoadingDialogHelper
import com.gamedata.tool.Gamer
import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONObject

//核心业务管理类
class LoginCore : CoreBusiness, LifeCoreBusiness, ReportCoreBusiness, Application.ActivityLifecycleCallbacks {

    /**
     * startInitChannel reports each channel's init result to this listener, not to forwardCallback
     * directly.
     */
    private val listener = LoginCoreListener(this)

    /**
     * Each construction registers a new set of handlers with EventCenter, so the companion's lazy
     * instance keeps this to one set only while nothing else calls the constructor.
     */
    init {
        EventCenter.instance.register(InitConfigHandler())
        EventCenter.instance.register(UnionInitHandler())
        EventCenter.instance.register(UnionLoginHandler())
        EventCenter.instance.register(UnionAuthHandler())
        EventCenter.instance.register(CreateOrderHandler())
        EventCenter.instance.register(PostGameTimeHandler())
        EventCenter.instance.register(SpareEventHandler())
        EventCenter.instance.register(SpareEventHandler())
        EventCenter.instance.register(SpareEventHandler())
        EventCenter.instance.register(ShowTimeDialog())
        EventCenter.instance.register(GameTimeFinish())
        EventCenter.instance.register(SpareEventHandler())
        EventCenter.instance.register(SpareEventHandler())
        EventCenter.instance.register(ChangeAccount())
        EventCenter.instance.register(TimeBroad())
        EventCenter.instance.register(SpareEventHandler())
    }

    /**
     * 伴生对象，负责实例化本类
     */
    companion object {
        /**
         * SYNCHRONIZED mode means concurrent first callers block until one LoginCore has been
         * built, and all of them then get that same object.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginCore() }
        val instance: LoginCore
            get() = lazyInstance.value

        fun get(): LoginCore = lazyInstance.value

        /**
         * Returns the live private map itself, so writes by the caller change the status that
         * initChannel checks before it retries a channel.
         */
        fun initStatuses(core: LoginCore): MutableMap<EnumInterface, InitStatus> = core.initStatusMap

        /**
         * Builds a new LoginCoreLoginCallback on each call rather than reusing one.
         */
        fun loginCallback(core: LoginCore): InnerLoginCallback = LoginCoreLoginCallback(core)

        /**
         * Gives outside code access to the private initChannel. It skips startInitChannel's isEnum
         * check and its listener wiring, so the caller supplies both result lambdas.
         */
        fun initChannel(core: LoginCore, type: EnumInterface, params: Any?, fail: (msg: String) -> Unit, succeed: () -> Unit) =
            core.initChannel(type, params, fail, succeed)

        fun initParams(core: LoginCore): Any? = core.initParams
    }

    fun core(): LoginCore = this

    fun currentActivity(): Activity? = activity

    fun getCurrContext(): Activity? = activity

    // Channel tag for error reports.
    fun getFirstChannel(): String? = (channelType ?: initStatusMap.keys.firstOrNull())?.channelName()

    /**
     * Alias for clearLoginState.
     */
    fun clearSession() = clearLoginState()

    /**
     * Alias for startTimer, with the same null-interval behaviour.
     */
    fun startGameTimer() = startTimer()

    // The game's callback, whatever channel (if any) logged in.
    fun callback(): LyCallback? = userCallback

    /**
     * Property form of callback(); both read userCallback at the moment of the call.
     */
    val callback: LyCallback?
        get() = userCallback

    // Login-type tag and save flag of the last channel login (LoginCoreLoginCallback).
    var tag: String? = null
    /**
     * Written by LoginCoreLoginCallback alongside tag; nothing in this class reads it.
     */
    var saveTag: Boolean? = null
    //保存初始化参数
    var initParams: Any? = null
    //保存渠道类型
    var channelType: EnumInterface? = null

    //保存自定义string
    var customString: String? = null
    //保存自定义Boolean
    var customBoolean: Boolean? = null

    /**
     * The five report callbacks below stay null until preInit loads the matching manager, so their
     * report and extension calls do nothing before then.
     */
    var appsFlyerCallBack: LYAppsFlyerCallBack? = null
    var firebaseCallBack: LYFirebaseCallBack? = null
    var facebookCallBack: LYFacebookCallBack? = null
    // 当前页面
    var activity: Activity? = null
    // ADJUST上报
    var adjustCallBack: LYAdjustCallBack? = null
    var singularCallBack: LYSingularCallBack? = null
    // 统一支付接口
    var payCallBack: LYPayCallBack? = null

    // 实名认证弹窗显示状态
    var ageCheckShowing = false
    /**
     * Set by channelPay or channelWPay to rerun the blocked pay after the age check. Whoever
     * invokes it must first set ageCheckShowing back to false, or the rerun returns at the same
     * early exit.
     */
    var ageCheckCallback : (() -> Unit)? = null
    /**
     * Holds the latest channelPay argument, including calls stopped by the age check. channelWPay
     * does not write it.
     */
    var pendingPayParams: Any? = null


    /**
     * Replaced by every startTimer call and shut down by onPause, clearLoginState and a countdown
     * that reaches zero. Shutting it down does not null the field.
     */
    var timeExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * Only clearLoginState touches this executor in this class.
     */
    var backupExecutor: ScheduledThreadPoolExecutor? = null



    /**
     * Clears the per-login globals but keeps appId and packId. Because interval becomes null,
     * later startTimer calls do nothing until a new login fills it again.
     */
    fun clearLoginState() {
        session = null
        durationLimitLevel = null
        WX_APP_ID = null
        remain = null
        openId = null
        tips = null
        serverTime = null
        gameTime = null
        interval = null
        timeExecutor?.shutdown()
        backupExecutor?.shutdown()
    }

    /**
     * Ticks every interval seconds, with the first tick one full interval after the start.
     * Example: interval 60 and remain 300 give 240, 180, 120, 60 and then 0, and at 0 the timer
     * stops and EVENT_TIME_GAME_FINISH is dispatched.
     */
    fun startTimer() {
        val time = interval
        if (time != null) {
            // onResume calls this on every resume, so the old executor is stopped first; otherwise
            // two tasks would both subtract from remain.
            this.timeExecutor?.shutdown()
            this.timeExecutor = ScheduledThreadPoolExecutor(2)
            // If this task throws, for example a JSONException from the SHARE_TIME store,
            // scheduleAtFixedRate suppresses every later run until startTimer is called again.
            this.timeExecutor?.scheduleAtFixedRate({
                // A null remain or serverTime stays null, and the remain?.let block below is then
                // skipped, but both events are still dispatched.
                remain = remain?.minus(time)
                serverTime = serverTime?.plus(time)
                activity?.let { Utils.showToast(it, "剩余时间:$remain") }
                // A null remain is stored as the text "null". The same map object is sent with
                // every tick.
                gameTimeParams["remain"] = remain.toString()
                EventCenter.instance.dispatchEvent(EventMessage("EVENT_POST_GAME_TIME", gameTimeParams))
                EventCenter.instance.dispatchEvent(EventMessage("EVENT_POST_GAME_INTERVAL"))
                remain?.let {
                    // Rebuilt from the store on every tick, so it only ever holds the OPEN_IDs
                    // that were read on this tick.
                    this.shareOpenIds.clear()
                    // The store holds JSON objects joined by "&"; blank pieces are dropped and
                    // each remaining piece is parsed with JSONObject.
                    val shareTimeEvent: String? = questEvent("SHARE_TIME")
                    if (shareTimeEvent != null && shareTimeEvent.isNotBlank()) {
                        val jsonArray = shareTimeEvent.split("&").filter { str ->
                            str.isNotBlank()
                        }.map { str ->
                            JSONObject(str)
                        }
                        jsonArray.forEach {
                            // JSONObject's get throws when an entry has no OPEN_ID key.
                            this.shareOpenIds.add(it["OPEN_ID"].toString())
                        }
                        if (this.shareOpenIds.contains(openId)) {
                            // The whole store is cleared and rewritten in the same order. The
                            // current user's entry gets the new remain and serverTime, and every
                            // other entry is appended back unchanged.
                            cleanEvent("SHARE_TIME")
                            jsonArray.forEach { json ->
                                if (json["OPEN_ID"] == openId) {
                                    addGameTimeEventAppend(json, "SHARE_TIME", it, serverTime ?: 0)
                                } else {
                                    addEventAppend(json, "SHARE_TIME")
                                }
                            }
                        } else {
                            // Other users have entries but this openId does not, so a new entry is
                            // appended for it.
                            addGameTimeEventAppend(JSONObject(), "SHARE_TIME", it, serverTime ?: 0)
                        }
                    } else {
                        // The store is empty, so this tick writes the first entry.
                        addGameTimeEventAppend(JSONObject(), "SHARE_TIME", it, serverTime ?: 0)
                    }
                    // This check comes after the SHARE_TIME write, so a final value of 0 or less
                    // is still stored before the finish event.
                    if (it <= 0) {
                        this.timeExecutor?.shutdown()
                        EventCenter.instance.dispatchEvent(EventMessage("EVENT_TIME_GAME_FINISH"))
                    }
                    // Fires on every tick while remain is at or below tips. Example: tips 300,
                    // interval 60 and remain 360 fire at 300, 240 and so on, including on the
                    // finishing tick.
                    tips?.let { t ->
                        if (it <= t && isShowTimeDialog) {
                            EventCenter.instance.dispatchEvent(EventMessage("EVENT_TIME_DIALOG"))
                        }
                    }
                }
            }, time.toLong(), time.toLong(), TimeUnit.SECONDS)
        }
    }

    /**
     * Acts only when params is a map holding CHANNEL_TEST_ENVIRONMENT. isBoolean passes the flag
     * as it, and that flag goes to GamerCenterUtils.
     */
    fun initGamer(params: Any?) {
        if (params is Map<*, *>) {
            val testEnvironment = params["CHANNEL_TEST_ENVIRONMENT"]
            if (testEnvironment != null) {
                testEnvironment.isBoolean("CHANNEL_TEST_ENVIRONMENT") {
                    // True when report_config.json turns on debug or exists on the device. It is
                    // null if no activity is stored yet.
                    val isReportShow = this.activity?.let { a: Activity -> JsonUtils.getJsonDebug("report_config.json", a) || JsonUtils.hasJsonFileOnDevice(a, null, "report_config.json") }
                    Log.d("CHANNEL_TAG", "isReportShow:$isReportShow")
                    Gamer.setDebug(isReportShow)
                    GamerCenterUtils.getInstance().init(this.activity, it)
                }
            }
        }
    }

    //是否跟随系统语言 默认为true
    private var followSystemLanguage: Boolean = true

    // 渠道初始化状态
    private val initStatusMap = HashMap<EnumInterface, InitStatus>()

    // The web pay page this app opened and has no result for yet; only its return link is reported.
    private var h5PayPending = false

    // 为 true 时 channelInit 跳过初始化
    var initDone: Boolean? = false

    //APP用户注册回调
    var userCallback: LyCallback? = null
        /**
         * Only setChannelCallback replaces the game's callback.
         */
        private set
    /**
     * SYSTEM until initLanguage or setLanguage sets another value; channelOnConfigurationChanged
     * overwrites it while followSystemLanguage is true.
     */
    var language: LanguageEnum = LanguageEnum.SYSTEM
    /**
     * Reused on every timer tick and sent with EVENT_POST_GAME_TIME.
     */
    private val gameTimeParams = HashMap<String, String>()
    /**
     * Filled on the timer thread during each tick.
     */
    val shareOpenIds = ArrayList<String>()

    /**
     * Only a LanguageEnum value under CHANNEL_LANGUAGE pins the language and stops following the
     * system. In every other case the current language is applied again.
     */
    fun initLanguage(params: Any?) {
        if (params is Map<*, *>) {
            val languageSwitch = params["CHANNEL_LANGUAGE"]
            if (languageSwitch != null && languageSwitch is LanguageEnum) {
                language = languageSwitch
                followSystemLanguage = false
            }
        }
        applyLanguage(language)
    }

    /**
     * Stores the choice and applies it through languageSelect. It does not notify middlewares;
     * setLanguage does that.
     */
    fun applyLanguage(locale: LanguageEnum) {
        language = locale
        languageSelect(locale)
    }

    // 处理 H5 支付回调
    fun handleH5PayCallback(uri: Uri?, activity: Activity? = null) {
        val realUri = uri ?: return
        // The explicit activity comes first, then the stored one. An empty result fails the scheme
        // check below.
        val packageName = activity?.packageName ?: this.activity?.packageName ?: ""
        val scheme = realUri.scheme ?: ""
        val host = realUri.host ?: ""
        // Links for other hosts are ignored without any pay callback, unlike a bad scheme.
        if (host != "dsunion") {
            Log.w("CHANNEL_TAG", "ignore h5 pay callback host:$host")
            return
        }
        if (packageName.isBlank() || scheme != packageName) {
            forwardCallback.payFail(18304, "invalid callback scheme")
            return
        }
        // Only a web pay that channelWPay started and that has no result yet is answered, so a
        // duplicate or unrequested link produces nothing.
        if (!h5PayPending) {
            Log.w("CHANNEL_TAG", "ignore h5 pay callback without a pay in progress")
            return
        }
        // Cleared before the state is read, so even an unknown state uses up the pending pay.
        h5PayPending = false
        Log.w("CHANNEL_TAG", " h5 pay callback uri:${realUri}")
        val type = realUri.getQueryParameter("state")
        // A missing or non-numeric code becomes null in the payFail call.
        val code = realUri.getQueryParameter("code")?.toIntOrNull()
        val msg = realUri.getQueryParameter("msg")
        // States "1" and "2" both report success with the full link as the json. "-1" reports
        // failure. Any other or missing state produces no callback at all.
        when(type){
            "1"->{
                forwardCallback.paySuccess(realUri.toString())
            }
            "2"->{
                forwardCallback.paySuccess(realUri.toString())
            }
            "-1"->{
                forwardCallback.payFail(code, msg ?: "h5 pay failed")
            }
        }
    }
    //切换环境并发起SDK初始化
    fun environmentSwitch(params: Any?) {
        // FormalEnvironmentSwitch receives the formal value through isEnum, and
        // TestEnvironmentSwitch takes the test flag.
        if (params is Map<*, *>) {
            val formalEnvironment = params["CHANNEL_FORMAL_ENVIRONMENT"]
            if (formalEnvironment != null) {
                formalEnvironment.isEnum(FormalEnvironmentSwitch)
            }
            val testEnvironment = params["CHANNEL_TEST_ENVIRONMENT"]
            if (testEnvironment != null) {
                testEnvironment.isBoolean("CHANNEL_TEST_ENVIRONMENT") {
                    TestEnvironmentSwitch = it
                }
            }
        }
        // Both events are dispatched even when params is not a map. Config is dispatched before
        // init, so the switches above are already set when init runs.
        EventCenter.instance.dispatchEvent(EventMessage("EVENT_INIT_CONFIG"))
        EventCenter.instance.dispatchEvent(EventMessage("EVENT_INIT"))
    }

    // 渠道初始化
    private fun initChannel(enumInterface: EnumInterface, params: Any?, fail: (msg: String) -> Unit, succeed: () -> Unit) {
        // Runs on every call, even when the status check below skips the channel.
        BuilderEntity.instance().addElement(enumInterface)
        val status = initStatusMap[enumInterface]
        // Only an unseen or failed channel is initialized. INIT_ING or INIT_SUCCESS returns
        // silently without calling either lambda.
        if (status == null || status == InitStatus.INIT_FAIL) {
            // Marked in progress before middleware.init, so a call that arrives while this one is
            // pending is skipped by the check above.
            initStatusMap[enumInterface] = InitStatus.INIT_ING
            this.activity?.let { currentActivity ->
                if (!currentActivity.isDestroyed) {
                    val middleware = ObjectManager.instance.getMiddleware(enumInterface)
                    // forwardCallback becomes the middleware's callback, so its later login and
                    // pay results pass through this class.
                    middleware?.init(currentActivity, forwardCallback, params, object : CommonStateCall {
                        override fun fail(msg: String) {
                            initStatusMap[enumInterface] = InitStatus.INIT_FAIL
                            fail.invoke(msg)
                        }

                        override fun succeed() {
                            initStatusMap[enumInterface] = InitStatus.INIT_SUCCESS
                            succeed.invoke()
                        }
                    }) ?: run {
                        // No middleware is registered for this type, so the channel fails at once.
                        initStatusMap[enumInterface] = InitStatus.INIT_FAIL
                        fail.invoke("no middleware for ${enumInterface.channelName()}")
                    }
                    // Runs once for each channel that reaches this point, whatever that channel's
                    // own result turns out to be.
                    if (this.isUnionPay == true) {
                        payCallBack?.init(activity = this.activity!!, params = params, object : PayStateCall {
                            override fun fail(code: Int, msg: String) {
                                forwardCallback.payFail(code, msg)
                            }

                            override fun succeed() {
                                forwardCallback.paySuccess(null)
                            }

                            // The code is dropped; only msg is passed on as the product query
                            // result.
                            override fun extendFunc(code: Int?, msg: String) {
                                forwardCallback.queryProduct(msg)
                            }
                        })
                    }
                } else {
                    // A destroyed activity or no activity reports through
                    // forwardCallback.initFail, not the fail lambda, so startInitChannel's
                    // listener hears nothing in these two cases.
                    initStatusMap[enumInterface] = InitStatus.INIT_FAIL
                    forwardCallback.initFail(18304, null)
                }
            } ?: run {
                initStatusMap[enumInterface] = InitStatus.INIT_FAIL
                forwardCallback.initFail(18304, null)
            }
        }
    }

    /**
     * 初始化渠道
     */
    fun startInitChannel(params: Any?, vararg type: EnumInterface) {
        // Each type that passes isEnum is initialized separately, so the listener gets one success
        // or failure per channel.
        type.forEach {
            it.isEnum {
                if (it is EnumInterface) {
                    // The fail lambda writes INIT_FAIL, which initChannel has already stored, and
                    // passes msg on with code 18304.
                    initChannel(it, params, { msg ->
                        initStatusMap[it] = InitStatus.INIT_FAIL
                        listener.initFail(18304, msg)
                    }, {
                        listener.initSucceed()
                    })
                }
            }
        }
    }

    /**
     * Returns null while no adjust manager is loaded.
     */
    override fun adjustExtension(funcName: String, params: Any?, extensionMap: Any?): Any? {
        return this.adjustCallBack?.adjustExtension(funcName, params, extensionMap)
    }

    override fun adjustReport(eventName: String, params: Any?) {
        this.adjustCallBack?.reportCustomEvent(eventName, params)
    }

    /**
     * Set to true only in channelInit; nothing in this class sets it back to false.
     */
    private var isUnionPay: Boolean? = false

    override fun appRegister(session: String) {
        // Qualified because the parameter hides the package-level session.
        com.talletra.sdk.common.ex.session = session
        EventCenter.instance.dispatchEvent(EventMessage("EVENT_AUTH_INO"))
    }

    override fun appsFlyerExtension(funcName: String, params: Any?, extensionMap: Any?) {
        this.appsFlyerCallBack?.appsFlyerExtension(funcName, params, extensionMap)
    }

    override fun appsFlyerReport(eventName: String, params: Any?) {
        this.appsFlyerCallBack?.reportCustomEvent(eventName, params)
    }

    /**
     * Does nothing until channelLogin has chosen a channel.
     */
    override fun channelExit() {
        channelType?.let {
            val middleware = ObjectManager.instance.getMiddleware(it)
            middleware?.channelExit()
        }
    }

    /**
     * The activity, params, union pay and packId are updated on every call. Everything from
     * initGamer down is skipped once initDone is true.
     */
    override fun channelInit(activity: Activity, channelAppId: String?, params: Any?, vararg type: EnumInterface) {
        appId = channelAppId
        this.activity = activity
        this.initParams = params
        // Any non-null value under CHANNEL_UNION_PAY, false included, turns union pay on.
        if ((params as? Map<*, *>)?.get("CHANNEL_UNION_PAY") != null) {
            this.isUnionPay = true
            // Each qualifying call loads a new pay manager in place of the old one.
            this.payCallBack = loadPayManager()
        }
        (params as? Map<*, *>)?.get("CHANNEL_PACK_ID")?.let {
            packId = it.toString()
        }
        if (this.initDone == true) {
            return
        }
        // Order: report debug and prefs first, then environment events and language, then the
        // proxy fragment, and channel init last.
        initGamer(params)
        AppPrefsUtils.getInstance().init(this.activity)
        environmentSwitch(params)
        initLanguage(params)
        ProxyFragment.install(this.activity)
        startInitChannel(params, *type)
    }

    /**
     * channelType is set before the isEnum check, so later calls go to this type even if
     * ChannelLoginAction rejects it.
     */
    override fun channelLogin(type: EnumInterface, loginParams: Any?) {
        channelType = type
        type.isEnum(ChannelLoginAction(type, this, loginParams))
    }

    /**
     * With no login channel, the game gets no logout callback at all.
     */
    override fun channelLogout(params: Any?) {
        channelType?.let {
            val loginBusinessInterface = ObjectManager.instance.getMiddleware(it)
            loginBusinessInterface?.logout(params, object : InnerExitCallBack {
                override fun exitCancel() {
                    forwardCallback.logoutCancel()
                }

                override fun exitFail() {
                    forwardCallback.logoutFail(LyType.COMMAND)
                }

                override fun exitSuccess() {
                    forwardCallback.logoutSucceed(LyType.COMMAND)
                    // Login state is cleared only on success, and only after the game has been
                    // told.
                    clearLoginState()
                }
            })
        }
    }

    // 处理系统内外部语言切换
    override fun channelOnConfigurationChanged(configuration: Configuration) {
        // Configuration 系统配置信息的实体类
        if (this.followSystemLanguage == true) {
            // Uses the first preferred locale. Example: zh-TW or zh-HK give TRADITIONAL_CHINESE,
            // zh-CN or a bare zh give CHINESE, and ko gives ENGLISH.
            val locale = configuration.locales[0]
            language = when (locale.language) {
                "zh" -> {
                    when {
                        locale.country == "CN" -> LanguageEnum.CHINESE
                        locale.country == "" -> LanguageEnum.CHINESE
                        else -> LanguageEnum.TRADITIONAL_CHINESE
                    }
                }
                "ja" -> LanguageEnum.JAPANESE
                else -> LanguageEnum.ENGLISH
            }
        }
        // Runs even when the language is pinned, so the activity gets the pinned locale back.
        // SYSTEM falls to English. Unlike setLanguage, this path does not notify
        // LanguageChangeListener middlewares.
        when (this.language) {
            LanguageEnum.CHINESE -> this.activity?.setLanguage(Locale.SIMPLIFIED_CHINESE)
            LanguageEnum.TRADITIONAL_CHINESE -> this.activity?.setLanguage(Locale.TRADITIONAL_CHINESE)
            LanguageEnum.JAPANESE -> this.activity?.setLanguage(Locale.JAPAN)
            LanguageEnum.ENGLISH -> this.activity?.setLanguage(Locale.ENGLISH)
            else -> this.activity?.setLanguage(Locale.ENGLISH)
        }
        // Passes the configuration on to the login channel's middleware when it implements
        // OnConfigurationChangedMiddleware.
        this.channelType?.let {
            val loginBusinessInterface = ObjectManager.instance.getMiddleware(it)
            if (loginBusinessInterface != null && loginBusinessInterface is OnConfigurationChangedMiddleware) {
                loginBusinessInterface.config(configuration)
            }
        }
    }

    /**
     * The call is synchronous. It returns null with no login channel or when the middleware lacks
     * ChannelOperationMiddleware.
     */
    override fun channelOperation(operation: Any, params: Any?): String? {
        var res: String? = null
        this.channelType?.let {
            val loginBusinessInterface = ObjectManager.instance.getMiddleware(it)
            if (loginBusinessInterface != null && loginBusinessInterface is ChannelOperationMiddleware) {
                res = loginBusinessInterface.channelOperation(operation, params)
            }
        }
        return res
    }

    override fun channelPay(payParams: Any?) {
        pendingPayParams = payParams
        // 年龄验证拦截
        if (verifyLimitLevel != null && verifyLimitLevel!!.toInt() != 0) {
            // Blocks the pay only when the limit level is non-zero, verifyMode is 2 and the user
            // is unverified. The dialog's callback reruns this call with the same params.
            if (verifyMode != null && verifyMode == 2 && !isVerify) {
                ageCheckShowing = true
                ageCheckCallback = {
                    this@LoginCore.channelPay(payParams)
                    ageCheckCallback = null
                }
                val dialogFragment = AgeCheckDialog()
                // With no activity or fragment manager, no dialog is shown, but ageCheckShowing
                // stays true.
                activity?.fragmentManager?.let { fm ->
                    dialogFragment.show(fm, AgeCheckDialog::class.java.name)
                }
            }
        }
        // While the flag is true, every channelPay and channelWPay call stops here, not only the
        // one that raised it.
        if (ageCheckShowing) return
        // Started before both pay paths. In the union branch only a failed common call stops it
        // here.
        LoadingDialogHelper.startProgressDialog(this.activity)
        if (this.isUnionPay == true) {
            // Each CommonChannelListener middleware runs common, and each success calls pay. Two
            // such middlewares mean two pay calls; none means pay is never called.
            ObjectManager.instance.middlewareMap.values.forEach {
                if (it is CommonChannelListener) {
                    it.common(null, object : CommonStateCall {
                        override fun fail(msg: String) {
                            LoadingDialogHelper.stopProgressDialog()
                        }

                        override fun succeed() {
                            payCallBack?.pay(payParams)
                        }
                    })
                }
            }
            return
        }
        // A null or non-map argument throws to the caller with the localized parameter-error
        // message.
        val map: HashMap<String, String> = if (payParams == null) {
            throw NullPointerException(this.activity?.getString(R.string.tips_parameterError) ?: "")
        } else if (payParams !is Map<*, *>) {
            throw ClassCastException(this.activity?.getString(R.string.tips_parameterError) ?: "")
        } else {
            val orderParams = HashMap<String, String>()
            orderParams["deviceType"] = "android"
            orderParams["payMethod"] = "channel"
            orderParams["appId"] = appId ?: ""
            orderParams["session"] = session ?: ""
            orderParams["packId"] = packId ?: ""
            // Required keys go through isNotNull and optional ones through isString; each block
            // receives the string value as it.
            payParams["CHANNEL_APP_ORDER_ID"].isNotNull("CHANNEL_APP_ORDER_ID") {
                orderParams["appOrderID"] = it
            }

            payParams["CHANNEL_APP_ATTACH"]?.let { any ->
                any.isString("CHANNEL_APP_ATTACH") {
                    orderParams["appAttach"] = it
                }
            }
            payParams["CHANNEL_DEVICE_INFO"]?.let { any ->
                any.isString("CHANNEL_DEVICE_INFO") {
                    orderParams["device"] = it
                }
            }
            payParams["CHANNEL_PRODUCT_ID"].isNotNull("CHANNEL_PRODUCT_ID") {
                orderParams["productId"] = it
            }
            payParams["CHANNEL_PRODUCT_NAME"].isNotNull("CHANNEL_PRODUCT_NAME") {
                orderParams["productName"] = it
            }
            payParams["CHANNEL_AMOUNT"].isNotNull("CHANNEL_AMOUNT") {
                orderParams["amount"] = it
            }
            // An explicit CHANNEL_PAY_CHANNEL wins; otherwise the login channel's name is used.
            payParams["CHANNEL_PAY_CHANNEL"]?.let { any ->
                any.isString("CHANNEL_PAY_CHANNEL") {
                    orderParams["payChannel"] = it
                }
            } ?: run {
                val type = this.channelType?.channelName()
                type?.isString("CHANNEL_PAY_CHANNEL") {
                    orderParams["payChannel"] = it
                }
            }
            payParams["CHANNEL_NOTIFY_URL"].isNotNull("CHANNEL_NOTIFY_URL") {
                orderParams["notifyUrl"] = it
            }
            payParams["CHANNEL_CURRENCY_CODE"]?.let { any ->
                any.isString("CHANNEL_CURRENCY_CODE") {
                    orderParams["currencyCode"] = it
                }
            }
            payParams["CHANNEL_SIGN"]?.let { any ->
                any.isString("CHANNEL_SIGN") {
                    orderParams["sign"] = it
                }
            }
            // A ChannelPayMiddleware may return its own map in place of orderParams; a null return
            // throws here because of !!.
            this.channelType?.let {
                val loginBusinessInterface = ObjectManager.instance.getMiddleware(it)
                if (loginBusinessInterface is ChannelPayMiddleware) {
                    loginBusinessInterface.channelPayParams(orderParams)!!
                } else {
                    orderParams
                }
            } ?: orderParams
        }
        // The finished order map is handed to whichever handler EventCenter has registered for
        // this event.
        EventCenter.instance.dispatchEvent(EventMessage("EVENT_CREATE_ORDER", map))
    }

    /**
     * Uses the same age gate as channelPay but does not store pendingPayParams and shows no
     * loading dialog.
     */
    override fun channelWPay(params: Any?) {
        if (verifyLimitLevel != null && verifyLimitLevel!!.toInt() != 0) {
            if (verifyMode != null && verifyMode == 2 && !isVerify) {
                ageCheckShowing = true
                ageCheckCallback = {
                    this@LoginCore.channelWPay(params)
                    ageCheckCallback = null
                }
                val dialogFragment = AgeCheckDialog()
                activity?.fragmentManager?.let { fm ->
                    dialogFragment.show(fm, AgeCheckDialog::class.java.name)
                }
            }
        }
        if (ageCheckShowing) return

        // Null or non-map params throw with the localized parameter-error message.
        val wPayParams = params ?: let {
            throw NullPointerException(activity?.getString(R.string.tips_parameterError) ?: "")
        }
        if (wPayParams !is Map<*, *>) {
            throw ClassCastException(activity?.getString(R.string.tips_parameterError) ?: "")
        }

        // Without a pay domain or a package name for the return link, the game gets payFail and no
        // page is opened.
        val payBaseUrl = wpDomain
        if (payBaseUrl.isNullOrBlank()) {
            forwardCallback.payFail(18304, "invalid pay url")
            return
        }

        val appContext = this.activity
        val packageName = appContext?.packageName
        if (packageName.isNullOrBlank()) {
            forwardCallback.payFail(18304, "invalid callback scheme")
            return
        }

        // Both amounts are collected first and put after openid, so they take that place in the
        // query order. CHANNEL_AMOUNT is sent as totalFee and CHANNEL_SHOW_AMOUNT as amountWeb.
        var amount: String? = null
        var amountWeb = ""

        // Insertion order here is the query order in the final URL.
        val urlParams = LinkedHashMap<String, String>().apply {
            wPayParams["CHANNEL_AMOUNT"].isNotNull("CHANNEL_AMOUNT") {
                amountWeb = it
            }
            wPayParams["CHANNEL_SHOW_AMOUNT"]?.let { any ->
                any.isString("CHANNEL_SHOW_AMOUNT") {
                    amount = it
                }
            }
            wPayParams["CHANNEL_APP_ORDER_ID"].isNotNull("CHANNEL_APP_ORDER_ID") {
                put("note", it)
            }
            appId?.takeIf { it.isNotEmpty() }?.let { put("appId", it) }
            wPayParams["CHANNEL_PRODUCT_ID"].isNotNull("CHANNEL_PRODUCT_ID") {
                put("productId", it)
            }
            wPayParams["CHANNEL_PRODUCT_NAME"].isNotNull("CHANNEL_PRODUCT_NAME") {
                put("productName", it)
            }
            // Empty appId or openId values are left out of the query.
            openId?.takeIf { it.isNotEmpty() }?.let { put("openid", it) }
            amountWeb.takeIf { it.isNotEmpty() }?.let { put("totalFee", it) }
            amount?.takeIf { it.isNotEmpty() }?.let { put("amountWeb", it) }
            wPayParams["CHANNEL_CURRENCY_CODE"].isNotNull("CHANNEL_CURRENCY_CODE") {
                put("currency", it)
            }
            wPayParams["CHANNEL_SIGN"].isNotNull("CHANNEL_SIGN") {
                put("sign", it)
            }
            wPayParams["CHANNEL_USER_ID"]?.let { any ->
                any.isString("CHANNEL_USER_ID") {
                    put("user", it)
                }
            }
            "${if (FORMAL == EnvironmentEnum.SHANG_HAI) "zh" else "en"}".takeIf { it.isNotEmpty() }?.let { put("region", it) }
            // The caller's region value goes out as advertiserId; the region parameter itself
            // comes from FORMAL just above.
            wPayParams["region"]?.let { any ->
                any.isString("region") {
                    put("advertiserId", it)
                }
            }
            wPayParams["CHANNEL_PLAYER_ID"]?.let { any ->
                any.isString("CHANNEL_PLAYER_ID") {
                    put("playId", it)
                }
            }
            wPayParams["CHANNEL_NOTIFY_URL"].isNotNull("CHANNEL_NOTIFY_URL") {
                put("callbackUrl", it)
            }
            wPayParams["CHANNEL_APP_ATTACH"]?.let { any ->
                any.isString("CHANNEL_APP_ATTACH") {
                    put("purchaseId", it)
                }
            }
            // Matches the checks in handleH5PayCallback: the scheme is the package name and the
            // host is dsunion.
            val callbackUri = "$packageName://dsunion/pback"
            callbackUri.takeIf { it.isNotEmpty() }?.let { put("scheme", it) }
        }

        val url = buildUrl(payBaseUrl, urlParams)
        Log.d("H5Pay", "buildH5PayUrl:$url ")
        // If no app can open the URL, startActivity throws and the game gets payFail with that
        // message.
        runCatching {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            this.activity?.startActivity(intent)
            // Set only after the page has launched, so a failed launch leaves no pending pay for a
            // later link to answer.
            h5PayPending = true
        }.onFailure {
            forwardCallback.payFail(18304, it.message)
        }
    }

    /**
     * Qualified because the parameter hides the package-level packId.
     */
    override fun setPackId(packId: String) {
        com.talletra.sdk.common.ex.packId = packId
    }

    /**
     * Appends the params to baseUrl with the right separator. Only values are encoded through
     * Uri.encode; keys are not.
     */
    fun buildUrl(
        baseUrl: String,
        params: LinkedHashMap<String, String>
    ): String {
        return buildString {
            append(baseUrl)
            // 检查baseUrl是否已经包含了查询参数
            if (!baseUrl.contains("?")) {
                // Examples: "B" gives "B?k=v", "B?x=1" gives "B?x=1&k=v", and "B?" or "B?x=1&" get
                // no extra separator. With no params, "B" becomes "B?".
                append("?")
            } else if (!baseUrl.endsWith("?") && !baseUrl.endsWith("&")) {
                append("&")
            }
            // Puts "&" before every pair except the first.
            var first = true
            params.forEach { (key, value) ->
                if (!first) {
                    append("&")
                }
                append("$key=${Uri.encode(value)}")
                if (first) {
                    first = false
                }
            }
        }
    }

    /**
     * When the caller passes no extensionMap, a map holding the current activity is sent instead.
     */
    override fun facebookExtension(funcName: String, params: Any?, extensionMap: Any?) {
        this.facebookCallBack?.facebookExtension(funcName, params, extensionMap
            ?: mapOf("activity" to this.activity))
    }

    override fun facebookReport(eventName: String, params: Any?) {
        this.facebookCallBack?.reportCustomEvent(eventName, params)
    }

    /**
     * Ignored unless union pay is on.
     */
    override fun fillOrder(params: Any?) {
        if (this.isUnionPay==true){
            payCallBack?.fillOrder(params)
        }
    }

    override fun firebaseExtension(funcName: String, params: Any?, extensionMap: Any?) {
        this.firebaseCallBack?.firebaseExtension(funcName, params, extensionMap)
    }

    override fun firebaseReport(eventName: String, params: Any?) {
        this.firebaseCallBack?.reportCustomEvent(eventName, params)
    }

    /**
     * Of these activity lifecycle callbacks, only paused and resumed do anything, and they forward
     * to the adjust manager.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        this.adjustCallBack?.onActivityPaused(activity)
    }

    /**
     * The result is forwarded to every applicable target, not just one: the login channel's
     * middleware, the union pay manager and the facebook manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 将结果转发给当前渠道、统一支付和 Facebook
        this.channelType?.let {
            val middleware = ObjectManager.instance.getMiddleware(it)
            if (middleware is LifeCoreBusiness) {
                middleware.onActivityResult(requestCode, resultCode, data)
            }
        }
        if (this.isUnionPay==true){
            payCallBack?.onActivityResult(requestCode, resultCode, data)
        }
        this.facebookCallBack?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onActivityResumed(activity: Activity) {
        this.adjustCallBack?.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * Reaches only the login channel's middleware, and only when it implements
     * OtherLifeCycleMiddleware. Language changes go through channelOnConfigurationChanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        this.channelType?.let {
            val middleware = ObjectManager.instance.getMiddleware(it)
            if (middleware is OtherLifeCycleMiddleware) {
                middleware.onConfigurationChanged(newConfig)
            }
        }
    }

    /**
     * Fans out to every registered middleware, not just the login channel's.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ObjectManager.instance.middlewareMap.forEach {
            if (it.value is LifeCoreBusiness) {
                (it.value as LifeCoreBusiness).onCreate(savedInstanceState)
            }
        }
    }

    @OnDestroyEvent(requestCode = 10216)
    override fun onDestroy() {
        // Cleared first, so from here on channel init reports initFail, web pay fails its package
        // check and timer toasts stop.
        activity = null
        ObjectManager.instance.middlewareMap.forEach {
            if (it.value is LifeCoreBusiness) {
                (it.value as LifeCoreBusiness).onDestroy()
            }
        }
    }

    /**
     * Middlewares see the intent first, then the web pay return link is checked against the stored
     * activity's package, and the singular manager comes last.
     */
    override fun onNewIntent(intent: Intent?) {
        ObjectManager.instance.middlewareMap.forEach {
            if (it.value is LifeCoreBusiness) {
                (it.value as LifeCoreBusiness).onNewIntent(intent)
            }
        }
        handleH5PayCallback(intent?.data)
        singularCallBack?.onNewIntent(intent)
    }

    /**
     * Stops the countdown while paused. remain keeps its value, and the time already spent in the
     * current interval is not subtracted; example: pausing 50 seconds into a 60-second interval
     * drops those 50 seconds.
     */
    @OnPauseEvent(requestCode = 10214)
    override fun onPause() {
        this.timeExecutor?.shutdown()
        ObjectManager.instance.middlewareMap.forEach {
            if (it.value is LifeCoreBusiness) {
                (it.value as LifeCoreBusiness).onPause()
            }
        }
    }

    /**
     * Forwarded only to the login channel's middleware when it implements
     * OtherLifeCycleMiddleware.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        this.channelType?.let {
            val middleware = ObjectManager.instance.getMiddleware(it)
            if (middleware is OtherLifeCycleMiddleware) {
                middleware.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Fans out to every middleware that is a LifeCoreBusiness.
     */
    override fun onRestart() {
        ObjectManager.instance.middlewareMap.forEach {
            if (it.value is LifeCoreBusiness) {
                (it.value as LifeCoreBusiness).onRestart()
            }
        }
    }

    /**
     * Restarts the countdown with a new executor, whose first tick comes a full interval later.
     */
    @OnResumeEvent(requestCode = 10213)
    override fun onResume() {
        startTimer()
        ObjectManager.instance.middlewareMap.forEach {
            if (it.value is LifeCoreBusiness) {
                (it.value as LifeCoreBusiness).onResume()
            }
        }
    }

    /**
     * Fans out to every middleware that is a LifeCoreBusiness.
     */
    override fun onStart() {
        ObjectManager.instance.middlewareMap.forEach {
            if (it.value is LifeCoreBusiness) {
                (it.value as LifeCoreBusiness).onStart()
            }
        }
    }

    /**
     * Does not stop the timer; only onPause does.
     */
    @OnStopEvent(requestCode = 10215)
    override fun onStop() {
        ObjectManager.instance.middlewareMap.forEach {
            if (it.value is LifeCoreBusiness) {
                (it.value as LifeCoreBusiness).onStop()
            }
        }
    }

    /**
     * The type string must match exactly. An unknown type is ignored, and a repeated type loads
     * and initializes a new manager in place of the old one.
     */
    override fun preInit(context: Context, type: String, params: Any?) {
        when (type) {
            "appsFlyer" -> {
                this.appsFlyerCallBack = loadAppsFlyerManager()
                this.appsFlyerCallBack?.init(context, params)
            }
            "adjust" -> {
                this.adjustCallBack = loadAdjustManager()
                this.adjustCallBack?.init(context, params)
            }
            "firebase" -> {
                this.firebaseCallBack = loadFirebaseManager()
                this.firebaseCallBack?.init(context, params)
            }
            "facebook" -> {
                this.facebookCallBack = loadFacebookManager()
                this.facebookCallBack?.init(context, params)
            }
            "singular" -> {
                this.singularCallBack = loadSingularManager()
                this.singularCallBack?.init(context, params)
            }
        }
    }

    /**
     * Ignored unless union pay is on. Results come back through the pay manager's extendFunc as
     * forwardCallback.queryProduct.
     */
    override fun queryProduct(skuIdLists: List<String>) {
        if (this.isUnionPay==true){
            payCallBack?.queryProduct(skuIdLists)
        }
    }

    /**
     * Uses the same type strings as preInit. An event for a manager that was never loaded is
     * dropped without notice.
     */
    override fun report(type: String, eventName: String, params: Any?) {
        when (type) {
            "appsFlyer" -> {
                appsFlyerReport(eventName, params)
            }
            "adjust" -> {
                adjustReport(eventName, params)
            }
            "firebase" -> {
                firebaseReport(eventName, params)
            }
            "facebook" -> {
                facebookReport(eventName, params)
            }
            "singular" -> {
                singularReport(eventName, params)
            }
        }
    }

    /**
     * Only adjust and singular give a return value; the other types always return null.
     */
    override fun reportExtension(type: String, funcName: String, params: Any?, extensionMap: Any?): Any? {
        var result: Any? = null
        when (type) {
            "appsFlyer" -> {
                appsFlyerExtension(funcName, params, extensionMap)
            }
            "adjust" -> {
                result = adjustExtension(funcName, params, extensionMap)
            }
            "firebase" -> {
                firebaseExtension(funcName, params, extensionMap)
            }
            "facebook" -> {
                facebookExtension(funcName, params, extensionMap)
            }
            "singular" -> {
                result = singularExtension(funcName, params, extensionMap)
            }
        }
        return result
    }

    /**
     * Does nothing with no login channel or no middleware for it.
     */
    override fun reportUserInfo(params: Any?) {
        channelType?.let {
            val loginBusinessInterface = ObjectManager.instance.getMiddleware(it)
            if (loginBusinessInterface != null) {
                loginBusinessInterface.reportUserInfo(params)
            }
        }
    }

    /**
     * Resolves to the member setLanguage below, which ignores the activity argument.
     */
    override fun setAppLanguage(activity: Activity, locale: LanguageEnum) {
        setLanguage(activity, locale)
    }

    /**
     * Runs the builder on a new LyCallbackDsl before storing it. Only middlewares registered at
     * this moment receive it from here.
     */
    override fun setChannelCallback(init: LyCallbackDsl.() -> Unit) {
        val lyCallBack = LyCallbackDsl()
        init.invoke(lyCallBack)
        this.userCallback = lyCallBack
        ObjectManager.instance.middlewareMap.values.forEach {
            if (it is AbstractCoreBusinessMiddleware) {
                it.setUserCallback(userCallback)
            }
        }
    }

    /**
     * Pins the language against later system changes, applies it, and then notifies every
     * LanguageChangeListener middleware.
     */
    override fun setLanguage(activity: Activity, locale: LanguageEnum) {
        this.followSystemLanguage = false
        applyLanguage(locale)
        ObjectManager.instance.middlewareMap.values.forEach {
            if (it is LanguageChangeListener) {
                it.languageChange(language)
            }
        }
    }

    /**
     * Calls the single-argument common on every CommonChannelListener middleware.
     */
    override fun showGuestPayPop() {
        ObjectManager.instance.middlewareMap.values.forEach {
            if (it is CommonChannelListener) {
                it.common(null)
            }
        }
    }

    /**
     * Only a ScoreBusinessMiddleware for the login channel can show the review.
     */
    override fun showStoreReview() {
        channelType?.let {
            val middleware = ObjectManager.instance.getMiddleware(it)
            if (middleware != null && middleware is ScoreBusinessMiddleware) {
                middleware.score()
            }
        }
    }

    /**
     * Returns null while no singular manager is loaded.
     */
    override fun singularExtension(funcName: String, params: Any?, extensionMap: Any?): Any? {
        return this.singularCallBack?.singularExtension(funcName, params, extensionMap)
    }

    /**
     * Dropped while no singular manager is loaded.
     */
    override fun singularReport(eventName: String, params: Any?) {
        this.singularCallBack?.reportCustomEvent(eventName, params)
    }


    /**
     * Given to each middleware during initChannel. Every method reads userCallback at call time,
     * so results that arrive before setChannelCallback are dropped.
     */
    val forwardCallback  =  object : LyCallback {

        override fun channelOperationCallback(name: String, resultJson: String?) {
            userCallback?.channelOperationCallback(name, resultJson)
        }

        override fun exit() {
            userCallback?.exit()
        }

        override fun initFail(code: Int?, message: String?) {
            userCallback?.initFail(code, message)
        }

        override fun initSucceed() {
            userCallback?.initSucceed()
        }

        override fun loginCancel() {
            userCallback?.loginCancel()
        }

        // With no login channel or no middleware, the failure goes nowhere. A UnionLoginMiddleware
        // takes the result in place of the game.
        override fun loginFail(code: Int, message: String?) {
            channelType?.let {
                val middleware = ObjectManager.instance.getMiddleware(it)
                if (middleware != null) {
                    if (middleware is UnionLoginMiddleware) {
                        middleware.unionLoginFail(code, message)
                    } else {
                        userCallback?.loginFail(code, message)
                    }
                }
            }
        }

        // Same routing as loginFail: a UnionLoginMiddleware receives the session in place of the
        // game, and with no channel nothing is reported.
        override fun loginSuccess(session: String, type: String?, isSaveType: Boolean?) {
            channelType?.let {
                val middleware = ObjectManager.instance.getMiddleware(it)
                if (middleware != null) {
                    if (middleware is UnionLoginMiddleware) {
                        middleware.unionLoginSuccess(session, type, isSaveType)
                    } else {
                        userCallback?.loginSuccess(session, type, isSaveType)
                    }
                }
            }
        }

        override fun logoutCancel() {
            userCallback?.logoutCancel()
        }

        override fun logoutFail(type: LyType) {
            userCallback?.logoutFail(type)
        }

        override fun logoutSucceed(type: LyType) {
            userCallback?.logoutSucceed(type)
        }

        override fun onUserUpgrade(json: String) {
            userCallback?.onUserUpgrade(json)
        }

        override fun payCancel() {
            userCallback?.payCancel()
        }

        override fun payFail(code: Int?, message: String?) {
            userCallback?.payFail(code, message)
        }

        override fun paySuccess(json: String?) {
            userCallback?.paySuccess(json)
        }

        override fun queryProduct(json: String) {
            userCallback?.queryProduct(json)
        }

        override fun score(code: Int?, message: String?) {
            userCallback?.score(code, message)
        }

        override fun shareCancel(code: Int, message: String) {
            userCallback?.shareCancel(code, message)
        }

        override fun shareFail(code: Int, message: String) {
            userCallback?.shareFail(code, message)
        }

        override fun shareSuccess(code: Int, message: String) {
            userCallback?.shareSuccess(code, message)
        }
    }
}
