package com.obrelin.login.business.net

internal class SilentLoginLambda {

    suspend operator fun invoke(): Any? {
        return UrlRequestController.getInstance().loginByGuest()
    }
}
