// Part of the backend stand-in (not the real server): logistics and import inbound orders, lines and receive (/rkwl/*, /jkrkwl/*).
package standin;

final class InboundPaths {
    static void register(StandInServer s) {
    }
}
