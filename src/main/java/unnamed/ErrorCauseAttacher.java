/*
 * Attaches a value to a throwable by appending a ValueWrapperException that carries it to the end
 * of the throwable's cause chain, and always returns the throwable passed in. A first walk finds
 * the root cause, and the attach is skipped if the chain already ends in a wrapper for the same
 * value. A second walk finds the last link and sets the wrapper as its cause. Both walks stop
 * after 25 links, and a failed initCause leaves the chain unchanged.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashSet;
import rx.plugins.RxJavaPlugins;

public final class ErrorCauseAttacher extends RuntimeException{
    public static Throwable attachValue(Throwable throwable, Object value) {
        int depth = 0;
        Throwable rootCause = throwable;
        int rootDepth = 0;
        while(rootCause.getCause() != null) {
            // Past 25 links the root becomes a fresh exception, which can never pass the wrapper
            // check below.
            if(rootDepth >= 25) {
                rootCause = new RuntimeException("Stack too deep to get final cause");
                break;
            }

            rootCause = rootCause.getCause();
            ++rootDepth;
        }

        // The match is by reference, so an equal but distinct value still gets a new wrapper.
        if(rootCause instanceof ValueWrapperException && ((ValueWrapperException)rootCause).value == value) {
            return throwable;
        }

        ValueWrapperException wrapper = new ValueWrapperException(value);
        HashSet seen = new HashSet();
        Throwable last = throwable;
        // Walk to the last cause, stopping early on a cause cycle
        while(last.getCause() != null) {
            // A chain longer than 25 links is returned without a wrapper.
            if(depth >= 25) {
                return throwable;
            }

            last = last.getCause();
            if(seen.contains(last.getCause())) {
                break;
            }

            seen.add(last.getCause());
            ++depth;
        }

        try {
            // initCause throws when the last link's cause was already initialized, even to null;
            // that failure is swallowed and the throwable returned as is.
            last.initCause(wrapper);
            return throwable;
        }
        catch(Throwable ignored) {
        }

        return throwable;
    }

    public static final class ValueWrapperException extends RuntimeException {
        public static final class SimpleTypes  {
            public static final HashSet simpleTypes;

            static {
                HashSet set = new HashSet();
                simpleTypes = set;
                set.add(Boolean.class);
                SimpleTypes.simpleTypes.add(Character.class);
                SimpleTypes.simpleTypes.add(Byte.class);
                SimpleTypes.simpleTypes.add(Short.class);
                SimpleTypes.simpleTypes.add(Integer.class);
                SimpleTypes.simpleTypes.add(Long.class);
                SimpleTypes.simpleTypes.add(Float.class);
                SimpleTypes.simpleTypes.add(Double.class);
            }
        }

        public final Object value;

        public ValueWrapperException(Object value) {
            super("OnError while emitting onNext value: " + renderValue(value));
            Object stored = value;
            // A value that is not Serializable is kept as its string form, or as the message of
            // whatever its toString threw.
            if(!(stored instanceof Serializable)) {
                try {
                    stored = String.valueOf(stored);
                }
                catch(Throwable e) {
                    stored = e.getMessage();
                }
            }
            this.value = stored;
        }

        /**
         * Boxed primitives print via toString, strings as they are, enums by name, and anything
         * else only by class name, so an ArrayList renders as "java.util.ArrayList.class".
         */
        private static String renderValue(Object value) {
            if(value == null) {
                return "null";
            }
            if(SimpleTypes.simpleTypes.contains(value.getClass())) {
                return value.toString();
            }
            if(value instanceof String) {
                return (String)value;
            }
            if(value instanceof Enum) {
                return ((Enum)value).name();
            }
            RxJavaPlugins.getInstance().getErrorHandler();
            return value.getClass().getName() + ".class";
        }
    }

}
