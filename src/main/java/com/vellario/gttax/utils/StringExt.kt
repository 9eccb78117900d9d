package com.vellario.gttax.utils

/**
 * Text field value: null becomes "".
 */
fun String?.toDisplayText(): String = StringUtils.nullToEmpty(this)

/**
 * Date picker value: null or "" becomes the "请选择" placeholder.
 */
fun String?.toDateText(): String = StringUtils.pickerText(this)
