package commonapi;

import android.os.IInterface;

/** The callback interface the common service answers through (transaction 1 carries a status code). */
public interface CommonCallback extends IInterface {
}
