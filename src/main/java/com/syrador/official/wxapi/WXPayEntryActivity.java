package com.syrador.official.wxapi;

import com.obrelin.wx.WXPayActivity;

/**
 * 微信支付回调入口。
 */
public class WXPayEntryActivity extends WXPayActivity {
}
