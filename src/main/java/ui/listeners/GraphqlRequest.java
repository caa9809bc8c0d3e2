package ui.listeners;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * First route of MainActivity.processUrl: a GET of the post's ?__a=1 URL whose text goes to the
 * listener (GraphqlResponseListener), any failure to the error listener.
 */
public final class GraphqlRequest extends StringRequest {
    public GraphqlRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }
}
