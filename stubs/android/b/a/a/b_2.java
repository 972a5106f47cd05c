// Stand-in for the runtime permission helper that the code calls under the short name b.a.a.b_2
// (an EasyPermissions-like library, not served): checks and requests permissions with the
// platform's ActivityCompat / ContextCompat, shows the rationale first when the platform asks for
// it, and hands the result to the a_2 callbacks.
package b.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    /**
     * True when every permission is granted.
     */
    public static boolean a(Context context, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the permissions; when the platform says a rationale is due, it is shown first and
     * the request follows its OK button. The result comes to the activity's
     * onRequestPermissionsResult.
     */
    public static void a(Activity activity, String rationale, int requestCode, String[] perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, perms, requestCode))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    /**
     * Passes a permission result on: the granted ones to a_2.a, the denied ones to a_2.b, when
     * there are any and the receiver is an a_2.
     */
    public static void a(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (receiver instanceof a_2) {
            if (!granted.isEmpty()) {
                ((a_2) receiver).a(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((a_2) receiver).b(requestCode, denied);
            }
        }
    }

    /**
     * Told the outcome of a request.
     */
    public interface a_2 {
        /** Some or all permissions of the request were granted. */
        void a(int requestCode, List<String> perms);

        /** Some or all permissions of the request were denied. */
        void b(int requestCode, List<String> perms);
    }
}
