package scan;

import java.util.HashMap;
import java.util.Map;

/** Options for the barcode/QR scanner screen, passed to it as intent extras. */
public final class ScanOptions {
    public final Map<String, Object> options = new HashMap<>();

    public ScanOptions() {
    }
}
