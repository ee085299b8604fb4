/*
 * Callback passing a cart operation code with the affected selected dish.
 */
package norlator.my.menu.callback;

import norlator.my.menu.model.SelectedDishModel;

public interface OnCartItemSelection {
    void updateCart(int operation_type, SelectedDishModel selectedDishModel);
}
