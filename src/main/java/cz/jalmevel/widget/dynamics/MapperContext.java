package cz.jalmevel.widget.dynamics;

import androidx.collection.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * A string-keyed parameter bag shared during mapping, plus a registry that gives each widget class
 * an integer view type in registration order.
 */
public class MapperContext {

    public static final String PARAM_BITMAP_CACHE = "BITMAP_CACHE";

    public static final String PARAM_IMAGE_WIDTH = "IMAGE_WIDTH";
    public static final String PARAM_IMAGE_HEIGHT = "IMAGE_HEIGHT";

    private Map<String, Object> parameters = new HashMap<>();
    private Map<Class<? extends DynamicWidget<?>>, Integer> registerMap = new HashMap<>();

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    @Deprecated
    public void initBitmapCache() {
        setParameter(PARAM_BITMAP_CACHE, new LruCache<>(20));
    }

    public void register(Class<? extends DynamicWidget<?>> viewMapperClass) {
        // The type equals the count before insertion: registering A then B gives 0 and 1.
        // Registering A again maps it to 2.
        registerMap.put(viewMapperClass, registerMap.size());
    }

    public int getViewMapperType(Class<? extends DynamicWidget<?>> viewMapperClass) {
        // Asking for a class that was never registered fails at once instead of returning a type.
        if(!registerMap.containsKey(viewMapperClass)) {
            throw new IllegalArgumentException("Unregistered view mapper class " + viewMapperClass.getName());
        }

        return registerMap.get(viewMapperClass);
    }

    public int getRegisteredCount() {
        return registerMap.size();
    }
}
