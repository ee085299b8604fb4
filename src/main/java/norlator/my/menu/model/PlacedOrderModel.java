package norlator.my.menu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply data of a placed order {orderid, fullname, tabelname, tabelid, ordertype}, keys spelled
 * as the server sends them. Serializable: MyCartActivity hands it to OrderDetailActivity.
 */
public class PlacedOrderModel implements Serializable {
    private String orderid;
    private String fullname;
    private String tabelname;
    private String tabelid;
    private String ordertype;

    public PlacedOrderModel(JSONObject object) throws JSONException {
        orderid = object.getString("orderid");
        fullname = object.getString("fullname");
        tabelname = object.getString("tabelname");
        tabelid = object.getString("tabelid");
        ordertype = object.getString("ordertype");
    }

    public String getOrderid() {
        return orderid;
    }

    public String getFullname() {
        return fullname;
    }

    public String getTabelname() {
        return tabelname;
    }

    public String getTabelid() {
        return tabelid;
    }

    public String getOrdertype() {
        return ordertype;
    }
}
