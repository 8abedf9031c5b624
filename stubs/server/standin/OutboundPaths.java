// Part of the backend stand-in (not the real server): outbound orders, lines, ship, AQ/TQ refresh, no-info and returned lists, counters (/ckgc/*, /ckwl/*, /bac/doaq, /bac/dosavecount).
package standin;

final class OutboundPaths {
    static void register(StandInServer s) {
    }
}
