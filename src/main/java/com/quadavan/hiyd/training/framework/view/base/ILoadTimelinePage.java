/*
 * Callback that loads a timeline page for a category id, given the TimelinePtrHelper and
 * StatefulLayout it works with; it does not extend IView.
 */
package com.quadavan.hiyd.training.framework.view.base;

import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.widget.StatefulLayout;

public interface ILoadTimelinePage {

    void loadTimeLinePage(String categoryId, TimelinePtrHelper timelinePtrHelper, StatefulLayout statefulLayout);

}
