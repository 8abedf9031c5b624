// Part of the backend stand-in (not the real server): dealer inbound, stores, outbound orders and statistics (/rkdls/*, /ckdls/*, /dls/*).
package standin;

final class DealerPaths {
    static void register(StandInServer s) {
    }
}
