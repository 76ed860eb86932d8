/*
 * Defines the contract between the game and a platform layer: lifecycle callbacks, login and
 * payment, sharing, notices, ads, tracking and review prompts. PlatformBase supplies default
 * behaviour. The nested PayInfo and UserInfo classes carry order and player data that arrive as
 * JSON and are filled by their static parseFrom methods. Both parsers fill defaults for missing
 * keys but stop at the first value that fails integer conversion, leaving the later fields unset.
 * Both classes convert their yyyyMMddHHmmss time strings to epoch milliseconds only when asked.
 */
package com.obrelin.autochess.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Platform {
  /**
   * Order data for one payment, held in public mutable fields that are filled by parseFrom or set
   * directly, then passed whole to pay and getPaySignData.
   */
  class PayInfo {
    //zone_id,goods_token_url,app_order_id,order_time,amount,product_id,
    // channel_cfg,product_name,product_cnt,user_id,user_name,channel_uid,
    //notify_url

    public String zone_id;
    public String goods_token_url;
    public String app_order_id;
    public String order_time;
    public int amount;
    public String product_id;
    public String channel_cfg;
    public String product_name;
    public int product_cnt;
    public String user_id;
    public String user_name;
    public String channel_uid;
    public String notify_url;

    public String pay_info;
    public String ext;

    public String offerId;
    public String pf;

    /**
     * Parses order_time in the device's default time zone and returns epoch milliseconds. A null
     * or unparseable value prints the stack trace and returns 0, so 0 means there is no usable
     * time.
     */
    public long getTimeStamp(){
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

      try {
        Date date = formatter.parse(order_time);
        return  date.getTime();

      } catch (ParseException | NullPointerException e) {
        e.printStackTrace();
      }
      return 0;
    }

    public static PayInfo parseFrom(String json){
      PayInfo payInfo = new PayInfo();

      try{
        JSONObject obj = new JSONObject(json);
        payInfo.zone_id = obj.optString("zone_id", "0");
        payInfo.goods_token_url = obj.optString("goods_token_url", "");
        payInfo.app_order_id = obj.optString("app_order_id", "");
        // No default is given here, so a missing key yields an empty string, which getTimeStamp
        // turns into 0.
        payInfo.order_time = obj.optString("order_time");
        // Both "100" and 100 in the JSON give 100, because optString returns text for either. A
        // value such as "9.9" throws instead, and the catch leaves product_id and every later
        // String field null and product_cnt 0.
        payInfo.amount = Integer.parseInt(obj.optString("amount", "0"));
        payInfo.product_id = obj.optString("product_id", "");
        payInfo.channel_cfg = obj.optString("channel_cfg", "0");
        payInfo.product_name = obj.optString("product_name", "");
        payInfo.product_cnt = Integer.parseInt(obj.optString("product_cnt",
                "0"));
        payInfo.user_id = obj.optString("user_id", "");
        payInfo.user_name = obj.optString("user_name", "");
        payInfo.channel_uid = obj.optString("channel_uid", "");

        payInfo.notify_url = obj.optString("notify_url", "");
        payInfo.pay_info = obj.optString("pay_info", "");
        payInfo.ext = obj.optString("ext", "");

        payInfo.offerId = obj.optString("offerId", "");
        payInfo.pf = obj.optString("pf", "");
      }catch (Exception e){
        // Errors are only logged. Invalid JSON fails at the JSONObject constructor, so the result
        // is a PayInfo with every field null or 0, never null itself.
        e.printStackTrace();
      }

      return payInfo;
    }

  }

  class LoginParam{
    public int ChannelId;
    public boolean IsBinding;
  }

  class UserInfo{
    //upload_scene,server_id,server_name,role_id,role_name,world_id,role_lvl,role_ctime, power, vip_lvl,
    // balance_name,balance_num,friend_list
    public int scene;
    public String server_id;
    public String server_name;
    public String role_id;
    public String role_name;
    public String world_id;
    public String role_lvl;
    public String role_ctime;
    public String power;
    public String vip_lvl;
    public String balance_name;
    public String balance_num;
    public String[] friend_list;

    /**
     * Uses the same rule as PayInfo.getTimeStamp: role_ctime in yyyyMMddHHmmss, default time zone,
     * and 0 on null or bad input. parseFrom's fixed default keeps the value parseable when the key
     * is absent.
     */
    public long getRoleCreateTimeStamp(){
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

      try {
        Date date = formatter.parse(role_ctime);
        return  date.getTime();

      } catch (ParseException | NullPointerException e) {
        e.printStackTrace();
      }
      return 0;
    }

    /**
     * Throws NumberFormatException when role_lvl is null or not an integer, for example after
     * parseFrom stopped early; the parse default "0" gives 0.
     */
    public int getRoleLvlNumber(){
      return Integer.parseInt(role_lvl);
    }

    public static UserInfo parseFrom(String json){
      UserInfo userInfo = new UserInfo();

      try{
        JSONObject obj = new JSONObject(json);
        // scene is parsed first, so a non-integer upload_scene aborts parsing and leaves every
        // String field null.
        userInfo.scene = Integer.parseInt(obj.optString("upload_scene", "1"));
        userInfo.server_id = obj.optString("server_id", "0");
        userInfo.server_name = obj.optString("server_name", "无");

        userInfo.role_id = obj.optString("role_id", "0");
        userInfo.role_name = obj.optString("role_name", "未起名");

        userInfo.world_id = obj.optString("world_id", "0");
        userInfo.role_ctime = obj.optString("role_ctime", "20170101000000");
        userInfo.role_lvl = obj.optString("role_lvl", "0");
        userInfo.power = obj.optString("power", "0");
        userInfo.vip_lvl = obj.optString("vip_lvl", "0");
        userInfo.balance_name = obj.optString("balance_name", "钻石");
        userInfo.balance_num = obj.optString("balance_num", "0");

        // friend_list stays null when the key is missing or is not an array. Each element is read
        // with optString, so a number 42 becomes "42".
        JSONArray friendList = obj.optJSONArray("friend_list");
        if(friendList != null) {
          userInfo.friend_list = new String[friendList.length()];
          for (int i = 0; i < userInfo.friend_list.length; i++) {
            userInfo.friend_list[i] = friendList.optString(i);
          }
        }
        // optString's default only covers a missing key, so an explicitly empty role_name is
        // replaced here with the same placeholder.
        if(userInfo.role_name.length() == 0){
          userInfo.role_name = "未起名";
        }
      }catch (Exception e){
        e.printStackTrace();
      }

      return userInfo;
    }
  }

  void registerPushSubscribe(String topic);
  void unregisterPushSubscribe(String topic);

  /**
   * Receives a configuration JSON string and the saved-state Bundle; PlatformBase leaves it empty.
   */
  void init(String mConfigJson, Bundle bundle);

  void onCreate();

  void onStart();

  void onResume();

  void onPause();

  void onRestart();

  void onDestroy();

  void onStop();

  void onNewIntent(Intent intent);

  void onActivityResult(int requestCode, int resultCode, Intent data);

  String getSMDeviceId();

  int[] getSupportChannelTypes();

  /**
   * PlatformBase derives this from the first entry of getSupportChannelTypes.
   */
  int getPayChannelId();

  int getLastLoginChannelId();

  void login(LoginParam param);
  boolean switchAccount(boolean force);
  void logout(boolean force);
  void pay(PayInfo payInfo);

  String getDownloadChannelId();
  String getPfKey();

  String getAllTypeNoticeData(String noticeCateogryList);
  String callWGShowNotice(String noticeCateogryList);

  void showAllTypeNotice(String noticeCateogryList);

  void callWGHideScrollNotice();

  boolean callWGOpenURL(String url, String parms) ;

  String callWGSendToAppWithPhoto(int channelId, String open_id, String appid, String imagePath, String msdkInfo, String platformData);

  void callWGOpenFullScreenWebViewWithJson(String param);
  String callWGSendToApp(int channelId, String open_id, String appid, String scene, String image_path,
                         String str,
                         String share_url, String platformData);

  void callWGOpenWeiXinDeeplink(String deeplink);

void getPayUnitId();

  void playBegin();

  void playEnd();

  void goRatingGame();
  boolean hasReviewWindow();
  void showReviewWindow();
  boolean hasUserCenter();
  void showUserCenter();
  void openSlugWeb(Activity act, String name);

  void ReportPrajna(String caches);

  void callWGAddGameFriendToQQ(String unionId, String openId, String nickName);
  void callWGSendToQQWithArk(String templateId, String iamgeUrl, String description,
                             String others, String platformParam);

  boolean callWGSendToQQGameFriend(int channelId, String open_id, String open_id_limit, String title, String desc, String open_id_black,  String url,  String extraInfo);

  boolean doShare(String i, String str, String str2, String str3);

  void tssSvrToSdk(String svrContent);

  /**
   * PlatformBase returns null here, not an empty string, so callers need a null check.
   */
  String getPaySignData(PayInfo payInfo);

  void addTrackEvent(String event);
  void addTrackFirebaseEvent(String event, String jsonEvent);

  void setToken(int channel, String source, String uid);

  void doQuerySkus(String sku);
  void doConsumePurechase(String purchaseToken);
  void registpay(String pay_key, boolean b);
  void doCheckPaymentState();
  void doFeedBack(String title, String desc, String openId, String userId);
  String getMNC();

  void setPayVerifyUrl(String url);

  void initAd(String unityLevelPlayAdsWrapper, Context context, Activity activity);
  void preloadAds(String adType, String placementId);
  void playAd(String adType, String placementId);
  void disposeAds();

  boolean hasAdLoaded(String playWrapperType);
  boolean hasInitedAd();

  boolean callWGIsPlatformInstalled(int channelId);
  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

  boolean exit();

  void setUserInfo(Platform.UserInfo userInfo);

  boolean SendToWXWithMiniApp(String webpageUrl, String miniprogramType, String userName, String path, String title, String description, String thumbImagePath, String customData, int channelId, String openID);
  void showOrHideSuspendBall(boolean show_or_hide);

  void getPlayInfo();

  void ShowVerifyUserCard();

  void onConfigurationChanged(Configuration newConfig);
}
