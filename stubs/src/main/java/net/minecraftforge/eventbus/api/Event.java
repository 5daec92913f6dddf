// Plain stand-in of the host API for cyrator.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Event {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface HasResult {
    }

    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {
    }

    // A class is cancelable (or has a result) when it or one of its superclasses carries the annotation.
    private static boolean marked(Class<?> c, Class<? extends java.lang.annotation.Annotation> a) {
        for (; c != null; c = c.getSuperclass()) if (c.isAnnotationPresent(a)) return true;
        return false;
    }

    private static final ClassValue<boolean[]> FLAGS = new ClassValue<>() {
        @Override
        protected boolean[] computeValue(Class<?> c) {
            return new boolean[] {marked(c, Cancelable.class), marked(c, HasResult.class)};
        }
    };

    public boolean isCancelable() {
        return FLAGS.get(getClass())[0];
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable())
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        canceled = cancel;
    }

    public boolean hasResult() {
        return FLAGS.get(getClass())[1];
    }

    public Result getResult() {
        return result;
    }

    /**
     * Unlike Forge's Event, which stores the value without a check, this stub throws when neither
     * the class nor any superclass carries HasResult.
     */
    public void setResult(Result value) {
        if (!hasResult())
            throw new UnsupportedOperationException("Attempted to call Event#setResult() on an event without result: " + getClass().getName());
        result = value;
    }
}
