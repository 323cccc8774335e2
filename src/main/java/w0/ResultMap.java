package w0;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server answer (maps, lists, numbers, texts) that turns itself into a bean: each field of the
 * bean takes the value under its own name, converted to the field's type; nested maps become
 * nested beans and lists take their element type. Keys the bean has no field for are left out,
 * fields with no key keep their default.
 */
public class ResultMap extends HashMap<String, Object> {

    /** The bean, or null when the answer does not fit it. */
    public <T> T toObject(Class<T> type) {
        try {
            return toBean(this, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static <T> T toBean(Map<?, ?> map, Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T bean = constructor.newInstance();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) continue;
                if (!map.containsKey(field.getName())) continue;
                Object value = convert(map.get(field.getName()), field.getGenericType());
                if (value == null && field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                field.set(bean, value);
            }
        }
        return bean;
    }

    private static Object convert(Object value, Type type) throws Exception {
        if (value == null) return null;
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            if (List.class.isAssignableFrom(raw) && value instanceof List) {
                Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
                List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) list.add(convert(item, element));
                return list;
            }
            type = raw;
        }
        Class<?> c = (Class<?>) type;
        if (c == int.class || c == Integer.class) return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        if (c == long.class || c == Long.class) return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        if (c == double.class || c == Double.class) return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
        if (c == float.class || c == Float.class) return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim());
        if (c == boolean.class || c == Boolean.class) return Boolean.parseBoolean(value.toString());
        if (c == String.class) return value.toString();
        if (c.isInstance(value)) return value;
        if (value instanceof Map) return toBean((Map<?, ?>) value, c);
        throw new IllegalArgumentException(value + " is not a " + c.getName());
    }
}
