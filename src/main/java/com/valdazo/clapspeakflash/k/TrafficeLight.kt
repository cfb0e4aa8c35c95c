package com.valdazo.clapspeakflash.k

import android.widget.Spinner

/**
 * Empty private extension. Any Spinner member with a matching signature is chosen over it.
 */
private fun Spinner.setOnItemSelectedListener(trafficeLight: TrafficeLight) {}
