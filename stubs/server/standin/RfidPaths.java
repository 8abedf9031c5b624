// Part of the backend stand-in (not the real server): RFID ship (/ckgc/dorfidck).
package standin;

final class RfidPaths {
    static void register(StandInServer s) {
    }
}
