/*
 * Keeps the list of remembered accounts on the device as one encoded JSON array under
 * KEY_LOGIN_RECORD. Every change follows the same cycle: getLoginData reads and decodes the stored
 * string into UserPhoneInfo objects, the caller edits the list, and saveSPJson serializes and
 * encodes the whole list back. Entries are matched by username, or by the current IlongSDK.mToken
 * in the update methods, and only the first match is changed. The newest saved login goes to index
 * 0 with its lastLogin flag set.
 */
package com.beltevik.sdk.ac.login;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obrelin.wb.util.LYSDKLayoutTool;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.sdk.support.SpUtils;
import com.beltevik.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginDataUtils {

    private static final String TAG = "LoginDataUtils";
    public static final String KEY_LOGIN_RECORD = "key_login_record";


    /**
     * Blanks both the stored password and the token of the first entry named username. The list is
     * rewritten even when no entry matched.
     */
    public static void clearLoginPassword(Context context,String username){
        List<UserPhoneInfo> appAccountsInfoList = getLoginData(context);
        for(UserPhoneInfo log:appAccountsInfoList){
            if(username.equals(log.getUsername())){
                log.setPassword("");
                log.setiToken("");
                break;
            }
        }
        saveSPJson(context,appAccountsInfoList);
    }


    /**
     * Works like clearLoginPassword but blanks only the token.
     */
    public static void clearLoginToken(Context context,String username){
        List<UserPhoneInfo> appAccountsInfoList = getLoginData(context);
        for(UserPhoneInfo log:appAccountsInfoList){
            if(username.equals(log.getUsername())){
                log.setiToken("");
                break;
            }
        }
        saveSPJson(context,appAccountsInfoList);
    }

    /**
     * Storing an empty string makes getLoginData return an empty list.
     */
    public static void cleanAllLoginData(Context context){
        SpUtils.putString(context,KEY_LOGIN_RECORD,"");
    }

    public static void saveLoginData(Context context, String name, UserPhoneInfo newPhoneInfo){

        if(context == null){
            return;
        }

        List<UserPhoneInfo> appAccountsInfoList = getLoginData(context);

        // The old entry for this name is removed so the new record can replace it. The break right
        // after remove stops the for-each from iterating a modified list. Only entries scanned
        // before the match have lastLogin cleared.
        for(UserPhoneInfo savedData:appAccountsInfoList){

            if(name.equals(savedData.getUsername())){
                appAccountsInfoList.remove(savedData);
                break;
            }else{
                savedData.setLastLogin(false);

            }

        }

        // A current session token replaces whatever token the record carried.
        if(!TextUtils.isEmpty(IlongSDK.mToken)){
            newPhoneInfo.setiToken(IlongSDK.mToken);
        }

        newPhoneInfo.setLastLogin(true);
        // A record with neither token nor password is not stored. Returning here also skips
        // saving, so the removal and flag changes above are not persisted.
        boolean noSavePW = TextUtils.isEmpty(newPhoneInfo.getiToken()) && TextUtils.isEmpty(newPhoneInfo.getPassword());

        if(noSavePW){
            LogUtil.e("密码和token都为空，不保存账号");
            return;
        }

        appAccountsInfoList.add(0,newPhoneInfo);

        saveSPJson(context,appAccountsInfoList);

    }



    /**
     * 保存用户名和密码
     */
    public static void saveLoginAccountData(Context context, String name, String password,String userType){

        // Stamps the record with the current time in milliseconds, then hands it to saveLoginData,
        // which applies the token and ordering rules.
        UserPhoneInfo newPhoneInfo = new UserPhoneInfo(name,1, password,userType);
        newPhoneInfo.setTime(System.currentTimeMillis());

        saveLoginData(context,name,newPhoneInfo);

    }


    public static List<UserPhoneInfo> getLoginData(Context context){

        List<UserPhoneInfo> appAccountsInfoList = new ArrayList<>();
        String loginRecord = SpUtils.getString(context,KEY_LOGIN_RECORD);

        // An empty record, or anything starting with {, gives an empty list. A string starting
        // with [ is parsed as plain JSON. Anything else, which is the form saveSPJson writes via
        // encode, is first passed through LYSDKLayoutTool.decode. If decoding gives an empty
        // result, the stored record is cleared.
        if(!TextUtils.isEmpty(loginRecord) && !loginRecord.startsWith("{")){

            try{
                if(!loginRecord.startsWith("[")){
                    //数据不是JSON数组，则先进行解码
                    loginRecord = LYSDKLayoutTool.decode(loginRecord, 0);

                    if(TextUtils.isEmpty(loginRecord)){
                        cleanAllLoginData(context);
                        return appAccountsInfoList;

                    }

                }

                appAccountsInfoList = JSON.parseArray(loginRecord, UserPhoneInfo.class);

            }catch (Exception e){
                e.printStackTrace();
                LogUtil.e("getLoginData Exception登录数据获取失败=========>"+e.getMessage());
            }

        }
        return appAccountsInfoList;
    }

    /**
     * Always replaces the whole stored record: the list is serialized with fastjson and the JSON
     * bytes are encoded before storing. Failures are only logged.
     */
    private static void saveSPJson(Context context,List<UserPhoneInfo> appAccountsInfoList) {
        try{
            String loginRecord = JSON.toJSONString(appAccountsInfoList);
            SpUtils.putString(context,KEY_LOGIN_RECORD, LYSDKLayoutTool.encode(loginRecord.getBytes()));
            LogUtil.d("saveSPJson==========>数据保存成功!");
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("saveSPJson Exception数据保存失败===>"+e.getMessage());
        }

    }

    /**
     * Finds the account whose stored token equals the current IlongSDK.mToken and saves pw for it.
     * Nothing happens when there is no session token or no matching entry.
     */
    public static void updateSavePassword(Context context, String pw) {
        List<UserPhoneInfo> appAccountsInfoList = getLoginData(context);
        if(appAccountsInfoList!=null&&appAccountsInfoList.size()!=0){
            if(IlongSDK.mToken!=null){
                try {
                    for(UserPhoneInfo log:appAccountsInfoList){
                        if(IlongSDK.mToken.equals(log.getiToken())){
                            log.setPassword(pw);
                            saveSPJson(context,appAccountsInfoList);
                            return;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("更新密码保存失败");
                }
            }
        }
    }


    /**
     * Uses the same token lookup as updateSavePassword and renames the matched account.
     */
    public static void updateSaveUsername(Context context, String username) {
        List<UserPhoneInfo> appAccountsInfoList = getLoginData(context);
        if(appAccountsInfoList!=null&&appAccountsInfoList.size()!=0){
            if(IlongSDK.mToken!=null){
                try {
                    for(UserPhoneInfo log:appAccountsInfoList){
                        if(IlongSDK.mToken.equals(log.getiToken())){
                            log.setUsername(username);
                            saveSPJson(context, appAccountsInfoList);
                            return;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("更新用户名保存失败");
                }
            }
        }
    }


    /**
     * Uses the same token lookup and marks the matched account as having a password set.
     */
    public static void updatePasswordState(Context context) {
        List<UserPhoneInfo> appAccountsInfoList = getLoginData(context);
        if(appAccountsInfoList!=null&&appAccountsInfoList.size()!=0){
            if(IlongSDK.mToken!=null){
                try {
                    for(UserPhoneInfo log:appAccountsInfoList){
                        if(IlongSDK.mToken.equals(log.getiToken())){
                            log.setSetPassword(true);
                            saveSPJson(context,appAccountsInfoList);
                            return;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("更新密码设置保存失败");
                }
            }
        }
    }


    /**
     * Removes the first entry named delName and rewrites the list. The break after remove avoids
     * iterating the modified list.
     */
    public static void deleteLoginData(Context context,String delName){

        List<UserPhoneInfo> appAccountsInfoList = getLoginData(context);

        for(UserPhoneInfo savedData:appAccountsInfoList){
            if(delName.equals(savedData.getUsername())){
                appAccountsInfoList.remove(savedData);
                LogUtil.d(TAG, "deleteSingleFile:删除账号"+delName+"信息成功!");
                break;
            }
        }

        saveSPJson(context,appAccountsInfoList);



    }







}
