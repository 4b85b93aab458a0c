package com.quadetor.android.talralio.agriculture.requestpara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.http.TrustAllSSLSocketFactory;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendServiceTest {

    @Before
    public void startBackend() throws Exception {
        BackendServer.startInProcess();
    }

    private MyJsonObject post(String json) throws Exception {
        HttpPost post = new HttpPost(System.getProperty("backend.url"));
        post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("switch_json", json)), "gbk"));
        String reply = EntityUtils.toString(TrustAllSSLSocketFactory.getCustomClient().execute(post).getEntity());
        return new MyJsonObject(reply, RuntimeEnvironment.getApplication());
    }

    @Test
    public void logIn() throws Exception {
        assertTrue(post("{\"action\":{\"serviceCode\":\"login\",\"operNO\":\"boss\",\"pwd\":\"111111\"}}").isSuccess());
        assertFalse(post("{\"action\":{\"serviceCode\":\"login\",\"operNO\":\"boss\",\"pwd\":\"1\"}}").isSuccess());
    }

    @Test
    public void savedCustomerComesBackInThePagedList() throws Exception {
        assertTrue(post("{\"action\":{\"serviceCode\":\"editCustomInfo\",\"operNO\":\"boss\",\"customID\":\"\",\"customNam\":\"钱八\",\"customRole\":0}}").isSuccess());
        MyJsonObject list = post("{\"action\":{\"serviceCode\":\"customInfo\",\"operNO\":\"boss\",\"absolutePage\":2,\"pageSize\":2}}");
        assertTrue(list.isSuccess());
        assertEquals(3, list.getTotalRecord(null));
        assertEquals("钱八", list.getDataSet().getJSONObject(0).getString("customnam"));
    }
}
