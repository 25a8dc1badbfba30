/*
 * A leanback ListRow that also carries the HomeNewFragment.CardRow it was built from, so code
 * holding the row can reach its source data; the setter can replace that link later.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CardListRow extends ListRow {
    private HomeNewFragment.CardRow mCardRow;

    public CardListRow(HeaderItem header, ObjectAdapter adapter, HomeNewFragment.CardRow cardRow) {
        super(header, adapter);
        setCardRow(cardRow);
    }

    public HomeNewFragment.CardRow getCardRow() {
        return mCardRow;
    }

    public void setCardRow(HomeNewFragment.CardRow cardRow) {
        mCardRow = cardRow;
    }
}
