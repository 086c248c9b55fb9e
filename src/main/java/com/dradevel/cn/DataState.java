/*
 * Four plain constants, with no fields or methods, for marking a data state.
 */
package com.dradevel.cn;

public enum DataState {
    DATA_INTI, DATA_UPDATE, DATA_NEXT, DATA_PREVIOUS
}
