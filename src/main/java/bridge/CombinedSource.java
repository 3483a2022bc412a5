/*
 * Type that is both a Source and a FunctionType of the same result.
 */
package bridge;

import core.FunctionType;

public interface CombinedSource<R> extends Source<R>, FunctionType<R> {
}
