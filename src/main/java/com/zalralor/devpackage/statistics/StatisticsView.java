/*
 * Contract that the statistics presenter uses to fill two tables and toggle a progress indicator.
 */
package com.zalralor.devpackage.statistics;

import com.zalralor.framework.BaseMvpView;
import com.zalralor.model.client.Table;

public interface StatisticsView extends BaseMvpView {

    void setFirstTable(Table table);

    void setSecondTable(Table table);

    void setProgressVisibility(boolean isVisible);
}
