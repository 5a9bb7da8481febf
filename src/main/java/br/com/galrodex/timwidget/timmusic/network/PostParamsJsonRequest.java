package br.com.galrodex.timwidget.timmusic.network;

import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request whose parameters go in the body as form fields (application/x-www-form-urlencoded, UTF-8)
 * and whose answer is a JSON object. Volley's JsonRequest is not used because its body would
 * replace the parameters.
 */
public class PostParamsJsonRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;

    @NonNull
    private Map<String, String> params = new HashMap<>();

    public PostParamsJsonRequest(int method, String url, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The form fields sent in the body; set them before the request is queued.
     */
    public void setParams(@NonNull Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    /**
     * The body is decoded with the charset of the Content-Type header (Volley's default when it
     * names none); an unknown charset or a body that is no JSON object becomes a ParseError.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
