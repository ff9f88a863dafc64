package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;

/**
 * Attribute Rule.
 * The attribute rule is a container for storing parsed rules from a rule definition.
 * <p/>
 * It holds the attribute name, match type, operator, value and score values for the
 * rule, and evaluates an attribute against them.
 */
public class AttributeRule implements Serializable {
    private int weight;
    private boolean required;

    /**
     * Constructor.
     * Initiates class with values.
     *
     * @param attributeName attribute name
     * @param matchType     comparison type
     * @param operator      comparison operator
     * @param value         attribute value
     * @param weight        total score
     * @param required      required
     *
     */
    public AttributeRule(String attributeName, int matchType, int operator,
                         String value, int weight, boolean required) {
        this.attributeName = attributeName;
        this.matchType = matchType;
        this.operator = operator;
        this.value = value;
        this.weight = weight;
        this.required = required;
    }

    public String attributeName;
    public int operator;
    public String value;
    public int matchType = 1;

    /**
     * Get Score.
     * @return  Score
     *
     */
    public int getScore() {
        // A weight of zero or below still scores 1, so every match adds at least 1. For example,
        // weight -5 scores 1 and weight 7 scores 7.
        return (weight <= 0) ? 1 : weight;
    }

    /**
     * Evaluate Rule.
     * @param   context         context
     * @param   attributeName   attribute name
     *
     * @return  new rule match
     *
     */
    public int evaluate(Context context, String attributeName) {
        // Returns the score (at least 1) on a match, 0 when an optional rule misses, and -1 when a
        // required rule misses.
        int match = -1;
        DeviceAttributes cache = createAttributeCache(context);

        String attributeValue = null;

        // A device attribute takes precedence over a stored attribute with the same name.
        if (cache != null && cache.isDeviceAttribute(attributeName)) {
            attributeValue = cache.getDeviceAttribute(attributeName);
        } else {
            Attribute attr = Attribute.getInstance(context);

            attributeValue = attr.getAttributeValue(attributeName);
        }
        if (attributeValue == null) {
            // A missing attribute counts as a miss.
            match = required ? -1 : 0;
        } else {
            switch (this.matchType) {
                // Both sides are parsed as Integer, so a non-integer such as "3.5" lands in the
                // catch as a miss. Operators are 0 ==, 1 >, 2 >=, 3 <, 4 <=. For example,
                // attribute "10", value "5" and operator 1 scores.
                case 0:     // numeric
                    try {
                        switch (this.operator) {
                            case 0: match = (Integer.valueOf(attributeValue).equals(Integer.valueOf
                                    (value))) ? getScore() : required ? -1 : 0;
                                break;
                            case 1: match = (Integer.valueOf(attributeValue) > Integer.valueOf(value))
                                    ? getScore() : required ? -1 : 0;
                                break;
                            case 2: match = (Integer.valueOf(attributeValue) >= Integer.valueOf(value))
                                    ? getScore() : required ? -1 : 0;
                                break;
                            case 3: match = (Integer.valueOf(attributeValue) < Integer.valueOf(value))
                                    ? getScore() : required ? -1 : 0;
                                break;
                            case 4: match = (Integer.valueOf(attributeValue) <= Integer.valueOf(value))
                                    ? getScore() : required ? -1 : 0;
                                break;
                            default:
                                match = required ? -1 : 0;
                                break;
                        }
                    } catch (Exception e) {
                        // value is not numeric.
                        match = required ? -1 : 0;
                    }
                    break;
                case 1: // string
                    // The comparison ignores case, so "Gold" matches "gold".
                    match = (value.equalsIgnoreCase(attributeValue)) ? getScore() : (required) ?
                            -1 : 0;
                    break;
                case 2: // range
                    // Ranges are written "min-max" and both ends are inclusive, so "18-30" matches
                    // 18, 25 and 30. "30" and "18-30-40" miss. So does a negative bound, because
                    // "-5-10" splits into three tokens.
                    String[] tokens = value.split("-");
                    if (tokens.length == 2) {
                        Integer min;
                        Integer max;
                        Integer current;
                        try {
                            min = Integer.valueOf(tokens[0]);
                            max = Integer.valueOf(tokens[1]);
                            current = Integer.valueOf(attributeValue);
                        } catch (Exception e) {
                            match = (required) ? -1 : 0;
                            // This break leaves the outer switch with the miss value already set.
                            break;
                        }
                        // If min is greater than max, the range never matches.
                        match = (current >= min
                                && current <= max) ? getScore() : required
                                ? -1 : 0;
                    } else {
                        match = required ? -1 : 0;
                    }
                    break;
                default: // unknown match type
                    match = required ? -1 : 0;
                    break;
            }
        }
        return match;
    }

    /**
     * Create Attribute Device cache.
     * Creates new attribute cache.
     * @param   context     context
     *
     * @return  new DeviceAttributes instance
     *
     */
    protected DeviceAttributes createAttributeCache(Context context) {
        // A null context gives no cache, so evaluate falls through to the stored Attribute values.
        return (context != null) ? new DeviceAttributes(context) : null;
    }
}
