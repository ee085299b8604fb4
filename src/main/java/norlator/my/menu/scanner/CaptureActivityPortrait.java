package norlator.my.menu.scanner;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner screen, locked to portrait in the manifest.
 */
public class CaptureActivityPortrait extends CaptureActivity {
}
