/*
 * Collects stored rows that still need uploading into one request and writes the outcome back onto
 * each row. readyData reads the current app's WAIT and FAIL rows through PostDateDao and copies
 * the first row's fields into a PostDateModel that carries every row's data string. It then
 * uploads the model, and the listener maps the reply to SUCCESSS or FAIL for finish to store. The
 * sending and sendAgain flags allow one upload at a time: a call made in between only asks finish
 * to run readyData again, which it does only after a successful batch.
 */
package com.weltazo.tool;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.weltazo.database.dao.PostDateDao;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.inf.NetListener;
import com.weltazo.model.PostDateModel;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 数据发送池：取出当前应用最多100条待发送或发送失败的数据，合成一个 PostDateModel 上传，
 * 成功标记 SUCCESSS，失败标记 FAIL（下次再发）
 */
public class SendDataPool {
    private static final String Tag = "SendDataPool";
    /**
     * Single instance for the process. Only the context passed on the first getSdkCenterInit call
     * is kept; later calls with another context have no effect.
     */
    private static SendDataPool instance;

    private final Context context;
    /**
     * Sent as the role id of every batch; it stays unknown until a caller assigns it.
     */
    public String roleId = "unknown";
    /**
     * sending is true from the start of an upload until finish, and sendAgain records any
     * readyData call that arrived in between.
     */
    private boolean sending = false;
    private boolean sendAgain = false;

    private SendDataPool(Context context) {
        this.context = context;
    }

    public static synchronized SendDataPool getSdkCenterInit(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's own context. A null
            // context stays null and is handed to PostDateDao as is.
            instance = new SendDataPool(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    public void readyData() {
        // Rows stay untouched in the database until a token model exists.
        if (GamerCenter.tokenModel == null) {
            Logd.e(Tag, "未登录，暂不发送");
            return;
        }
        if (sending) {
            // 正在发送，这一批结束后再发一次
            sendAgain = true;
            return;
        }
        final ArrayList<PostDateTable> rows;
        try {
            // A database error just ends this attempt, and the rows stay as they were for the next
            // call.
            rows = PostDateDao.queryByAppIdAndSendTypes(context, Gamer.gameAppId, SendType.WAIT, SendType.FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (rows == null || rows.isEmpty()) {
            return;
        }
        // The first row supplies the batch's shared fields and the other rows contribute only
        // their data. For example, three rows give one model whose data list holds their three
        // strings in query order.
        PostDateModel model = rows.get(0).changePostDataModel();
        ArrayList<String> data = new ArrayList<String>();
        for (PostDateTable row : rows) {
            data.add(row.getData());
        }
        model.setAppId(rows.get(0).getAppId());
        model.setData(data);
        // The timestamp comes from DeviceUtil.getOffsetTime at send time, not from when the rows
        // were stored.
        model.setTs(DeviceUtil.getOffsetTime());
        model.setRoleId(roleId);
        model.setCountry(LocationManager.DefaultCountryCode);
        model.setIdfaimei(Gamer.userDeviceID);
        // Set only after a batch is built, so a failed or empty query leaves the pool free for the
        // next call.
        sending = true;
        Logd.e(Tag, "发送数据条数：" + rows.size());
        NetClient.upload(JSON.toJSONString(model), new NetListener() {
            @Override
            public void onSuccess(Object tag, String msg) {
                int code = -1;
                try {
                    // Only a JSON reply whose code is 0 counts as success. A body that is not
                    // JSON, has no code or carries any other value marks the whole batch FAIL.
                    code = new JSONObject(msg).optInt("code", -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (code != 0) {
                    Logd.e(Tag, "发送失败：" + msg);
                }
                finish(rows, code == 0 ? SendType.SUCCESSS : SendType.FAIL);
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                Logd.e(Tag, "发送失败：" + e);
                finish(rows, SendType.FAIL);
            }
        });
    }

    /**
     * Every row of the batch gets the same type, so rows succeed or fail together, and each row is
     * written back on its own update call.
     */
    private void finish(ArrayList<PostDateTable> rows, SendType type) {
        for (PostDateTable row : rows) {
            row.setSendType(type);
            PostDateDao.update(context, row);
        }
        sending = false;
        // A deferred request leads to another read only after success. After a failure it is
        // dropped, and the FAIL rows wait for the next outside readyData call.
        if (sendAgain) {
            sendAgain = false;
            if (type == SendType.SUCCESSS) {
                readyData();
            }
        }
    }
}
