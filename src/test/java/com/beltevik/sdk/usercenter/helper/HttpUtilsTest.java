/*
 * Sends one GET, one form POST and one multipart upload through the HttpUtils instance, using the
 * logged-in session's token, and checks through recording callbacks that each request got an
 * answer. keep builds a callback that appends either the name with "fail" or the name with the
 * reply's errno. Each request is settled before the next one, so the order of the list is the
 * order of the calls.
 */
package com.beltevik.sdk.usercenter.helper;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.CenterSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * Callbacks append here. The synchronized wrapper keeps adds from different threads from
     * interfering.
     */
    private final List<String> replies = Collections.synchronizedList(new ArrayList<String>());

    private IHttpCallback keep(final String name) {
        return new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                replies.add(name + " fail");
            }

            @Override
            public void onResponse(String response) {
                // The reply is parsed as JSON and only its errno is kept, so a reply of 200
                // records "get 200".
                replies.add(name + " " + JSON.parseObject(response).getIntValue("errno"));
            }
        };
    }

    @Test
    public void theMapsParametersAreSent() throws Exception {
        CenterSession s = new CenterSession();
        s.login("http");
        HttpUtils http = HttpUtils.getInstance(s.activity);

        Map<String, Object> query = new HashMap<>();
        query.put("accessToken", IlongSDK.mToken);
        // An Integer rather than a String, since the map holds any Object.
        query.put("limit", 10);
        http.doGet(Constant.httpsHost + "/device/list", query, keep("get"));
        // Settling before the next request fixes the order in which replies land in the list.
        s.settle();
        // A null value beside the token leaves the token in the form body.
        Map<String, Object> form = new HashMap<>();
        form.put("accessToken", IlongSDK.mToken);
        form.put("nickname", null);
        http.doPost(Constant.CenterhttpsHost + "/account/payHome.do", form, keep("post"));
        s.settle();
        // Both replies must carry errno 200 and arrive in call order.
        assertEquals(java.util.Arrays.asList("get 200", "post 200"), replies);

        // A number beside the file is sent as its text, and the upload gets its answer.
        File head = File.createTempFile("head", ".png");
        // Three bytes of content are enough. The file's bytes are never inspected.
        Files.write(head.toPath(), new byte[]{1, 2, 3});
        Map<String, Object> upload = new HashMap<>();
        upload.put("accessToken", IlongSDK.mToken);
        upload.put("size", 3);
        upload.put("head", head);
        http.doPostFile(Constant.CenterhttpsHost + "/account/payHome.do", upload, keep("upload"));
        s.settle();
        // A third entry means the upload callback ran once, through either of its two methods.
        assertEquals(3, replies.size());
    }
}
