/*
 * Drives WxpayModule against a WeChat played through Robolectric. registered() fakes an installed
 * com.tencent.mm and calls registerApp. Each request the module sends is read back as the next
 * started activity. WeChat's answers are played by building WXEntryActivity or WXPayEntryActivity
 * with an Intent of extras. The tests pin four things: every call is rejected before registration,
 * the entry activity settles each promise with WeChat's answer, an auth answer must echo the state
 * sent with its request, and that state can be used only once.
 */
package com.jalmenix.tiansui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.jalmenix.tiansui.wxapi.WXEntryActivity;
import com.jalmenix.tiansui.wxapi.WXPayEntryActivity;
import com.jalmenix.tiansui.wxapi.WxpayModule;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeChatTest extends AppTestBase {
  private WxpayModule registered() {
    // Version code 1234 is what getApiVersion is later expected to report.
    install("com.tencent.mm", 1234);
    WxpayModule wxpay = module(WxpayModule.class);
    wxpay.registerApp(new Result());
    return wxpay;
  }

  /**
   * Pops the next activity the application started, so successive calls consume requests in order.
   */
  private Intent sentToWeChat() { return shadowOf(activity.getApplication()).getNextStartedActivity(); }

  /** Plays WeChat: starts the entry activity with its answer or its own request. */
  private static Activity weChatStarts(Class<? extends Activity> entry, Intent intent) {
    return Robolectric.buildActivity(entry, intent).setup().get();
  }

  /**
   * type picks the kind of answer (1 auth, 2 share, 5 pay in these tests; 4 is WeChat's own
   * request) and errCode gives its outcome, with 0 as success.
   */
  private static Intent weChatAnswer(int type, int errCode) { return new Intent().putExtra("type", type).putExtra("errCode", errCode); }

  private static Intent authAnswer(String code, String state) { return weChatAnswer(1, 0).putExtra("code", code).putExtra("state", state); }

  @Test
  public void registerAppAnswersWhetherWeChatIsThere() {
    Result result = new Result();
    module(WxpayModule.class).registerApp(result);
    // Before registered() nothing is installed, so registerApp resolves false; the same Result is
    // then reused and its value overwritten.
    assertEquals(false, result.value);
    registered().registerApp(result);
    assertEquals(true, result.value);
  }

  @Test
  public void checksRejectBeforeRegisterAppThenAnswerFromTheDevice() {
    Result[] results = {new Result(), new Result(), new Result(), new Result(), new Result(), new Result()};
    WxpayModule wxpay = module(WxpayModule.class);
    wxpay.isWXAppInstalled(results[0]);
    wxpay.getApiVersion(results[1]);
    wxpay.openWXApp(results[2]);
    wxpay.sendAuthRequest(null, null, results[3]);
    wxpay.share("t", results[4]);
    wxpay.pay(Arguments.createMap(), results[5]);
    // All six calls reject with the same message when registerApp hasn't run.
    for (Result result : results) assertEquals("registerApp required.", result.error);
    wxpay = registered();
    wxpay.isWXAppInstalled(results[0]);
    wxpay.getApiVersion(results[1]);
    wxpay.openWXApp(results[2]);
    assertEquals(true, results[0].value);
    assertEquals(1234, results[1].value);
    assertEquals(true, results[2].value);
    assertEquals("com.tencent.mm", sentToWeChat().getPackage());
  }

  @Test
  public void shareSendsTheTextAndSettlesWithWeChatsAnswer() {
    Result result = new Result();
    registered().share("你好", result);
    Intent request = sentToWeChat();
    assertEquals("你好", request.getStringExtra("message.mediaObject.text"));
    assertTrue(request.getStringExtra("transaction").startsWith("text"));
    assertEquals(0, request.getIntExtra("scene", -1));
    Activity entry = weChatStarts(WXEntryActivity.class, weChatAnswer(2, -2));
    // Share and pay both resolve a map with all three keys, where each value is the string null
    // except the one matched, CANCEL here for errCode -2.
    assertEquals(Map.of("OK", "null", "FAILED", "null", "CANCEL", "CANCEL"), result.value);
    assertTrue(entry.isFinishing());
  }

  @Test
  public void sendAuthRequestResolvesTheCodeWhenTheStateIsEchoed() {
    Result result = new Result();
    registered().sendAuthRequest(null, null, result);
    String state = sentToWeChat().getStringExtra("state");
    assertTrue(state.matches("[0-9a-f]{32}"));
    weChatStarts(WXEntryActivity.class, authAnswer("c1", state));
    assertEquals("c1", result.value);
  }

  @Test
  public void authAnswersWithAnotherOrAReusedStateAreRejectedAndANullCodeGivesNull() {
    WxpayModule wxpay = registered();
    Result other = new Result();
    wxpay.sendAuthRequest(null, null, other);
    sentToWeChat();
    weChatStarts(WXEntryActivity.class, authAnswer("c", "other"));
    assertEquals("Auth state mismatch.", other.error);
    Result reused = new Result();
    wxpay.sendAuthRequest(null, null, reused);
    Intent answer = authAnswer("c", sentToWeChat().getStringExtra("state"));
    // The same answer is delivered twice: the first resolves with the code, and the second finds
    // the state already used and rejects; Result keeps both.
    weChatStarts(WXEntryActivity.class, answer);
    weChatStarts(WXEntryActivity.class, answer);
    assertEquals("c", reused.value);
    assertEquals("Auth state mismatch.", reused.error);
    Result noCode = new Result();
    wxpay.sendAuthRequest(null, null, noCode);
    // With code and state both null the promise still settles, and it settles with null rather
    // than an error.
    weChatStarts(WXEntryActivity.class, authAnswer(null, null));
    assertTrue(noCode.settled);
    assertNull(noCode.value);
  }

  @Test
  public void payCarriesTheDataAndSettlesWithWeChatsAnswerToThePayEntry() {
    WritableMap data = Arguments.createMap();
    data.putString("prepayId", "wx1");
    Result result = new Result();
    registered().pay(data, result);
    Intent request = sentToWeChat();
    assertEquals(5, request.getIntExtra("type", 0));
    assertEquals("wx1", request.getStringExtra("prepayId"));
    assertEquals(WxpayModule.APP_ID, request.getStringExtra("appId"));
    assertNull(request.getStringExtra("sign"));
    // Pay answers arrive at WXPayEntryActivity, which only inherits WXEntryActivity.
    weChatStarts(WXPayEntryActivity.class, weChatAnswer(5, 0));
    assertEquals(Map.of("OK", "OK", "FAILED", "null", "CANCEL", "null"), result.value);
  }

  @Test
  public void weChatsOwnRequestResolvesItsOpenIdAndNothingPendingIsNoCrash() {
    // promise is static, so clearing it checks that an answer or a WeChat request arriving with
    // nothing pending doesn't throw.
    WxpayModule.promise = null;
    weChatStarts(WXEntryActivity.class, new Intent().putExtra("type", 4));
    weChatStarts(WXPayEntryActivity.class, weChatAnswer(5, 0));
    Result result = new Result();
    WxpayModule.promise = result;
    // A type 4 Intent resolves whatever promise the static field holds with its openId extra.
    weChatStarts(WXEntryActivity.class, new Intent().putExtra("type", 4).putExtra("openId", "o1"));
    assertEquals("o1", result.value);
  }
}
