/*
 * A Runnable that, when run, calls one of two CatalogFilterBar actions chosen by caseIndex: 0
 * calls CatalogFilterBar$3.layoutRefresh, and any other value calls forceNotify.
 */
package com.lorvevik.playoneplus.view;

public final class FilterBarTask implements Runnable {
    public final int caseIndex;
    public final CatalogFilterBar filterBar;

    public FilterBarTask(CatalogFilterBar catalogFilterBar, int i) {
        this.caseIndex = i;
        this.filterBar = catalogFilterBar;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                CatalogFilterBar catalogFilterBar = filterBar;
                CatalogFilterBar$3.layoutRefresh(catalogFilterBar);
                return;
            default:
                CatalogFilterBar.forceNotify(filterBar);
                return;
        }
    }
}
