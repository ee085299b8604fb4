/*
 * Offers two ways in: browse opens HomeActivity, and dine in starts a portrait ZXing scan whose
 * result comes back through onActivityResult. There the scanned text is read as JSON, and its
 * restaurant id and table name are passed on to RestaurantLandingActivity. The IntentIntegrator
 * built in onCreate is the state both steps share.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.scanner.CaptureActivityPortrait;
import norlator.my.menu.utils.TLHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown after login or skip: browse the restaurants, or dine in by scanning the QR code on a
 * table, which holds {"restaurant_id", "tablename"} and opens that restaurant with the table set.
 */
public class ChooseBrowsingActivity extends AppCompatActivity implements View.OnClickListener {

    Context mContext;
    TLHelper hlp;
    private IntentIntegrator intentIntegratorScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_browsing);
        mContext = this;
        hlp = new TLHelper(mContext);

        // The integrator is tied to this activity, so the scan result is delivered to this
        // activity's onActivityResult.
        intentIntegratorScan = new IntentIntegrator(this);
        intentIntegratorScan.setOrientationLocked(true);
        intentIntegratorScan.setBeepEnabled(true);

        findViewById(R.id.tv_browse_restaurants).setOnClickListener(this);
        findViewById(R.id.tv_dine_in).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_browse_restaurants:
                startActivity(new Intent(mContext, HomeActivity.class));
                break;
            case R.id.tv_dine_in:
                // The capture activity is set just before each scan starts, so the scanner opens
                // CaptureActivityPortrait instead of the library's default screen.
                intentIntegratorScan.setCaptureActivity(CaptureActivityPortrait.class);
                intentIntegratorScan.initiateScan();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for any request code that is not the integrator's own,
        // which is why that case falls through to super below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan ended without a code, for example when the user backs
            // out of the scanner.
            if (result.getContents() == null) {
                hlp.showToast("Result Not Found");
            } else {
                try {
                    // For a scanned {"restaurant_id":"12","tablename":"T4"} the landing screen
                    // gets RESTAURANT_ID "12" and "T4" as both TABLE_ID and TABLE_NAME; text that
                    // is not JSON or lacks either key throws, is only logged, and no screen opens.
                    JSONObject obj = new JSONObject(result.getContents());
                    // As in MyCartActivity, the table name is also the table id.
                    String tableName = obj.getString("tablename");
                    Intent intent = new Intent(mContext, RestaurantLandingActivity.class);
                    intent.putExtra("RESTAURANT_ID", obj.getString("restaurant_id"));
                    intent.putExtra("TABLE_ID", tableName);
                    intent.putExtra("TABLE_NAME", tableName);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
