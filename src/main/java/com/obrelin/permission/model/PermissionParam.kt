/*
 * Collects the settings for a permission-request screen through a chained Builder. Each setter or
 * add call stores its values and returns the same builder, and build() moves those fields into a
 * new PermissionParam. The param holds the builder's own list objects, not copies. So permissions
 * or agreements added after build() also show up in params already built from that builder.
 * setIsComma is the exception: it writes the shared BaseConstance flag at once instead of storing
 * a value.
 */
package com.obrelin.permission.model

import com.obrelin.permission.ex.BaseConstance
import com.obrelin.permission.ex.PermissionKey
import java.io.Serializable

open class PermissionParam : Serializable {

    /**
     * Both lists start empty, but the constructor replaces them with the builder's lists.
     */
    internal var permissionList = ArrayList<PermissionItem>()
    internal var agreementList = ArrayList<ClickItem>()

    internal var title: String? = null
    internal var titleColor: String? = null
    internal var agreementTextColor: String? = null
    internal var agreementButtonColor: String? = null

    internal var agreeText: String? = null
    internal var refusedText: String? = null
    /**
     * beforeAgreementText and afterAgreementText hold the text set to go before and after the
     * agreements, as stored by setAgreementNearbyText.
     */
    internal var beforeAgreementText: String? = null
    internal var afterAgreementText: String? = null

    /**
     * The builder's titleInfo becomes title here. Anything never set on the builder arrives as
     * null.
     */
    constructor(builder: Builder) {
        permissionList = builder.permissionList
        title = builder.titleInfo
        agreementList = builder.agreementList
        titleColor = builder.titleColor
        agreementTextColor = builder.agreementTextColor
        agreementButtonColor = builder.agreementButtonColor
        agreeText = builder.agreeText
        refusedText = builder.refusedText
        beforeAgreementText = builder.beforeAgreementText
        afterAgreementText = builder.afterAgreementText
    }

    /**
     * Every method except build() returns this, so calls can be chained in any order. Add calls
     * keep their call order in the lists.
     */
    class Builder : Serializable {

        internal val permissionList = ArrayList<PermissionItem>()
        internal val agreementList = ArrayList<ClickItem>()

        internal var titleInfo: String? = null
        internal var titleColor: String? = null
        internal var agreementTextColor: String? = null
        internal var agreementButtonColor: String? = null

        internal var agreeText: String? = null
        internal var refusedText: String? = null
        internal var beforeAgreementText: String? = null
        internal var afterAgreementText: String? = null

        /**
         * Appends one PermissionItem, with explain as its content and explainColor as its
         * contentColor. Adding the same key twice gives two entries.
         */
        fun addPermission(permissionKey: PermissionKey, title: String, explain: String, titleColor: String? = null, explainColor: String? = null): Builder {

            PermissionItem().apply {
                this.title = title
                this.titleColor = titleColor
                contentColor = explainColor
                this.content = explain
                this.permissionKey = permissionKey
            }.run {
                permissionList.add(this)
            }
            return this
        }

        /**
         * A second call overwrites both values, and leaving out titleColor resets it to null.
         */
        fun setTitle(title: String, titleColor: String? = null): Builder {
            this.titleInfo = title
            this.titleColor = titleColor
            return this
        }

        fun setAgreementTextColor(color: String): Builder {

            this.agreementTextColor = color
            return this
        }


        /**
         * The tag goes into the item's tag field and the title into content.
         */
        fun addAgreement(title: String, tag:String, titleColor: String? = null): Builder {

            ClickItem().apply {
                this.color = titleColor
                content = title
                this.tag = tag
            }.also {
                agreementList.add(it)
            }
            return this
        }

        fun setAgreementButtonColor(color: String): Builder {
            this.agreementButtonColor = color
            return this
        }

        fun setButtonText(agreeText: String, refusedText: String): Builder {
            this.agreeText = agreeText
            this.refusedText = refusedText
            return this
        }

        fun setAgreementNearbyText(before: String, after: String): Builder {
            this.beforeAgreementText = before
            this.afterAgreementText = after
            return this
        }

        /**
         * setIsComma
         * 是否使用逗号拼接权限说明
         *
         * @param isComma Boolean
         */
        fun setIsComma(isComma: Boolean) :Builder{
            // Changes the process-wide flag right away for every builder and param. The value is
            // not carried in the built PermissionParam.
            BaseConstance.isComma = isComma
            return this
        }

        /**
         * Can be called more than once; every param it returns shares this builder's lists.
         */
        fun build(): PermissionParam {

            return PermissionParam(this)
        }
    }
}
