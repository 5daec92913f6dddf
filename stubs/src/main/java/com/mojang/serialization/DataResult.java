// Plain stand-in of the host API for cyrator.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;

public final class DataResult<R> {
    private final R result; private final String error;
    private DataResult(R result, String error) { this.result = result; this.error = error; }
    public static <R> DataResult<R> success(R r) { return new DataResult<>(r, null); }
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }
    public Optional<R> resultOrPartial(Consumer<String> onError) { if (error != null) onError.accept(error); return Optional.ofNullable(result); }
}
