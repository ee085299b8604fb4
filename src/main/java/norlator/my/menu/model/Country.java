/*
 * Holds a country's id, name and code as strings, with no constructor or parsing of its own: every
 * field starts null and is filled and read only through its setters and getters.
 */
package norlator.my.menu.model;

/**
 * One entry of GET countries: {id, country_name, country_code}.
 */
public class Country {
    private String country_id;
    private String country_name;
    private String country_code;

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}
