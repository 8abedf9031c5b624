// Part of the backend stand-in (not the real server): test-tyre operations and statistics (/bac/getbarcodeinfo with sytag, /ckgc/dosybjlist).
package standin;

final class TestTyrePaths {
    static void register(StandInServer s) {
    }
}
