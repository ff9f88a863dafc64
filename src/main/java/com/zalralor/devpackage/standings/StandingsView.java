/*
 * Contract the presenter drives: two table slots and a progress indicator toggle.
 */
package com.zalralor.devpackage.standings;

import com.zalralor.framework.BaseMvpView;
import com.zalralor.model.client.Table;

public interface StandingsView extends BaseMvpView {
    void setFirstTable(Table table);
    void setSecondTable(Table table);
    void setProgressVisibility(boolean isVisible);
}
