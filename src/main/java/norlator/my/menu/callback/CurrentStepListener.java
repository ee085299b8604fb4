/*
 * Callback reporting a quantity change for the item at a list position.
 */
package norlator.my.menu.callback;

public interface CurrentStepListener {
    void update(int position, int quantity);
}
