/*
 * Keeps the supported countries in a map keyed by country code. The nested Gson deserializer walks
 * a JSON object's members, deserializes each value as a ConfigSupportedCountry through the
 * context, and adds it under its member name, so the JSON keys become the map keys. Gson uses this
 * deserializer only once it is registered for this type.
 */
package com.beldetro.android.caa.config.configservice.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.beldetro.android.caa.utils.collections.Maps;

import java.lang.reflect.Type;
import java.util.Map;

public class ConfigSupportedCountries {

    public static class ConfigSupportedCountriesDeserializer implements
        JsonDeserializer<ConfigSupportedCountries> {

        @Override
        public ConfigSupportedCountries deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
            ConfigSupportedCountries retVal = new ConfigSupportedCountries();
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object,
            // such as an array.
            JsonObject obj = json.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                retVal.addCountry(e.getKey(), (ConfigSupportedCountry) context.deserialize(
                    e.getValue(), ConfigSupportedCountry.class));
            }
            return retVal;
        }
    }

    /**
     * Created empty in the constructor, so it is never null. getCountries returns this same map,
     * so changes made by callers show up here.
     */
    private Map<String, ConfigSupportedCountry> countries;

    public ConfigSupportedCountries() {
        this.countries = Maps.newHashMap();
    }

    public void addCountry(String code, ConfigSupportedCountry country) {
        // A repeated code replaces the earlier entry.
        countries.put(code, country);
    }

    public Map<String, ConfigSupportedCountry> getCountries() {
        return countries;
    }
}
