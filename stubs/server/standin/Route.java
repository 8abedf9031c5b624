// Part of the backend stand-in (not the real server): one path's handler.
package standin;

/** Answers one request: a Map/List/String is sent as JSON, a byte[] is sent raw. */
public interface Route {
    Object answer(Req q) throws Exception;
}
