// Backend stand-in: a request's parameters (query, form body, multipart text and file parts).
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    public final Server s;
    public final String method;
    public final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();

    Req(Server s, String method, String path) {
        this.s = s;
        this.method = method;
        this.path = path;
    }

    public String p(String name) {
        return params.get(name);
    }

    public String p(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int i(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public Map<String, String> params() {
        return params;
    }

    public byte[] file(String name) {
        return files.get(name);
    }
}
