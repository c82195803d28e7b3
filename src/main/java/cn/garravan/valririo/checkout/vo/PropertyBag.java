/*
 * Stores named, loosely typed values in a key-sorted map. The getters either throw or return a
 * default when a key is absent, and the typed variants check the value's class before casting.
 * getMatchKey builds a string from the non-empty entries and caches it on the first call. The
 * cached key is not recomputed when later puts or removes change the bag, so it must be read only
 * after the bag is complete.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.repository.PromotionRepository;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;

public final class PropertyBag implements Serializable {

    /**
     * A TreeMap keeps keys sorted, so toString and the match key list entries in a fixed order.
     * Null keys are rejected with NullPointerException.
     */
    private final Map<String, Object> bag = new TreeMap<String, Object>();

    /**
     * Cached on the first getMatchKey call and never cleared.
     */
    private String matchKey;

    public boolean hasProperty(String name) {
        return bag.containsKey(name);
    }

    public void removeProperty(String name) {
        if(hasProperty(name)) {
            bag.remove(name);
        }
    }

    /**
     * Throws only when the key is absent; a key stored with a null value returns null.
     */
    public Object getProperty(String name) {
        if (!bag.containsKey(name)) {
            throw new IllegalArgumentException(MessageFormat.format("Property named \"{0}\" not found in bag", name));
        }
        return bag.get(name);
    }

    public Object getProperty(String name, Object def) {
        if (!bag.containsKey(name)) {
            return def;
        }
        return bag.get(name);
    }

    public void putProperty(String key, Object value) {
        bag.put(key, value);
    }

    public <T> T getProperty(String name, Class<T> clazz) {
        if (!bag.containsKey(name)) {
            throw new IllegalArgumentException(MessageFormat.format("Property named \"{0}\" not found in bag", name));
        }
        return castValue(name, clazz);
    }

    private <T> T castValue(String name, Class<T> clazz) {
        Object propertyValue = bag.get(name);
        if (propertyValue == null) {
            return null;
        }
        // A null value returns null before this check, so the class test applies only to non-null
        // values.
        if (!clazz.isInstance(propertyValue)) {
            throw new ClassCastException(MessageFormat.format(
                    "Property named \"{0}\" is of type \"{1}\" but expected type was \"{2}\"", name,
                    propertyValue.getClass(), clazz));
        }
        return clazz.cast(propertyValue);
    }

    public <T> T getProperty(String name, Class<T> clazz, T def) {
        if (!bag.containsKey(name)) {
            return def;
        }
        return castValue(name, clazz);
    }

    @Override
    public String toString() {
        return bag.toString();
    }

    public Map<String, Object> toMap() {
        // Returns the live backing map, so changes made through it alter the bag.
        return bag;
    }

    public String getMatchKey() {
        if(matchKey == null) {
            StringBuilder matchKey = new StringBuilder();
            for(String key : bag.keySet()) {
                // These two keys never contribute to the match key, so bags differing only in them
                // share a key.
                if("hang_item_uid".equals(key)) {
                    continue;
                }
                if("combo_group_uid".equals(key)) {
                    continue;
                }
                Object value = getProperty(key);
                // Null and empty-string values are skipped, so an empty value matches a missing
                // one.
                if (value == null || "".equals(value)) {
                    continue;
                }
                matchKey.append(key);
                matchKey.append("=");
                // Each value is rendered by PromotionRepository.toKeyString rather than its own
                // toString.
                matchKey.append(PromotionRepository.getInstance().toKeyString(value));
                matchKey.append(";");
            }
            this.matchKey = matchKey.toString();
        }
        return matchKey;
    }
}
