// Part of the backend stand-in (not the real server): server probe and dictionary download (/bac/docheckservice, /bac/dosyncdict).
package standin;

final class SettingPaths {
    static void register(StandInServer s) {
    }
}
