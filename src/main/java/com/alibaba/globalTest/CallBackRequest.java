/*
 * Posts a JSON string to a URL through a fresh HttpClient that is closed after each call, and
 * throws on any reply that is not 2xx.
 */
package com.alibaba.globalTest;

import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class CallBackRequest {

    public static void postJsonUsingHttpClient(String url, String json) throws Exception {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
            StatusLine status = client.execute(post).getStatusLine();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 302 gives 3
            // and throws with the status line as the message.
            if (status.getStatusCode() / 100 != 2) {
                throw new Exception(status.toString());
            }
        }
    }
}
