package kotlin;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    private Function0<? extends T> initializer;
    private final Object lock;
    private volatile Object value;

    public SynchronizedLazyImpl(Function0<? extends T> initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = lock != null ? lock : this;
    }

    public SynchronizedLazyImpl(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public boolean isInitialized() {
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    // Double-checked initialization guarded by the lock object
    public T getValue() {
        Function0<? extends T> function;
        T result = (T) this.value;
        if (result == UNINITIALIZED_VALUE.INSTANCE) {
            synchronized (this.lock) {
                result = (T) this.value;
                if (result == UNINITIALIZED_VALUE.INSTANCE) {
                    function = this.initializer;
                    Intrinsics.checkNotNull(function);
                    result = function.invoke();
                    this.value = result;
                    this.initializer = null;
                }
            }
        }
        return result;
    }

    public String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
