// Stand-in for Myket's developer-API helper (ir.myket.developerapi.util.MyketSupportHelper), which isn't available
// here: a plain stand-in. Setup succeeds only when the Myket app (ir.mservices.market) is installed; the stand-in
// cannot talk to Myket's service, so the update check always reports a failure and no update.
package ir.myket.developerapi.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MyketSupportHelper {

    public interface OnMyketSetupFinishedListener {
        void onMyketSetupFinished(MyketResult result);
    }

    public interface CheckAppUpdateListener {
        void onCheckAppUpdateFinished(MyketResult result, Update update);
    }

    private final Context context;

    public MyketSupportHelper(Context context) {
        this.context = context;
    }

    public void startSetup(OnMyketSetupFinishedListener listener) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo("ir.mservices.market", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        listener.onMyketSetupFinished(new MyketResult(installed));
    }

    public void getAppUpdateStateAsync(CheckAppUpdateListener listener) {
        listener.onCheckAppUpdateFinished(new MyketResult(false), new Update(false));
    }
}
