package com.welsalor.perkscard.android.mappers;

/**
 * Convert a source POJO to a destination POJO
 */

public interface IMapper<TIn, TOut> {
    /**
     * Converts one input value into one output object of the target type.
     */
    TOut Map(TIn input);
}
