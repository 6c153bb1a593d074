// Backend stand-in: one endpoint; the returned JSONObject, JSONArray or String is the reply.
package stubserver;

public interface Handler {
    Object handle(Req r) throws Exception;
}
