package com.jalmenix.tiansui.wxapi;

/**
 * WeChat sends pay answers only to this activity; WXEntryActivity settles them.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
