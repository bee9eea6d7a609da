// Part of the stand-in for the Firebase Realtime Database SDK: the in-memory tree. A node is null,
// String, Long, Double, Boolean or a TreeMap in Firebase key order; stored nodes are never changed,
// a write copies the maps along its path, so snapshots can share them across threads.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Nodes {
    private Nodes() {
    }

    /** Integer-like keys (32-bit) first, numerically; then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a), ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Integer intKey(String k) {
        if (k.length() > 11 || !k.matches("-?(0|[1-9][0-9]*)") || k.equals("-0")) return null;
        long v = Long.parseLong(k);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : (int) v;
    }

    /** Firebase's value order: null, false, true, numbers, strings, objects (objects tie). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static Object get(Object node, String path) {
        for (String s : split(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    static Object set(Object node, String[] seg, int i, Object value) {
        if (i == seg.length) return value;
        TreeMap<String, Object> m = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = set(m.get(seg[i]), seg, i + 1, value);
        if (child == null) m.remove(seg[i]);
        else m.put(seg[i], child);
        return m.isEmpty() ? null : m;
    }

    /** Converts a value given to setValue (or read from the content file) into a node. */
    static Object normalize(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
                return ((Number) v).longValue();
            double d = ((Number) v).doubleValue();
            // The server keeps whole numbers as integers: 3.0 reads back as 3 (a Long).
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object c = normalize(e.getValue(), now);
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        if (v instanceof Collection) {
            Map<String, Object> m = new HashMap<>();
            int i = 0;
            for (Object o : (Collection<?>) v) m.put(String.valueOf(i++), o);
            return normalize(m, now);
        }
        return normalize(beanToMap(v), now);
    }

    /** Firebase's bean convention: public getX()/isX() getters and public fields. */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> m = new HashMap<>();
        try {
            for (Field f : bean.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()))
                    m.put(f.getName(), f.get(bean));
            for (Method g : bean.getClass().getMethods()) {
                String n = g.getName();
                if (Modifier.isStatic(g.getModifiers()) || g.getParameterTypes().length != 0
                        || g.getDeclaringClass() == Object.class) continue;
                String p = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                        : n.startsWith("is") && n.length() > 2 && g.getReturnType() == boolean.class ? n.substring(2) : null;
                if (p != null) m.put(Character.toLowerCase(p.charAt(0)) + p.substring(1), g.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot serialize " + bean.getClass().getName(), e);
        }
        return m;
    }

    /** The node as the SDK hands it out: HashMap, or ArrayList for maps keyed 0..n as Firebase does. */
    static Object toValue(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> in = (Map<?, ?>) node;
        int max = -1;
        for (Object k : in.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, i);
        }
        if (max < 2 * in.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toValue(in.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<?, ?> e : in.entrySet()) m.put((String) e.getKey(), toValue(e.getValue()));
        return m;
    }

    /** getValue(Class): numbers converted, beans filled through setters or public fields, unknown keys ignored. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T toClass(Object v, Class<T> c) {
        if (v == null) return null;
        if (c.isPrimitive()) c = (Class<T>) boxed(c);
        if (c.isInstance(v)) return (T) v;
        if (c == String.class) return (T) String.valueOf(v);
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Long.class) return (T) (Long) n.longValue();
            if (c == Integer.class) return (T) (Integer) n.intValue();
            if (c == Double.class) return (T) (Double) n.doubleValue();
            if (c == Float.class) return (T) (Float) n.floatValue();
        }
        if (c.isEnum() && v instanceof String) return (T) Enum.valueOf((Class<Enum>) c, (String) v);
        if (!(v instanceof Map)) throw new DatabaseException("Cannot convert " + v.getClass().getName() + " to " + c.getName());
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            T obj = k.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String key = (String) e.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                Method s = null;
                for (Method m : c.getMethods())
                    if (m.getName().equals(setter) && m.getParameterTypes().length == 1) s = m;
                if (s != null) {
                    s.invoke(obj, toClass(e.getValue(), s.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field f = c.getField(key);
                    if (!Modifier.isStatic(f.getModifiers())) f.set(obj, toClass(e.getValue(), f.getType()));
                } catch (NoSuchFieldException ignored) {
                    // unknown key: ignored, as Firebase does (it only logs a warning)
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot convert to " + c.getName(), e);
        }
    }

    private static Class<?> boxed(Class<?> c) {
        return c == int.class ? Integer.class : c == long.class ? Long.class : c == double.class ? Double.class
                : c == float.class ? Float.class : c == boolean.class ? Boolean.class : c;
    }

    /** Runs r on Android's main looper, as the SDK delivers its callbacks. */
    static void postToMain(Runnable r) {
        Looper main = Looper.getMainLooper();
        // On a plain JVM (no Android main looper) run it directly, so the stand-in can be checked there.
        if (main == null) r.run();
        else new Handler(main).post(r);
    }
}
