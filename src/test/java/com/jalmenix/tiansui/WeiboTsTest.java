/*
 * Drives WeiboTsModule's QQ, Weibo, Umeng and APK-install calls. QQ and Weibo are played by
 * answering the request the module started for a result; the answer travels through the
 * ReactActivity stub's forwarding to the context's activity-event listeners. QQ's profile fetch
 * goes to a local HttpServer, whose address reaches the UserInfo stub through the qq.openapi.base
 * property. Umeng is checked through its log lines, and WeiboTsModule's static fields are set or
 * cleared directly where a test depends on their starting state.
 */
package com.jalmenix.tiansui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.facebook.react.bridge.WritableMap;
import com.jalmenix.tiansui.wb.WeiboTsModule;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class WeiboTsTest extends AppTestBase {
  private WeiboTsModule qqInitialised(Result result) {
    WeiboTsModule weiboTs = module(WeiboTsModule.class);
    // 1101 is the QQ app id; the profile query is expected to carry it back as oauth_consumer_key.
    weiboTs.initQQSDK("1101", result);
    return weiboTs;
  }

  @Test
  public void initQQSDKMakesTheQQInstance() {
    // Cleared first, so the non-null check shows that initQQSDK made the instance and that it
    // wasn't left over from an earlier test.
    WeiboTsModule.mTencent = null;
    Result result = new Result();
    qqInitialised(result);
    assertEquals(true, result.value);
    assertTrue(WeiboTsModule.mTencent != null);
  }

  @Test
  public void installChecksFollowTheDevice() {
    WeiboTsModule weiboTs = qqInitialised(new Result());
    // Not installed is checked first, because the shadow package manager keeps an installed
    // package for the rest of the test.
    for (boolean installed : new boolean[] {false, true}) {
      if (installed) install("com.tencent.mobileqq", 1);
      Result qq = new Result();
      Result sso = new Result();
      weiboTs.isQQInstalled(qq);
      weiboTs.isSupportSSOLogin(sso);
      assertEquals(installed, qq.value);
      assertEquals(installed, sso.value);
    }
  }

  @Test
  public void qqAuthLogsInAndResolvesTheProfileOrRejectsWhenItFails() throws Exception {
    byte[] profile = ("{\"ret\":0,\"nickname\":\"小明\",\"gender\":\"男\",\"gender_type\":1,\"province\":\"\",\"city\":\"\","
        + "\"year\":\"\",\"constellation\":\"\",\"figureurl\":\"\",\"figureurl_1\":\"\",\"figureurl_2\":\"\","
        + "\"figureurl_qq_1\":\"\",\"figureurl_qq_2\":\"\",\"figureurl_qq\":\"\"}").getBytes(StandardCharsets.UTF_8);
    // One-element arrays let the handler lambda record the query and let the test swap the body,
    // since locals a lambda captures must be effectively final.
    String[] query = new String[1];
    byte[][] body = {profile};
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/user/get_user_info", exchange -> {
      query[0] = exchange.getRequestURI().getQuery();
      exchange.sendResponseHeaders(200, body[0].length);
      exchange.getResponseBody().write(body[0]);
      exchange.close();
    });
    server.start();
    System.setProperty("qq.openapi.base", "http://127.0.0.1:" + server.getAddress().getPort());
    try {
      install("com.tencent.mobileqq", 1);
      Result result = new Result();
      WeiboTsModule weiboTs = qqInitialised(new Result());
      weiboTs.qqAuth(result);
      // QQ's login answer: the JSON in response carries the token, expiry and openid that feed the
      // profile request checked below.
      Intent login = new Intent().putExtra("response", "{\"access_token\":\"T\",\"expires_in\":\"7776000\",\"openid\":\"OPEN\"}");
      ShadowActivity.IntentForResult request = answer(Activity.RESULT_OK, login);
      // The login was started for a result with request code 11101.
      assertEquals(11101, request.requestCode);
      assertEquals("access_token=T&oauth_consumer_key=1101&openid=OPEN", query[0]);
      WritableMap userInfo = (WritableMap) result.value;
      assertEquals("小明", userInfo.getString("nickname"));
      // The resolved map holds the profile's fields plus open_id taken from the login answer.
      assertEquals("OPEN", userInfo.getString("open_id"));
      // A non-zero ret in the profile must reject the promise, just as an unreachable server does
      // below.
      body[0] = "{\"ret\":100030}".getBytes(StandardCharsets.UTF_8);
      Result incomplete = new Result();
      weiboTs.qqAuth(incomplete);
      answer(Activity.RESULT_OK, login);
      // Stopped here so the third fetch can't connect and the UserInfo stub reports an IOException
      // to the module.
      server.stop(0);
      Result unreachable = new Result();
      weiboTs.qqAuth(unreachable);
      answer(Activity.RESULT_OK, login);
      assertTrue(incomplete.error != null && unreachable.error != null);
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void qqAuthCancelErrorOrEmptyAnswerOnlyLogs() {
    install("com.tencent.mobileqq", 1);
    WeiboTsModule weiboTs = qqInitialised(new Result());
    // A cancel with no data, an error extra, and an empty response object (the last two sent as
    // RESULT_OK) must all leave the promise unsettled and no valid session.
    for (Intent data : new Intent[] {null, new Intent().putExtra("error", "denied"), new Intent().putExtra("response", "{}")}) {
      Result result = new Result();
      weiboTs.qqAuth(result);
      answer(data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
      assertFalse(result.settled);
      assertFalse(WeiboTsModule.mTencent.isSessionValid());
    }
  }

  @Test
  public void qqLogoutEndsTheSession() {
    WeiboTsModule weiboTs = qqInitialised(new Result());
    // A token and an openid set by hand make the session valid, so logout has a session to end.
    WeiboTsModule.mTencent.setAccessToken("T", "3600");
    WeiboTsModule.mTencent.setOpenId("OPEN");
    assertTrue(WeiboTsModule.mTencent.isSessionValid());
    Result result = new Result();
    weiboTs.qqLogout(result);
    assertEquals(true, result.value);
    assertFalse(WeiboTsModule.mTencent.isSessionValid());
  }

  private WeiboTsModule weiboInitialised(Result result) {
    WeiboTsModule weiboTs = module(WeiboTsModule.class);
    // These three values are expected back unchanged in Weibo's auth request.
    weiboTs.initSDK("KEY", "https://example.com/back", "all", result);
    return weiboTs;
  }

  @Test
  public void initSDKRegistersTheAppWithTheGivenValues() {
    Result result = new Result();
    // startAuth is the way to see the AuthInfo, because the WBAPIFactory stub copies its fields
    // onto the auth Intent.
    weiboInitialised(result).startAuth(new Result());
    assertEquals(true, result.value);
    Intent request = answer(Activity.RESULT_CANCELED, null).intent;
    assertEquals("KEY", request.getStringExtra("appKey"));
    assertEquals("https://example.com/back", request.getStringExtra("redirectUrl"));
    assertEquals("all", request.getStringExtra("scope"));
  }

  @Test
  public void startAuthResolvesTheTokenAndLeavesAPendingShareAlone() {
    Result share = new Result();
    // A pending share promise must survive an auth answer; only startAuth's own promise may
    // settle.
    WeiboTsModule.promise_f = share;
    Result result = new Result();
    weiboInitialised(new Result()).startAuth(result);
    // The WBAPIFactory stub turns these extras into an Oauth2AccessToken, whose three fields make
    // up the resolved map.
    answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "T").putExtra("uid", "42").putExtra("screen_name", "微博用户"));
    assertEquals(Map.of("token", "T", "user_name", "微博用户", "uid", "42"), result.value);
    assertFalse(share.settled);
  }

  @Test
  public void startAuthCancelAndErrorResolveTheirMessages() {
    WeiboTsModule weiboTs = weiboInitialised(new Result());
    Result cancelled = new Result();
    weiboTs.startAuth(cancelled);
    answer(Activity.RESULT_CANCELED, null);
    Result failed = new Result();
    weiboTs.startAuth(failed);
    answer(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
    // Cancel and error both resolve with a message instead of rejecting.
    assertEquals("微博授权取消", cancelled.value);
    assertEquals("微博授权出错", failed.value);
  }

  @Test
  public void wbShareSendsTheTextAndResolvesEachOfWeibosAnswers() {
    WeiboTsModule weiboTs = weiboInitialised(new Result());
    String[] expected = {"分享成功", "分享失败", "分享取消"};
    // The stub maps share_result 0, 1 and 2 to success, failure and cancel, which matches the
    // expected texts by index.
    for (int shareResult = 0; shareResult < 3; shareResult++) {
      Result result = new Result();
      weiboTs.wbShare("文字", result);
      Intent request = answer(Activity.RESULT_OK, new Intent().putExtra("share_result", shareResult)).intent;
      assertEquals("文字", request.getStringExtra("text"));
      assertEquals(expected[shareResult], result.value);
    }
  }

  private static String lastUmengLog() {
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Umeng");
    return logs.get(logs.size() - 1).msg;
  }

  @Test
  public void initUMSDKInitialisesUmengForAPhone() {
    Result result = new Result();
    module(WeiboTsModule.class).initUMSDK(result);
    assertEquals(true, result.value);
    assertEquals("init YOUR_UMENG_APP_KEY Android 1", lastUmengLog());
  }

  @Test
  public void UMEventSendsTheEventKeyWithItsLabel() {
    Result result = new Result();
    module(WeiboTsModule.class).UMEvent("buy", "gold", result);
    assertEquals(true, result.value);
    // The label is sent in a map under the key label, which shows here in its toString form.
    assertEquals("event buy {label=gold}", lastUmengLog());
  }

  @Test
  public void onKillProcessHandsOnToUmeng() {
    // Called statically with the activity, as the process-kill hook that hands on to Umeng.
    MainActivity.onKillProcess(activity);
    assertEquals("data saved before the process is killed", lastUmengLog());
  }

  /** Robolectric's external storage and its public Downloads differ: one folder, as on a device. */
  private static File downloads() {
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
    return downloads;
  }

  @Test
  public void installAppStartsTheInstallerForAnApkInDownloads() throws Exception {
    Files.write(new File(downloads(), "app.apk").toPath(), new byte[] {1});
    Result result = new Result();
    module(WeiboTsModule.class).installApp("app.apk", result);
    assertEquals(true, result.value);
    Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, installer.getAction());
    assertEquals("application/vnd.android.package-archive", installer.getType());
    // The file is offered through a content URI from the app's provider under download/, not as a
    // file path.
    assertEquals("content://com.jalmenix.tiansui.provider/download/app.apk", installer.getData().toString());
    int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    assertEquals(grants, installer.getFlags() & grants);
  }

  @Test
  public void installAppRefusesAMissingFileAndANameOutsideDownloads() throws Exception {
    // x.apk sits one level up, so ../x.apk names a real file outside Downloads and must still be
    // refused.
    Files.write(new File(downloads().getParentFile(), "x.apk").toPath(), new byte[] {1});
    for (String name : new String[] {"missing.apk", "../x.apk"}) {
      Result result = new Result();
      module(WeiboTsModule.class).installApp(name, result);
      assertEquals(false, result.value);
    }
    assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
  }
}
