package app.ui2;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Default collection and map instances for the interface types Gson fills (MultiModeHandler
 * modes 4 to 11 and the default), in the order Gson picks them.
 */
public final class ConstructorConstructor {
    private ConstructorConstructor() {
    }

    public static Object p() {
        return new TreeSet<>();
    }

    public static Object c() {
        return new LinkedHashSet<>();
    }

    public static Object j() {
        return new ArrayDeque<>();
    }

    public static Object a() {
        return new ArrayList<>();
    }

    public static Object h() {
        return new ConcurrentSkipListMap<>();
    }

    public static Object b() {
        return new ConcurrentHashMap<>();
    }

    public static Object l() {
        return new TreeMap<>();
    }

    public static Object r() {
        return new LinkedHashMap<>();
    }

    public static Object t() {
        return new LinkedTreeMap<>();
    }
}
