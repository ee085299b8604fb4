/*
 * Callback for menu rows: opening a dish's landing screen, or changing the cart by operation code.
 */
package norlator.my.menu.callback;

import norlator.my.menu.model.DishModel;

public interface OnMenuItemSelection {
    void goToDishLanding(int position, DishModel dishModel);

    void updateCart(int operation_type, DishModel dishModel);
}
