// Stand-in for Myket's developer-API helper (ir.myket.developerapi.util), which isn't available here: the outcome of
// a setup or update check.
package ir.myket.developerapi.util;

public class MyketResult {

    private final boolean success;

    public MyketResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
