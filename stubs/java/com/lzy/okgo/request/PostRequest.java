// Stand-in for OkGo 2.x (not served): POST request; the params go in a form body.
package com.lzy.okgo.request;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder generateRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> e : params.entries.entrySet()) {
            for (String v : e.getValue()) form.add(e.getKey(), v);
        }
        return new Request.Builder().url(url).post(form.build());
    }
}
