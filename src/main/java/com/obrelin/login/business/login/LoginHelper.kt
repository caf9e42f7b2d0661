/*
 * Runs the SDK's login flows as one singleton. Each suspend function sends a request through
 * LoginApi. On success it passes the returned action list to ActionManager.chainActions, which
 * decides the next step, and on failure it usually shows the data-error toast. startLogin is the
 * entry point: it reports an init failure to the SDK callback, or else requests a start login and,
 * if that fails, falls back to handleLoginType with the caller's result code. The shared state
 * lives in BaseConstance and AppPrefsUtils, where getUserDetailInfo needs both the stored app
 * token and the app session.
 */
package com.obrelin.login.business.login

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.net.decomposition
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.R
import com.obrelin.login.business.SdkManagerApi
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.net.execute
import com.obrelin.login.business.net.handle
import com.obrelin.base.utils.UiUtils
import com.obrelin.provider.common.getLoginChannel
import com.obrelin.login.business.ui.LoginDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.getSdkString
import com.obrelin.provider.common.isHaveHistoryRecord

@Suppress("unused")
object LoginHelper {
	suspend fun loginWithPassword(isNormalUser: Boolean, sdkUserName: String, password: String) {
		// The report is sent before the request starts, so it is recorded even when the request
		// then fails.
		GamerCenterUtils.reportLoginData(11)
		// A null action list becomes an empty list, so chainActions always receives a list.
		LoginApi.instance.getPasswordLoginLiveData(sdkUserName, password, isNormalUser).execute(onSuccess = {
			ActionManager.chainActions(it.actions ?: listOf())
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	suspend fun reportAndVerify(isVerify: Int, isBind: String) {
		// Passes the caller's isVerify as the report code, together with the true flag.
		GamerCenterUtils.reportLoginData(isVerify, true)
		LoginApi.instance.getVerifyLiveData(isBind)
	}

	suspend fun fetchUserInfo() {
		// On failure, falls back to fetching user detail with the stored user type, and that
		// fallback checks the token and session again.
		LoginApi.instance.loginWithReportLiveData().execute(onSuccess = {
			ActionManager.chainActions(it.actions ?: listOf())
		}, onFail = {
			getUserDetailInfo(BaseConstance.userInfo?.getUserType())
		})
	}

	/**
	 * Writes to preferences as a side effect: when it returns true it stores the current time, so
	 * a second call right after returns false.
	 */
	fun shouldShowGuestTip(): Boolean {
		// Users with isUpgrade equal to 1 never get the tip.
		if (BaseConstance.userInfo?.isUpgrade == 1) {
			return false
		}
		val commonConfig = BaseConstance.respModel?.common_config
		// With no config or no day count, the tip is always shown and no time is stored.
		val days = commonConfig?.guest_upgrade_day ?: return true
		if (days == 0) return true
		val lastTime = AppPrefsUtils.getLong("SP_KEY_GUEST_TIP_TIME")
		// 86,400,000 ms is one day. With days = 3, the limit is 259,200,000 ms, so a stamp from
		// four days ago passes and is replaced.
		return if (System.currentTimeMillis() - lastTime > 86_400_000L * days) {
			AppPrefsUtils.putLong("SP_KEY_GUEST_TIP_TIME", System.currentTimeMillis())
			true
		} else {
			false
		}
	}

	suspend fun startLogin(initState: Boolean, result: Int, data: Any?) {
		// On init failure the order is: init failure, toast, login failure 1007, reset the login
		// state, then hand any pending login to SdkManagerApi when innerCallBack is one.
		if (!initState) {
			CallBack.sdkCallback?.initFail(null, null)
			val initErrorToast = FormatUtils.getInitErrorToast()
			ToastUtils.showShort(initErrorToast)
			CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_INIT_SO, initErrorToast)
			LoginState.pending = false
			(ProviderConstant.innerCallBack as? SdkManagerApi)?.consumePendingLogin()
			return
		}
		// Unlike the other flows, a null action list here chains nothing at all.
		LoginApi.instance.getStartLoginLiveData().execute(onSuccess = {
			it.actions?.let { actions ->
				ActionManager.chainActions(actions)
			}
		}, onFail = {
			handleLoginType(result, data)
		})
	}

	suspend fun loginWithSessionFlow(isEmpty: Boolean, appSession: String) {
		LoginApi.instance.getUserInfoBySessionLiveData(appSession).execute(onSuccess = {
			ActionManager.chainActions(it.actions ?: listOf())
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	suspend fun loginWithTokenFlow(isEmpty: Boolean, appToken: String) {
		LoginApi.instance.getUserInfoByTokenLiveData().execute(onSuccess = {
			ActionManager.chainActions(it.actions ?: listOf())
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	suspend fun verifyToken() {
		// Continues into loginWithTokenFlow with the stored app token.
		LoginApi.instance.checkTokenLiveData().decomposition {
			loginWithTokenFlow(false, BaseConstance.user_app_token)
		}
	}

	suspend fun loginWithMail(isEmpty: Boolean, mail: String, credential: String) {
		// Sends report code 3 for a valid mail address and code 1 for anything else.
		if (!VerifyUtils.isMail(mail)) {
			GamerCenterUtils.reportLoginData(1)
		} else {
			GamerCenterUtils.reportLoginData(3)
		}
		LoginApi.instance.getVisitorLoginLiveData(isEmpty, mail, credential)
	}

	suspend fun loginWithMode(isEmpty: Boolean, uuid: String) {
		LoginApi.instance.getModeLoginLiveData().execute(onSuccess = {
			ActionManager.chainActions(it.actions ?: listOf())
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	suspend fun loginWithAppToken() {
		LoginApi.instance.loginWithUserTokenLiveData(BaseConstance.user_app_token).execute(onSuccess = {
			ActionManager.chainActions(it.actions ?: listOf())
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	/**
	 * On success, a blank review_token_app leads to loading user detail; otherwise only the
	 * submit-review toast is shown.
	 */
	suspend fun verifyToken(appToken: String?) {
		LoginApi.instance.verifyTokenLiveData().execute(onSuccess = {
			if (BaseConstance.review_token_app.isNullOrBlank()) {
				getUserDetailInfo(BaseConstance.userInfo?.getUserType())
				return@execute
			}
			ToastUtils.showShortMain(getSdkString(R.string.ds_sdk_submit_review))
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	suspend fun loginWithSecret(isEmpty: Boolean, uuid: String) {
		LoginApi.instance.getSecretLoginLiveData().execute(onSuccess = {
			ActionManager.chainActions(it.actions ?: listOf())
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	/**
	 * 获取用户详细信息
	 */
	suspend fun getUserDetailInfo(userType: UserType?, isSession: Boolean? = false) {
		BaseConstance.loggerManager?.showLoggerI("getUserDetailInfo call in......loginType${userType}")
		// The token is checked before the session, so when both are blank the caller gets 1010,
		// not 1011.
		if (BaseConstance.user_app_token.isBlank()) {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
			CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_TOKEN, getSdkString(R.string.ds_sdk_local_service_failed))
			return
		}
		if (BaseConstance.user_app_session.isBlank()) {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
			CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_SESSION, getSdkString(R.string.ds_sdk_local_service_failed))
			return
		}
		LoginApi.instance.getUserInfoLiveData(userType, isSession).execute(onSuccess = {
			ActionManager.chainActions(it.actions ?: listOf())
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	suspend fun loginWithReport() {
		GamerCenterUtils.reportLoginData(4)
		// Reads actions from the nested data field. A null or empty list shows the data-wrong
		// toast and chains nothing.
		LoginApi.instance.loginWithReportLiveData().execute(onSuccess = {
			val actions = it.data?.actions
			if (actions.isNullOrEmpty()) {
				ToastUtils.showShort(getSdkString(R.string.ds_sdk_data_wrong))
				return@execute
			}
			ActionManager.chainActions(actions)
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	suspend fun loginWithCode(isEmpty: Boolean, code: String) {
		LoginApi.instance.loginWithCodeLiveData().execute(onSuccess = {
			ActionManager.chainActions(it.data?.actions ?: listOf())
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	suspend fun loginWithAccount(isEmpty: Boolean, isRegister: String) {
		LoginApi.instance.loginWithAccountLiveData().execute(onSuccess = {
			val actions = it.data?.actions
			ActionManager.chainActions(actions ?: listOf())
		}, onFail = {
			ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
		})
	}

	/**
	 * Maps the result code to a step: 0 does nothing, 1 opens the launcher, 2 chooses between
	 * history and GP, 3 logs in with report, 4 shows the dialog, 5 starts GP login directly. Any
	 * other value does nothing.
	 */
	suspend fun handleLoginType(type: Int, data: Any?) {
		when (type) {
			0 -> return
			1 -> LoginFlow.startLogin()
			2 -> {
				// Without data, history or an available GP login, fall back to the login page
				data?.let {
					// A history record takes priority over GP login. GP login is used only when
					// showGPLogin, called after init, returns true.
					if (isHaveHistoryRecord()) {
						LoginFlow.startLogin()
					} else {
						ProviderConstant.gpLoginManager?.init()
						if (ProviderConstant.gpLoginManager?.showGPLogin() == true) {
							ProviderConstant.gpLoginInterface?.gpLogin(true, true)
						} else {
							LoginFlow.startLogin()
						}
					}
				} ?: LoginFlow.startLogin()
			}
			3 -> loginWithReport()
			4 -> LoginDialog.show()
			5 -> {
				// The GP manager is initialised before gpLogin, as in branch 2, but showGPLogin is
				// not consulted here.
				ProviderConstant.gpLoginManager?.init()
				ProviderConstant.gpLoginInterface?.gpLogin(true)
			}
		}
	}

	/** X (7), LINE (8) and WeChat (10) token login; 334 asks for verification. */
	suspend fun thirdLoginType7(keepLogin: Boolean, token: String) =
		LoginApi.getInstance().thirdLogin(getLoginChannel(7), keepLogin, token)
			.handle(onFailure = { code, _ -> dialogResultType7(token, code) }) { loginSucceedType7(it, keepLogin) }

	suspend fun thirdLoginType8(keepLogin: Boolean, token: String) =
		LoginApi.getInstance().thirdLogin(getLoginChannel(8), keepLogin, token)
			.handle(onFailure = { code, _ -> dialogResultType8(token, code) }) { loginSucceedType8(it, keepLogin) }

	suspend fun thirdLoginType10(keepLogin: Boolean, token: String) =
		LoginApi.getInstance().thirdLogin(getLoginChannel(10), keepLogin, token)
			.handle(onFailure = { code, _ -> dialogResultType10(token, code) }) { loginSucceedType10(it, keepLogin) }

	/** Facebook (6), Google (5) and Google Play Games (9) token login. */
	suspend fun loginWithFacebook(autoRegister: Boolean, payload: String) =
		providerLogin(6, ProviderConstant.LOGIN_FAILED_FACEBOOK_LOGIN, autoRegister, payload)

	suspend fun loginWithGoogle(autoRegister: Boolean, payload: String) =
		providerLogin(5, ProviderConstant.LOGIN_FAILED_GOOGLE_LOGIN, autoRegister, payload)

	suspend fun loginWithGooglePlay(autoRegister: Boolean, payload: String) =
		providerLogin(9, ProviderConstant.LOGIN_FAILED_GP_LOGIN, autoRegister, payload)

	private suspend fun providerLogin(type: Int, failCode: Int, autoRegister: Boolean, token: String) =
		LoginApi.getInstance().thirdLogin(getLoginChannel(type), autoRegister, token).handle(onFailure = { _, msg ->
			UiUtils.dialog.cancel()
			CallBack.sdkCallback?.loginFail(failCode, msg)
		}) {
			BaseConstance.user_app_session = it.app_session
			BaseConstance.user_app_token = it.access_token
			LoginState.loginType = type
			getUserDetailInfo(if (autoRegister) UserType.TYPE_USER_NORMAL else UserType.TYPE_GAME_GUEST)
		}

	/** Phone one-tap token login. */
	suspend fun loginByToken(token: String) =
		LoginApi.getInstance().thirdLogin(getLoginChannel(2), true, token).handle(onFailure = { code, _ ->
			dialogResultType2(token, code)
		}) { loginSucceedUserNormal(it) }

	/** A guest chose to enter the game from the guest tips. */
	fun finishLogin() = LoginFlow.completeLogin()

	fun onLoginCancel() {
		CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_CANCEL, "")
	}

	fun accountLoginClick() = LoginFlow.openLoginByConfig()
}
