// Part of the backend stand-in (not the real server): barcode lookup, returns, order query and stock count (/bac/getbarcodeinfo, /ms/dobackbarcode, /bac/getdeliveryinfo, /ckwl/dokcpd*).
package standin;

final class ReturnQueryPaths {
    static void register(StandInServer s) {
    }
}
