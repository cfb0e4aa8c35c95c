package com.valdazo.clapspeakflash.k

/**
 * Empty and file-private, so only code in this file can call it.
 */
private fun setOnItemSelectedListener() {}
