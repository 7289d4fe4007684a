// Stand-in for Myket's developer-API helper (ir.myket.developerapi.util), which isn't available here: the answer of
// an update check.
package ir.myket.developerapi.util;

public class Update {

    private final boolean updateAvailable;

    public Update(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
}
