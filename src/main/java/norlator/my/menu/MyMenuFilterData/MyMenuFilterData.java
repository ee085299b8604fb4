/*
 * Holds one mutable, process-wide list of selected dishes in a static field.
 */
package norlator.my.menu.MyMenuFilterData;

import norlator.my.menu.model.SelectedDishModel;

import java.util.ArrayList;

public class MyMenuFilterData {

    public static ArrayList<SelectedDishModel> selectedMenuList = new ArrayList<>();
}
