package ch.dunes.model.dunes;

/**
 * The reaction to a measure of an object (a gauge) leaving its bounds: below the minimum or above
 * the maximum (an unset bound is not checked). The key names which figure of the gauge is watched.
 */
public class PolicyGaugeEventDescriptor extends PolicyEventDescriptor {

    private static final long serialVersionUID = 1L;

    private String key;
    /**
     * Double, not double, so null can stand for an unset bound that is not checked.
     */
    private Double minValue;
    private Double maxValue;

    public PolicyGaugeEventDescriptor(String name) {
        super(name);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }
}
