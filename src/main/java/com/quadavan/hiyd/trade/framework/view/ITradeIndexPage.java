/*
 * Declares the callbacks a trade index page view implements: render the header, render a
 * TradeSign, open signing, and handle a TradeSignResult.
 */
package com.quadavan.hiyd.trade.framework.view;

import com.quadavan.hiyd.trade.db.remote.TradeSign;
import com.quadavan.hiyd.trade.db.remote.TradeSignResult;
import com.quadavan.hiyd.training.framework.view.IView;

public interface ITradeIndexPage extends IView {
    void renderHeader();
    void renderSign(TradeSign sign);
    void openSign();
    void doAfterSign(TradeSignResult response);
}
