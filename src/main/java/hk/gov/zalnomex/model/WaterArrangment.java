/*
 * Plain pair of strings, a location and a Type, each set through its own setter.
 */
package hk.gov.zalnomex.model;

public class WaterArrangment{

    public String location;
    public String Type;

    public void setType(String type) {
        this.Type = type;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
