/*
 * Declares a volatile static instance slot and a shared lock object; the constructor only reads an
 * empty list into a local variable.
 */
package singleton;

import java.util.Collections;
import java.util.List;

public class SingletonHolder {
    public SingletonHolder() {
        List list = Collections.EMPTY_LIST;
    }


    public static volatile SingletonHolder instance;
    public static final Object lock = new Object();
}
