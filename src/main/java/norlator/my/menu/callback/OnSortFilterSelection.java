/*
 * Callback reporting a chosen sort option or filter option, each with an operation code.
 */
package norlator.my.menu.callback;

import norlator.my.menu.model.SortFilterOptionModel;

public interface OnSortFilterSelection {
    void onSortSelection(int operation_type, SortFilterOptionModel model);

    void onFilterSelection(int operation_type, SortFilterOptionModel model);
}
