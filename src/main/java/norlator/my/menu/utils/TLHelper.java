package norlator.my.menu.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Toasts and the blocking loader shown while a call is running.
 */
public class TLHelper {

    private final Context mContext;
    private ProgressDialog progressDialog;

    public TLHelper(Context context) {
        mContext = context;
    }

    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public void noConnection() {
        showToast("No internet connection. Please try again.");
    }

    /** A reply with an error HTTP status, which carries no body to read. */
    public void serverError() {
        showToast("Something went wrong. Please try again.");
    }

    public void showLoader(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideLoader() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
