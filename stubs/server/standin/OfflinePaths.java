// Part of the backend stand-in (not the real server): offline upload and order download (/lxbc/dosavecount, /ckgc/dockdlistdown).
package standin;

final class OfflinePaths {
    static void register(StandInServer s) {
    }
}
