// Stand-in for MapLibre Android's Expression (the native map renderer can't load on the JVM): an
// expression tree that prints as the style-spec JSON array; nothing evaluates it.
package org.maplibre.android.style.expressions;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public String getOperator() {
        return operator;
    }

    /** The JSON-array form: operator followed by the arguments. */
    public Object[] toArray() {
        List<Object> out = new ArrayList<>();
        out.add(operator);
        for (Object a : arguments) {
            out.add(a instanceof Expression ? ((Expression) a).toJsonValue() : a);
        }
        return out.toArray();
    }

    Object toJsonValue() {
        return toArray();
    }

    @Override
    public String toString() {
        return new Gson().toJson(toJsonValue());
    }

    /**
     * Calling toArray on a literal itself gives just ["literal"] with no value here, where
     * MapLibre gives ["literal", value].
     */
    public static final class ExpressionLiteral extends Expression {
        private final Object value;

        public ExpressionLiteral(Object value) {
            super("literal");
            this.value = value;
        }

        @Override
        Object toJsonValue() {
            return value;
        }
    }

    public static class Interpolator extends Expression {
        Interpolator(String operator, Object... arguments) {
            super(operator, arguments);
        }
    }

    public static final class Stop {
        final Object input;
        final Object output;

        public Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }

    private static Expression wrap(Object value) {
        return value instanceof Expression ? (Expression) value : new ExpressionLiteral(value);
    }

    public static Expression literal(Object value) {
        return new ExpressionLiteral(value);
    }

    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public static Expression has(String key) {
        return new Expression("has", key);
    }

    public static Expression eq(Expression a, Expression b) {
        return new Expression("==", a, b);
    }

    public static Expression all(Expression... input) {
        return new Expression("all", (Object[]) input);
    }

    public static Expression any(Expression... input) {
        return new Expression("any", (Object[]) input);
    }

    public static Expression zoom() {
        return new Expression("zoom");
    }

    public static Interpolator linear() {
        return new Interpolator("linear");
    }

    public static Stop stop(Object input, Object output) {
        return new Stop(input, output);
    }

    public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
        List<Object> args = new ArrayList<>(Arrays.asList(interpolation, number));
        for (Stop s : stops) {
            args.add(wrap(s.input));
            args.add(wrap(s.output));
        }
        return new Expression("interpolate", args.toArray());
    }
}
