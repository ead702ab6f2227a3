// Stand-in for android.arch.core.util.Function: it lives in android.arch.core:runtime, which the
// Maven registry does not serve; livedata's Transformations calls apply.
package android.arch.core.util;

public interface Function<I, O> {
    O apply(I input);
}
