package misc;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and writes enum constants by their lower-case names, as the services spell them: the
 * constant FEEDITEM is "feeditem". Reading ignores case; a name that is no constant reads as null.
 */
public class LowerCaseEnumTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
            return null;
        }
        // a constant with a body is a subclass of its enum
        Class<?> enumType = rawType.isEnum() ? rawType : rawType.getSuperclass();
        final Map<String, Object> byName = new HashMap<String, Object>();
        for (Object constant : enumType.getEnumConstants()) {
            byName.put(toLowerCase(constant), constant);
        }
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(toLowerCase(value));
                }
            }

            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return (T) byName.get(in.nextString().toLowerCase(Locale.US));
            }
        };
    }

    private static String toLowerCase(Object constant) {
        return ((Enum<?>) constant).name().toLowerCase(Locale.US);
    }
}
