/*
 * Default Platform implementation, which a subclass can extend by overriding only what its channel
 * needs. Most methods do nothing and return false, 0, an empty array or an empty string. There are
 * a few exceptions. The ad methods all forward to the TTAdMgr singleton. getPayChannelId is
 * derived from getSupportChannelTypes. onConfigurationChanged reports the orientation to the Unity
 * side. getPaySignData returns null.
 */
package com.obrelin.autochess.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class PlatformBase implements Platform  {
  @Override
  public void init(String mConfigJson, Bundle savedInstanceState) {

  }

  @Override
  public int[] getSupportChannelTypes() {
    // An empty array by default, which makes getPayChannelId fall back to 0.
    return new int[0];
  }

  /**
   * Overriding getSupportChannelTypes is enough to change this result: returning {3, 7} makes the
   * pay channel 3, and an empty array gives 0.
   */
  @Override
  public int getPayChannelId() {
    int[] ids = getSupportChannelTypes();
    if(ids.length == 0){
      return 0;
    }
    return ids[0];
  }

  public int getLastLoginChannelId(){
    return 0;
  }

  public void login(LoginParam login){

  }

  public boolean switchAccount(boolean foreSwitch){
    return false;
  }

  public void logout(boolean foreLogout){

  }

  public void playBegin(){

  }

  public void playEnd(){

  }

  public void pay(PayInfo payInfo){

  }

  @Override
  public String getDownloadChannelId() {
    return "";
  }

  @Override
  public void getPayUnitId() {

  }

  @Override
  public String getPfKey() {
    return "";
  }

  @Override
  public String getAllTypeNoticeData(String noticeCateogryList) {
    return "";
  }

  @Override
  public String callWGShowNotice(String noticeCateogryList) {
    return "";
  }

  @Override
  public void showAllTypeNotice(String noticeCateogryList) {

  }

  @Override
  public void callWGHideScrollNotice() {

  }

  @Override
  public boolean callWGOpenURL(String url, String landscape) {
    return false;
  }

  @Override
  public String callWGSendToAppWithPhoto(int channelId, String title, String content, String imagePath, String msdkInfo, String imag_type) {
    return "";
  }

  @Override
  public void callWGOpenFullScreenWebViewWithJson(String param) {

  }

  @Override
  public String callWGSendToApp(int channelId, String title, String content, String targetScene, String image_type, String imagePath, String url, String msdkInfo){
    return "";
  }

  public void callWGOpenWeiXinDeeplink(String deeplink){

  }

  public String getMNC() {
    return "";
  }

  public void setPayVerifyUrl(String url) {

  }

  @Override
  public void initAd(String clsName, Context ctx, Activity act) {
    // Every ad method calls TTAdMgr.getInstance(), so ad state is kept in that shared instance,
    // not in this object.
    TTAdMgr.getInstance().initAd(clsName, ctx, act);
  }

  public void preloadAds(String adType, String placementId) {
    TTAdMgr.getInstance().preloadAds(adType, placementId);
  }
  public void playAd(String adType, String placementId) {
    TTAdMgr.getInstance().playAd(adType, placementId);
  }
  public void disposeAds(){
    TTAdMgr.getInstance().disposeAds();
  }
  public boolean hasAdLoaded(String playAdType){
    return TTAdMgr.getInstance().hasAdLoaded(playAdType);
  }

  public boolean hasInitedAd(){
    return TTAdMgr.getInstance().hasInitedAd();
  }

  @Override
  public void getPlayInfo() {

  }

  @Override
  public void ShowVerifyUserCard() {

  }

  /**
   * Sends "true" for landscape and "false" for portrait to the OnScreenOrientationChanged method
   * of the PlatformBridge object through UnitySendMessage. Any other orientation value, such as
   * undefined, sends nothing.
   */
  public void onConfigurationChanged(Configuration newConfig)
  {
    int orientation = newConfig.orientation;

    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      UnityPlayer.UnitySendMessage( "PlatformBridge", "OnScreenOrientationChanged", "true");
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      UnityPlayer.UnitySendMessage( "PlatformBridge", "OnScreenOrientationChanged", "false");
    }
  }

  @Override
  public void registerPushSubscribe(String topic) {

  }

  @Override
  public void unregisterPushSubscribe(String topic) {

  }

  @Override
  public void onCreate() {

  }

  @Override
  public void onStart() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onRestart() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onNewIntent(Intent intent) {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public String getSMDeviceId() {
    return "";
  }

  @Override
  public void goRatingGame(){

  }

  @Override
  public boolean hasReviewWindow(){
    return false;
  }

  @Override
  public void showReviewWindow(){

  }

  @Override
  public boolean hasUserCenter(){
    return false;
  }

  @Override
  public void showUserCenter(){

  }

  @Override
  public void openSlugWeb(Activity act, String url){

  }

  @Override
  public void ReportPrajna(String caches){

  }

  @Override
  public void callWGAddGameFriendToQQ(String account_type, String open_id, String others){

  }

  @Override
  public void callWGSendToQQWithArk(String title, String thumb_url, String button_config,
                                    String button1_info, String msdkInfo){

  }

  @Override
  public boolean callWGSendToQQGameFriend(int platform, String open_id, String open_id_limit, String title, String desc, String open_id_black, String url, String extraInfo){
    return false;
  }

  @Override
  public boolean doShare(String i, String str, String str2, String str3){
    return false;
  }

  @Override
  public void tssSvrToSdk(String svrContent){
  }

  @Override
  public String getPaySignData(PayInfo payInfo) {
    // Returns null, unlike the empty string that the other String defaults return.
    return null;
  }

  @Override
  public void addTrackEvent(String event) {

  }

  public void addTrackFirebaseEvent(String event, String jsonEvent) {

  }

  @Override
  public void setToken(int channel, String pid, String token) {

  }

  @Override
  public void doQuerySkus(String sku){

  }

  @Override
  public void doConsumePurechase(String purchaseToken){

  }

  @Override
  public void registpay(String orderId, boolean b){

  }

  @Override
  public void doCheckPaymentState(){

  }

  @Override
  public void doFeedBack(String description, String retype, String openId, String actionUrl){

  }

  @Override
  public boolean callWGIsPlatformInstalled(int platform){
    return false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

  }

  @Override
  public boolean exit(){
    return false;
  }

  @Override
  public void setUserInfo(UserInfo userInfo){

  }

  @Override
  public boolean SendToWXWithMiniApp(String webpageUrl,String miniprogramType,String userName,String path,String title,String description,String thumbImagePath,String customData,int mode,  String openID){
    return false;
  }

  @Override
  public void showOrHideSuspendBall(boolean show_or_hide){
  }

}
