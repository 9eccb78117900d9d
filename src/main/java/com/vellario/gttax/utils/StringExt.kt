package com.vellario.gttax.utils

/**
 * Text field value: null becomes "" (same as StringUtils.toDisplayText).
 */
fun String?.toDisplayText(): String = StringUtils.toDisplayText(this)

/**
 * Date picker value: null or "" becomes the "请选择" placeholder (same as StringUtils.toDisplayDate).
 */
fun String?.toDateText(): String = StringUtils.toDisplayDate(this)
