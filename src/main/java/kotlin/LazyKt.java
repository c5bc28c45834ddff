package kotlin;

import kotlin.jvm.functions.Function0;

public final class LazyKt extends LazyKt__LazyKt {
    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return LazyJvm.lazy(initializer);
    }
}
