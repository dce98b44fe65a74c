/*
 * Shared stateless long-click listener that always returns true, marking every long press as
 * handled so no default long-press handling follows.
 */
package app.web.download;

import android.view.View;

import kr.or.quaderel.mobile.web.BaseWebviewActivity;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    public static final ConsumeLongClickListener INSTANCE = new ConsumeLongClickListener();

    @Override
    public final boolean onLongClick(View view) {
        BaseWebviewActivity.Companion companion = BaseWebviewActivity.companion;
        return true;
    }
}
