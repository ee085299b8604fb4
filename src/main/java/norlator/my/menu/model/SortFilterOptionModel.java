package norlator.my.menu.model;

import java.io.Serializable;

/**
 * A sort criterion or a cuisine filter. It travels between the lists and SortFilterActivity as an
 * intent extra, so it is Serializable.
 */
public class SortFilterOptionModel implements Serializable {
    private String id;
    private String name;
    private boolean checked;

    public SortFilterOptionModel(String id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
