/*
 * Contract for suspending conversion of one value into another type.
 */
package com.synevik.library.utils

interface Mapper<From, To> {
    suspend fun map(from: From): To
}
