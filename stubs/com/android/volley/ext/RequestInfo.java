// Stand-in for the outside volley extension library, which no registry serves: what one request sends.
package com.android.volley.ext;

import java.util.HashMap;

public class RequestInfo {
    public String url;
    public HashMap<String, String> params = new HashMap<>();
    public HashMap<String, String> headers = new HashMap<>();
}
