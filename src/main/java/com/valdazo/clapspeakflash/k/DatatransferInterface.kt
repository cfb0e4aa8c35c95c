/*
 * A single callback taking an integer position.
 */
package com.valdazo.clapspeakflash.k

interface DatatransferInterface {
    fun setValues(pos: Int)
}
